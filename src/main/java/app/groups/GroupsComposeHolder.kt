package app.groups

import adapter.BaseViewHolder
import androidx.compose.ui.platform.ComposeView
import app.access.AccessFlag
import app.menu.UnitPopupMenu
import app.unitcard.UnitCardUiState
import model.Unit
import presentation.unitcard.SimpleUnitCard
import theme.AppTheme

/**
 * A unit row under an open group: the unit's one-line card with its menu button. A tap opens the
 * unit's details, a menu entry goes to the listener with its id.
 */
class GroupsComposeHolder(
    private val composeView: ComposeView,
    private val presenter: GroupsPresenter,
    private val listener: GroupsAdapter.GroupActionListener
) : BaseViewHolder<Unit>(composeView) {

    override fun bind(item: Unit, position: Int) {
        val unit = presenter.getUnit(item.id) ?: item
        composeView.setContent {
            AppTheme {
                SimpleUnitCard(
                    uiState = UnitCardUiState(unit),
                    secondAction = { showMenu(unit) }
                )
            }
        }
        composeView.setOnClickListener { listener.onUnitAction(unit, 0) }
        composeView.setOnLongClickListener {
            showMenu(unit)
            true
        }
    }

    private fun showMenu(unit: Unit) {
        val requiredFlags = AccessFlag.VIEW.value or AccessFlag.EXEC_REPORTS.value
        UnitPopupMenu.show(
            composeView,
            unit.hasCommands,
            unit.hasReportTemplates && !presenter.hasUnits(),
            unit.position != null,
            ((unit.userAccessLevel ?: 0L) and requiredFlags) == requiredFlags
        ) { item ->
            listener.onUnitAction(unit, item.itemId)
            true
        }
    }
}
