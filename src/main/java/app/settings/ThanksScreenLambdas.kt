/*
 * Supplies two composable lambdas for the thanks screen: a close-button label and a ThanksScreen
 * with a new nav controller whose event handler ignores every event.
 */
package app.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.compose.rememberNavController
import ch.twotrack.twotrackgpstracking.R
import java.util.Locale
import theme.buttonTextSize

object ThanksScreenLambdas {
    /**
     * Locale.ROOT keeps uppercasing independent of the device locale; the RowScope receiver fits a
     * button's content slot.
     */
    val buttonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.faq_close).uppercase(Locale.ROOT),
            fontSize = buttonTextSize,
            fontWeight = FontWeight.Medium
        )
    }

    val itemsContent: @Composable () -> Unit = {
        ThanksScreen(
            navController = rememberNavController(),
            onEvent = {}
        )
    }
}
