package app.monitoring2

import android.content.Context
import androidx.recyclerview.widget.DiffUtil
import app.unitcard.unitCardState
import model.Unit as UnitModel

/**
 * Compares two unit lists row by row: the same unit id is the same row, and its content is
 * unchanged while its name, icon, menu flags and card values (as formatted for the card) are.
 */
class UnitsDiffCallback(
    private val context: Context,
    private val oldUnits: List<UnitModel>,
    private val newUnits: List<UnitModel>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldUnits.size

    override fun getNewListSize(): Int = newUnits.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldUnits[oldItemPosition].id == newUnits[newItemPosition].id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldUnits[oldItemPosition]
        val new = newUnits[newItemPosition]
        return old.name == new.name &&
            old.iconUrl == new.iconUrl &&
            old.hasCommands == new.hasCommands &&
            old.hasReportTemplates == new.hasReportTemplates &&
            old.userAccessLevel == new.userAccessLevel &&
            old.position == new.position &&
            unitCardState(old, context) == unitCardState(new, context)
    }
}
