package units

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The icons of the unit card's two action buttons: the first (left of the icon) selects the unit,
 * the second (right edge) opens its menu.
 */
object CardIcons {
    val firstAction: ImageVector = Icons.Default.Check
    val secondAction: ImageVector = Icons.Default.MoreVert
}
