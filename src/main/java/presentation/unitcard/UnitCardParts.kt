/*
 * Compose parts of a unit's details card: header, address summary, values, geofences and small
 * helpers. Each part takes the same nullable UnitCardViewModel and UnitCardUiState. When the view
 * model has an entry for the unit's id in one of its state flows, that supplies the live text.
 * With no view model or no entry, the parts fall back to unitCardState computed from the unit
 * itself. UnitCard stacks the header with its close button, the summary, the values or a no-data
 * text, and the geofence footer.
 */
package presentation.unitcard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.unitcard.UnitCardUiState
import app.unitcard.UnitCardViewModel
import app.unitcard.unitCardState
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.presentation.support.views.IconImageView
import divider.Divider
import spacer.HorizontalSpace
import spacer.VerticalSpace
import theme.AppTheme
import theme.BodyTextSize
import theme.DefaultSpace
import theme.SmallPadding
import theme.TinySpace
import theme.TitleTextSize
import units.hasNoData

/**
 * The card's title: the unit's name and the time of its last message.
 */
@Composable
fun UnitCardHeader(
    viewModel: UnitCardViewModel?,
    uiState: UnitCardUiState,
    modifier: Modifier = Modifier
) {
    // The context is needed only for the fallback unitCardState.
    val context = LocalContext.current
    val states = viewModel?.states?.collectAsState()?.value
    // The view model's per-unit state wins; without it the state is built from the unit again on
    // every recomposition.
    val state = states?.get(uiState.unit.id) ?: unitCardState(uiState.unit, context)
    Column(modifier = modifier) {
        Text(
            text = uiState.unit.name,
            color = AppTheme.colors.primaryText,
            fontSize = TitleTextSize,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The last-message line is left out when the state has no text for it.
        state.lastMessage?.let {
            Text(text = it, color = AppTheme.colors.secondaryText, fontSize = BodyTextSize, maxLines = 1)
        }
    }
}

/**
 * The header of the unit details card: icon, name, an arrow telling whether the card is expanded,
 * and a close button. A tap on the row goes to onClick.
 */
@Composable
fun UnitCardHeader(
    uiState: UnitCardUiState,
    expanded: Boolean,
    onClick: () -> Unit,
    onClose: () -> Unit
) {
    // The whole row sends taps to onClick; the close button handles its own taps with onClose.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.colors.surface)
            .clickable(onClick = onClick)
            .padding(PaddingValues(start = SmallPadding, top = SmallPadding, bottom = SmallPadding)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        UnitIcon(url = uiState.unit.iconUrl)
        HorizontalSpace(space = DefaultSpace)
        // weight(1f) gives the name the width left by the icon, arrow and close button, and long
        // names are ellipsized to one line.
        Text(
            text = uiState.unit.name,
            modifier = Modifier.weight(1f),
            color = AppTheme.colors.primaryText,
            fontSize = TitleTextSize,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The arrow points down while expanded and up while collapsed; with no content description
        // it is decorative only.
        Icon(
            imageVector = if (expanded) Icons.Default.KeyboardArrowDown else Icons.Default.KeyboardArrowUp,
            contentDescription = null,
            tint = AppTheme.colors.secondaryText
        )
        IconButton(onClick = onClose) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = stringResource(R.string.unit_card_close),
                tint = AppTheme.colors.secondaryText
            )
        }
    }
}

/**
 * The unit details card: its header with the close button over the unit's values.
 */
@Composable
fun UnitCard(
    viewModel: UnitCardViewModel?,
    uiState: UnitCardUiState,
    expanded: Boolean,
    onClick: () -> Unit,
    onClose: () -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth().background(AppTheme.colors.surface)) {
        UnitCardHeader(uiState, expanded, onClick, onClose)
        // There is no top padding, because the header above already has its own.
        Column(modifier = Modifier.padding(PaddingValues(start = SmallPadding, end = SmallPadding, bottom = SmallPadding))) {
            UnitCardSummary(viewModel, uiState)
            VerticalSpace(space = DefaultSpace)
            // The no-data text replaces only the values; the summary and footer are still shown.
            if (hasNoData(uiState.unit)) {
                Text(text = stringResource(R.string.no_data), color = AppTheme.colors.secondaryText, fontSize = BodyTextSize)
            } else {
                UnitCardData(viewModel, uiState)
            }
            VerticalSpace(space = DefaultSpace)
            UnitCardFooter(viewModel, uiState)
        }
        Divider()
    }
}

/**
 * Where the unit is: the address of its position once it is known, else its coordinates.
 */
