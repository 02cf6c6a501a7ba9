package divider

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The thin line under a list card.
 */
@Composable
fun Divider(modifier: Modifier = Modifier) {
    androidx.compose.material.Divider(modifier = modifier)
}
