/*
 * Receives updates of a single boolean flag.
 */
package app.ui.contracts

interface SessionFlagsRepository {
    fun updateFlag(flag: Boolean)
}
