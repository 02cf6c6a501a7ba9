/*
 * Contract for list entries: an integer id and a label resolved through a Context.
 */
package reorder.ui

import android.content.Context

interface ReorderableItemInfo {
    val id: Int

    fun labelFor(context: Context): String
}
