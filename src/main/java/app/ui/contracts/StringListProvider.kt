/*
 * getStrings returns getSettings' array unless an implementer overrides it.
 */
package app.ui.contracts

interface StringListProvider {
    fun getSettings(): Array<String>
    fun getStrings(): Array<String>? = getSettings()
}
