/*
 * Gives any AppContext the shared AppStore through AppStore.getInstance().
 */
package app.common

fun AppContext.getStore(): AppStore = AppStore.getInstance()
