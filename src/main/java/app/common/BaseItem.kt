package app.common

/**
 * A named row of a filterable picker list.
 */
abstract class BaseItem {
    abstract val name: String
}
