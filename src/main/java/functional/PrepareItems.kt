package functional

import app.reports.ItemModel

/**
 * Orders picker items by name, ignoring case, as the pickers list them.
 */
fun prepareItems(items: List<ItemModel>): List<ItemModel> =
    items.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })
