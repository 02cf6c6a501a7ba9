package app.alert

import go.d_2

interface StatusView : d_2 {

    /**
     * Every member defaults to a no-op, so implementers override only what they use.
     */
    fun hideDialog() {}

    fun setBlockScreenEnabled(enabled: Boolean) {}

    fun setDarkModeEnabled(enabled: Boolean) {}

}
