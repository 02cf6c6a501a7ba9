package app.alert

interface MessageView {
    /**
     * Only onSearchStarted and showError have no-op defaults; setCallback and showShareDialog must
     * be implemented.
     */
    fun onSearchStarted(postfix: String?) {}
    fun showError(message: String?) {}
    fun setCallback(callback: StringCallback?)
    fun showShareDialog(postfix: String)

    fun onDataRefreshed(value: Boolean) {}

    fun resetSearch() {}

    fun buildSearchTitle(count: Int): String? = null

    fun onFilterChanged(filter: String?) {}
}
