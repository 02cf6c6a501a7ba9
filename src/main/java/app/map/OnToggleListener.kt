/*
 * A callback that receives one boolean on/off state through onToggle.
 */
package app.map

interface OnToggleListener {
    fun onToggle(isOn: Boolean)
}
