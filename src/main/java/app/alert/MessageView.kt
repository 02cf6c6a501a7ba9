package app.alert

interface MessageView {
    /**
     * Only showToast2 and showError have no-op defaults; setCallback and showToast must be
     * implemented.
     */
    fun showToast2(postfix: String) {}
    fun showError(message: String?) {}
    fun setCallback(callback: StringCallback)
    fun showToast(postfix: String)
}
