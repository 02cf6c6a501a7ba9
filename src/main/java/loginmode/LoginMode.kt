package loginmode

/**
 * How the log-in screen opens: the saved accounts to choose from, or the form of the account
 * being logged in.
 */
enum class LoginMode {
    LIST,
    ACTIVE_LOGIN
}
