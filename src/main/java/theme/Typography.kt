package theme

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object AppTypography {
    val material = Typography()

    val body2: TextStyle = TextStyle(fontSize = 14.sp)

    val caption: TextStyle = TextStyle(fontSize = 12.sp)

    val header: TextStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium)
}
