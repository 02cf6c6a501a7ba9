/*
 * Holds shared composable lambdas for text fields: a close icon drawn from a drawable resource,
 * and an AppTextField sample with fixed demo values.
 */
package ui.textfield

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import ch.twotrack.twotrackgpstracking.R
import theme.IconTint

object AppTextFieldSingletons {
    val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_close),
            contentDescription = "",
            tint = IconTint
        )
    }

    /**
     * The text stays "Value" because onValueChange ignores input; the 50-character limit is far
     * above its five characters.
     */
    val labelledTextField: @Composable () -> Unit = {
        AppTextField(
            value = "Value",
            onValueChange = { },
            label = "Label",
            isValid = true,
            message = "Message",
            isLabelVisible = true,
            isMessageVisible = true,
            maximumLength = 50,
        )
    }
}
