package app.push

/**
 * The server's answer about this device's push registration.
 */
sealed class PushResult {
    /** The server refused or failed. */
    object Error : PushResult()

    /** Registered with the current token. */
    object Ok : PushResult()

    /** Not registered yet: register the device. */
    object Register : PushResult()
}
