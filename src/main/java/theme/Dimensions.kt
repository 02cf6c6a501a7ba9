package theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val horizontalPadding: Dp = 16.dp
val paddingSmall: Dp = 8.dp
val paddingMedium: Dp = 16.dp
val spaceMedium: Dp = 16.dp
val cornerRadius: Dp = 8.dp
val fontSizeBody: TextUnit = 14.sp
val fontSizeTitle: TextUnit = 20.sp
val buttonTextSize: TextUnit = 14.sp

val SmallPadding: Dp = 8.dp
val IconPadding: Dp = 8.dp
val DefaultSpace: Dp = 8.dp
val TinySpace: Dp = 2.dp
val TitleTextSize: TextUnit = 16.sp
val BodyTextSize: TextUnit = 14.sp

val appBarElevation: Dp = 4.dp
val searchCornerRadius: Dp = 8.dp
val searchTextSize: TextUnit = 16.sp
val PlaceholderFontSize: TextUnit = 16.sp
val IconTint: Color = Color(0xFF757575)

/**
 * Sizes of list rows.
 */
class Dimensions(
    val itemHeight: Dp = 56.dp,
    val superPadding: Dp = 24.dp
)

val dimensions = Dimensions()
