/*
 * Draws one row of a reorderable list: the item's label fills the free width, a drag-handle icon
 * sits at the end, and a divider runs underneath. The caller's modifier goes on the outer column,
 * so any drag or placement modifier moves the row and its divider together.
 */
package reorder.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import ch.twotrack.twotrackgpstracking.R
import components.HorizontalDivider
import theme.AppTheme
import theme.AppTypography
import theme.dimensions

@Composable
fun ReorderableItem(
    reorderable: ReorderableItemInfo,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
    ) {
        // A fixed height keeps every item the same size, and the label and icon are centred
        // vertically.
        Row(
            modifier = Modifier.height(dimensions.itemHeight),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // weight(1f) gives the label all the space the icon leaves, which pushes the handle to
            // the end edge; the label is resolved through the current Android context.
            Text(
                modifier = Modifier
                    .padding(
                        start = dimensions.superPadding
                    )
                    .weight(1f),
                text = reorderable.labelFor(LocalContext.current),
                color = AppTheme.colorScheme.primaryText,
                style = AppTypography.body2,
                textAlign = TextAlign.Start
            )
            // The icon's end inset uses the same superPadding as the label's start inset, so both
            // edges match.
            Icon(
                modifier = Modifier.padding(
                    end = dimensions.superPadding,
                ),
                painter = painterResource(id = R.drawable.ic_drag_handle_24px),
                contentDescription = "",
                tint = AppTheme.colorScheme.iconTintColor
            )
        }
        // The divider sits inside the column, below the row, so it moves with its item.
        HorizontalDivider()
    }
}
