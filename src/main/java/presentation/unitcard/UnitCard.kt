/*
 * Draws a tracked unit as a Compose list row, in two forms. SimpleUnitCard is a fixed-height row
 * with the unit icon and name. UnitCard grows with its content and adds a status badge under the
 * icon, plus a header, summary, data block or no-data text, and footer. Both place the optional
 * first action button before the icon and the optional second action at the right end, and draw a
 * divider at the bottom when showDivider is set. UnitCard passes its possibly null viewModel and
 * uiState unchanged to each section composable.
 */
package presentation.unitcard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.unitcard.UnitCardUiState
import app.unitcard.UnitCardViewModel
import ch.twotrack.twotrackgpstracking.R
import divider.Divider
import spacer.HorizontalSpace
import spacer.VerticalSpace
import theme.AppTheme
import theme.BodyTextSize
import theme.DefaultSpace
import theme.IconPadding
import theme.SmallPadding
import theme.TinySpace
import theme.TitleTextSize
import units.CardIcons
import units.hasNoData
import units.unitStatus

/**
 * Because secondAction is declared before firstAction, a Kotlin trailing lambda written after the
 * call binds to firstAction, the last parameter, and so becomes the left-hand button.
 */
@Composable
fun SimpleUnitCard(
    uiState: UnitCardUiState,
    modifier: Modifier = Modifier,
    showDivider: Boolean = true,
    secondAction: (() -> Unit)? = null,
    firstAction: (() -> Unit)? = null
) {
    Column(
        modifier = modifier.fillMaxWidth()
            .height(70.dp)
            .background(AppTheme.colors.surface)
    ) {
        // weight(1f) gives the row whatever height the optional divider leaves inside the fixed
        // 70dp column, so adding the divider never pushes content past the card's bottom edge.
        Row(
            modifier = Modifier.weight(1f)
                .padding(PaddingValues(top = SmallPadding, bottom = SmallPadding))
        ) {
            //#FIRST ACTION BUTTON
            if(firstAction != null) {
                // The 45dp box matches the icon box height, so the button is centred on the same
                // line as the icon.
                Box(
                    modifier = Modifier.height(45.dp),
                    contentAlignment = Alignment.Center
                ) {
                    UnitCardActionButton(
                        icon = CardIcons.firstAction,
                        modifier = Modifier.padding(IconPadding),
                        onClick = {
                            firstAction()
                        }
                    )
                }
            }
            //#Icon#
            Box(
                modifier = Modifier.width(65.dp).height(45.dp),
                contentAlignment = Alignment.Center
            ) {
                // The icon box has a fixed 65dp width, so names start at the same x position on
                // every card that has the same first-action setup.
                UnitIcon(
                    url = uiState.unit.iconUrl
                )
            }
            HorizontalSpace(space = DefaultSpace)
            //#Name#
            Box(
                modifier = Modifier.fillMaxHeight().weight(1f)
            ) {
                // Its box is weighted, so the name takes all leftover width and the second action
                // stays pinned to the right. A long name is cut to one line with an ellipsis
                // instead of wrapping inside the fixed height.
                Text(
                    text = uiState.unit.name,
                    modifier = Modifier
                        .padding(top = 10.dp),
                    color = AppTheme.colors.primaryText,
                    fontSize = TitleTextSize,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            //#SECOND ACTION BUTTON
            if(secondAction != null) {
                Box(
                    modifier = Modifier.height(45.dp),
                    contentAlignment = Alignment.Center
                ) {
                    UnitCardActionButton(
                        icon = CardIcons.secondAction,
                        modifier = Modifier.padding(IconPadding),
                        onClick = {
                            secondAction()
                        }
                    )
                }
            }
        }
        // The divider is the last child, so it sits under the row. In SimpleUnitCard it takes its
        // space from the weighted row above.
        if(showDivider) Divider()
    }
}

/**
 * Unlike SimpleUnitCard, this card has no fixed height and grows with its sections. The same
 * trailing-lambda rule applies: a lambda after the call becomes firstAction.
 */
@Composable
fun UnitCard(
    viewModel: UnitCardViewModel?,
    uiState: UnitCardUiState,
    modifier: Modifier = Modifier,
    showDivider: Boolean = true,
    secondAction: (() -> Unit)? = null,
    firstAction: (() -> Unit)? = null
) {
    // unitStatus needs a Context to build the badge, and LocalContext can only be read during
    // composition, so it is captured here once.
    val context = LocalContext.current

    Column(
        modifier = modifier.fillMaxWidth()
            .background(AppTheme.colors.surface)
    ) {
        Row(
            modifier = Modifier.padding(PaddingValues(top = SmallPadding, bottom = SmallPadding))
        ) {
            //#FIRST ACTION BUTTON
            if(firstAction != null) {
                Box(
                    modifier = Modifier.height(45.dp),
                    contentAlignment = Alignment.Center
                ) {
                    UnitCardActionButton(
                        icon = CardIcons.firstAction,
                        modifier = Modifier.padding(IconPadding),
                        onClick = {
                            firstAction()
                        }
                    )
                }
            }
            // This fixed-width column stacks the badge below the icon, keeping the badge inside
            // the same 65dp as the icon.
            Column(
                modifier = Modifier.width(65.dp)
            ) {
                //#Icon#
                Box(
                    modifier = Modifier.height(45.dp),
                    contentAlignment = Alignment.Center
                ) {
                    UnitIcon(
                        url = uiState.unit.iconUrl
                    )
                }
                // Status badge is shown under the icon only when the unit has one
                val status = unitStatus(uiState.unit, context)
                // The spacer is added together with the badge, so a unit without a status leaves
                // no empty gap under its icon.
                if(status != null) {
                    VerticalSpace(space = TinySpace)
                    UnitStatusBadge(status.text, status.icon)
                }
            }
            HorizontalSpace(space = DefaultSpace)
            // This column takes all width left after the icon column and DefaultSpace. Every text
            // section below therefore shares one left edge.
            Column(
                modifier = Modifier.weight(1f)
            ) {
                Row {
                    // The header is weighted inside its own row, so the second action sits at the
                    // right of the header line only. The sections below span the full column
                    // width.
                    UnitCardHeader(
                        viewModel,
                        uiState,
                        modifier = Modifier
                            .padding(top = 10.dp)
                            .weight(1f)
                    )
                    //#SECOND ACTION BUTTON
                    if(secondAction != null) {
                        Box(
                            modifier = Modifier.height(45.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            UnitCardActionButton(
                                icon = CardIcons.secondAction,
                                modifier = Modifier.padding(IconPadding),
                                onClick = {
                                    secondAction()
                                }
                            )
                        }
                    }
                }
                VerticalSpace(space = DefaultSpace)
                UnitCardSummary(viewModel, uiState)
                VerticalSpace(space = DefaultSpace)
                // hasNoData decides whether the no_data string replaces UnitCardData. Either way,
                // the spacing and footer that follow stay in place.
                if(hasNoData(uiState.unit)) {
                    Text(
                        text = stringResource(R.string.no_data),
                        color = AppTheme.colors.secondaryText,
                        fontSize = BodyTextSize
                    )
                } else {
                    UnitCardData(viewModel, uiState)
                }
                VerticalSpace(space = DefaultSpace)
                // The footer always comes last, after the data or no-data text, with DefaultSpace
                // above it.
                UnitCardFooter(viewModel, uiState)
            }
        }
        if(showDivider) Divider()
    }
}