@Composable
fun UnitCardSummary(viewModel: UnitCardViewModel?, uiState: UnitCardUiState) {
    val context = LocalContext.current
    val addresses = viewModel?.addresses?.collectAsState()?.value
    // Fallback chain: the geocoded address from the view model for this id, else the unit's
    // coordinates, else nothing is composed. With no view model and no coordinates, the summary is
    // empty.
    val address = addresses?.addressesByUnitId?.get(uiState.unit.id)
        ?: unitCardState(uiState.unit, context).coordinates
        ?: return
    Text(text = address, color = AppTheme.colors.primaryText, fontSize = BodyTextSize, maxLines = 2, overflow = TextOverflow.Ellipsis)
}

/**
 * The unit's speed and coordinates, then the sensors chosen for the card with their values.
 */
@Composable
fun UnitCardData(viewModel: UnitCardViewModel?, uiState: UnitCardUiState) {
    val context = LocalContext.current
    val states = viewModel?.states?.collectAsState()?.value
    val state = states?.get(uiState.unit.id) ?: unitCardState(uiState.unit, context)
    // A missing view model, flow value or entry for the id gives an empty list, so no sensor rows
    // appear.
    val sensors = viewModel?.sensors?.collectAsState()?.value?.get(uiState.unit.id).orEmpty()
    Row {
        // The gap after the speed is added only with the speed, so coordinates alone start at the
        // row's edge.
        state.speed?.let {
            Text(text = it, color = AppTheme.colors.primaryText, fontSize = BodyTextSize)
            HorizontalSpace(space = DefaultSpace)
        }
        state.coordinates?.let {
            Text(text = it, color = AppTheme.colors.secondaryText, fontSize = BodyTextSize, maxLines = 1)
        }
    }
    // Each sensor gets its own row: its name, then its value.
    sensors.forEach { (name, value) ->
        Row {
            Text(text = name, color = AppTheme.colors.secondaryText, fontSize = BodyTextSize, maxLines = 1)
            HorizontalSpace(space = DefaultSpace)
            // A sensor without a value shows the no-data text instead.
            Text(text = value ?: stringResource(R.string.no_data), color = AppTheme.colors.primaryText, fontSize = BodyTextSize, maxLines = 1)
        }
    }
}

/**
 * The geofences the unit is in, each with its colour.
 */
@Composable
fun UnitCardFooter(viewModel: UnitCardViewModel?, uiState: UnitCardUiState) {
    val geoFences = viewModel?.geoFences?.collectAsState()?.value
    val fences = geoFences?.geoFencesByUnitId?.get(uiState.unit.id).orEmpty()
    // With no geofences, nothing is composed, not even an empty column.
    if (fences.isEmpty()) return
    Column {
        fences.forEach { fence ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .background(fence.color?.let { Color(it) } ?: AppTheme.colors.secondaryText, CircleShape)
                )
                HorizontalSpace(space = TinySpace)
                Text(text = fence.name, color = AppTheme.colors.secondaryText, fontSize = BodyTextSize, maxLines = 1)
            }
        }
    }
}

/**
 * An icon-only button tinted like the other card icons, without a content description.
 */
@Composable
fun UnitCardActionButton(icon: ImageVector, modifier: Modifier = Modifier, onClick: () -> Unit) {
    IconButton(onClick = onClick, modifier = modifier) {
        Icon(imageVector = icon, contentDescription = null, tint = AppTheme.colors.secondaryText)
    }
}

/**
 * The unit's icon from its address, with the default car until it has loaded.
 */
@Composable
fun UnitIcon(url: String?) {
    // The density converts the 40 dp icon size into the pixel size handed to the loader.
    val density = LocalContext.current.resources.displayMetrics.density
    // factory creates the IconImageView once; update runs again on recomposition and calls
    // loadIcon with the current url.
    AndroidView(
        factory = { IconImageView(it) },
        modifier = Modifier.size(ICON_SIZE_DP.dp),
        update = { it.loadIcon(url, R.drawable.ic_car_default, (ICON_SIZE_DP * density).toInt()) }
    )
}

/**
 * A small status line: a 12 dp drawable, given by resource id in icon, followed by its text.
 */
@Composable
fun UnitStatusBadge(text: String, icon: Int) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        androidx.compose.foundation.Image(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.size(12.dp)
        )
        // An empty 2 dp box is the gap between the badge icon and its text.
        Box(modifier = Modifier.width(2.dp))
        Text(text = text, color = AppTheme.colors.secondaryText, fontSize = BodyTextSize, maxLines = 1)
    }
}

/**
 * Used both for the icon's layout size in dp and for the pixel size asked of the loader.
 */
private const val ICON_SIZE_DP = 40
