package ve

import android.util.Log

/**
 * Base of the repositories that call the tracking server.
 */
abstract class BaseRepository {

    /**
     * Runs a server call; a failure is logged with the repository's name and passed on.
     */
    protected fun <T> execute(call: () -> T): T = try {
        call()
    } catch (e: Exception) {
        Log.e(javaClass.simpleName, "server call failed", e)
        throw e
    }
}
