/*
 * Renders one unit event as a clickable Compose column followed by a divider. The title is the
 * event's type resource plus its sensor name, and the time line shows its from and to times
 * formatted in the server's zone. The body joins its non-blank address, text, value and distance,
 * and the last line is the unit's name.
 */
package events

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.jalberix.wialon.domain.entities.ServerTime
import eventviews.eventTypeString
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import model.Unit
import theme.AppTheme
import theme.fontSizeBody
import theme.horizontalPadding

/**
 * One event of a unit's history: its kind, its time span in the server's time zone, its address
 * and text. [height] limits the text to that many lines (0: no limit).
 */
@Composable
fun UnitEventCard(
    unitEventSource: UnitEventCardModel,
    unit: Unit?,
    serverTime: ServerTime?,
    height: Int = 0,
    onClick: () -> kotlin.Unit = {}
) {
    val event = unitEventSource.unitEvent
    // Without a server time zone the format keeps the device's default zone.
    val format = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
    serverTime?.timeZone?.let { format.timeZone = it }
    val from = event.from?.timeMs?.let { format.format(Date(it)) }
    val to = event.to?.timeMs?.let { format.format(Date(it)) }
    // distinct drops a repeated value: if start and end format to the same minute, only one is
    // shown. With one time missing the other stands alone, and with both missing span is empty and
    // its Text is skipped.
    val span = listOfNotNull(from, to).distinct().joinToString(" – ")
    val details = listOfNotNull(event.address, event.text, event.value, event.distanceWithMetrics)
        .filter { it.isNotBlank() }
        .joinToString("\n")
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.colors.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = horizontalPadding, vertical = 8.dp)
    ) {
        Text(
            text = stringResource(event.eventTypeString()) + (event.sensorName?.let { " · $it" } ?: ""),
            color = AppTheme.colors.textPrimary,
            fontWeight = FontWeight.Medium
        )
        if (span.isNotEmpty()) {
            Text(text = span, color = AppTheme.colors.secondaryText, fontSize = fontSizeBody)
        }
        if (details.isNotEmpty()) {
            // A height of 3 limits the body to three lines ending in an ellipsis; 0 or a negative
            // value lets it grow without limit.
            Text(
                text = details,
                color = AppTheme.colors.textPrimary,
                fontSize = fontSizeBody,
                maxLines = if (height > 0) height else Int.MAX_VALUE,
                overflow = TextOverflow.Ellipsis
            )
        }
        unit?.let { Text(text = it.name, color = AppTheme.colors.secondaryText, fontSize = fontSizeBody) }
    }
    // The divider sits outside the Column, so it is neither padded nor part of the click area.
    Divider()
}
