/*
 * Lays out one tappable row: a fixed icon slot, a title taking the remaining width, a check mark
 * only when selected, and an optional divider below.
 */
package listitem

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import theme.AppTheme

/**
 * A list row with an icon and a title; a selected row shows a check mark.
 */
@Composable
fun SelectableListItem(
    icon: @Composable () -> Unit,
    title: String,
    isSelected: Boolean,
    showDivider: Boolean,
    onClick: () -> Unit,
) {
    // The click area covers the whole column, divider included.
    Column(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        // Rows are at least 56 dp high and grow with longer titles.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp).padding(horizontal = 16.dp),
        ) {
            // A fixed 24 dp slot keeps titles aligned whatever the icon's size.
            Box(modifier = Modifier.size(24.dp), contentAlignment = Alignment.Center) { icon() }
            Spacer(modifier = Modifier.width(16.dp))
            // The weight pushes the check mark to the row's end.
            Text(title, modifier = Modifier.weight(1f))
            if (isSelected) {
                // The check mark has no content description of its own.
                Icon(Icons.Filled.Check, contentDescription = null, tint = AppTheme.colors.primary)
            }
        }
        if (showDivider) Divider()
    }
}
