/*
 * Shows one unit's header and a switch for whether it is shown, built in Compose inside a
 * Conductor controller. The unit travels in the controller's args bundle, so it survives
 * recreation. The view model comes from the activity's component each time the view is created; it
 * supplies the switch's starting value and stores every toggle.
 */
package unitedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.presentation.MainActivity
import model.Unit
import presentation.unitcard.UnitIcon
import theme.AppTheme
import theme.BodyTextSize
import theme.TitleTextSize

/**
 * The unit's settings on this device (from the unit menu's "Edit unit"): whether the monitoring
 * list and map show it.
 */
class UnitEditController(args: Bundle) : Controller(args) {

    /**
     * Convenience constructor that packs the unit into the bundle; Conductor recreates controllers
     * through the Bundle constructor, so that one has to stay.
     */
    constructor(unit: Unit) : this(Bundle().apply { putParcelable(KEY_UNIT, unit) })

    /**
     * Non-null asserted: a controller built without a unit in its bundle fails here at
     * construction.
     */
    private val unit: Unit = args.getParcelable(KEY_UNIT)!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // Requires the controller to be hosted in MainActivity; the cast throws otherwise.
        val viewModel = (activity as MainActivity).appComponent.unitEditViewModel()
        return ComposeView(container.context).apply {
            setContent {
                AppTheme {
                    // The switch starts from the view model once per composition and is then kept
                    // locally, so a change made elsewhere while the view is open does not show
                    // here.
                    val shown = remember { mutableStateOf(viewModel.isShown(unit.id)) }
                    Column(modifier = Modifier.fillMaxSize().background(AppTheme.colors.surface)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Back pops only this controller from the router.
                            IconButton(onClick = { router.popController(this@UnitEditController) }) {
                                Icon(Icons.Default.ArrowBack, contentDescription = null, tint = AppTheme.colors.primaryText)
                            }
                            UnitIcon(url = unit.iconUrl)
                            Text(
                                text = unit.name,
                                modifier = Modifier.padding(start = 12.dp),
                                color = AppTheme.colors.primaryText,
                                fontSize = TitleTextSize,
                                fontWeight = FontWeight.Medium
                            )
                        }
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The label takes the remaining width through weight, which pushes the
                            // switch to the row's end.
                            Text(
                                text = stringResource(R.string.unit_edit_shown),
                                modifier = Modifier.weight(1f),
                                color = AppTheme.colors.primaryText,
                                fontSize = BodyTextSize
                            )
                            // The local state changes on the tap itself, and the same value is
                            // passed to setShown for this unit's id.
                            Switch(
                                checked = shown.value,
                                onCheckedChange = {
                                    shown.value = it
                                    viewModel.setShown(unit.id, it)
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    private companion object {
        /**
         * Bundle key shared by the constructor and the unit field.
         */
        const val KEY_UNIT = "Unit"
    }
}
