package spacer

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * Empty room of the given width between the items of a row.
 */
@Composable
fun HorizontalSpace(space: Dp) {
    Spacer(modifier = Modifier.width(space))
}

/**
 * Empty room of the given height between the items of a column.
 */
@Composable
fun VerticalSpace(space: Dp) {
    Spacer(modifier = Modifier.height(space))
}
