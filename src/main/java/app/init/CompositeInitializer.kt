/*
 * Runs each initializer from the injected set in turn, in the set's iteration order.
 */
package app.init

class CompositeInitializer(private val initializers: Set<@JvmSuppressWildcards Initializer>) : Initializer {

    override fun initialize() {
        for (initializer in initializers) {
            initializer.initialize()
        }
    }
}
