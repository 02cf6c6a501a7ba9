/*
 * Creates one shared instance on first request; the volatile field plus the synchronized recheck
 * prevents creating two.
 */
package app.common

/**
 * The process-wide store object.
 */
class AppStore private constructor() {

    companion object {
        @Volatile
        private var instance: AppStore? = null

        fun getInstance(): AppStore =
            instance ?: synchronized(this) { instance ?: AppStore().also { instance = it } }
    }
}
