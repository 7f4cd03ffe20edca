package cn.seltazo.assis.auth

/**
 * What the login host tells its panels about how the login page was entered. The entry is the
 * "type" extra of AuthActivityJin: auth_login (athEntry), out_token (outTokenEntry),
 * switch_account (switchAccount), or empty from entry().
 */
interface AuthEventProxy {

    /** Entered through athEntry, e.g. after a password change: log in again. */
    fun isAuthLogin(): Boolean

    /** Entered through switchAccount. */
    fun isSwitchAccount(): Boolean

    /** Entered through outTokenEntry, after the session expired (code 400). */
    fun isOutTokenEntry(): Boolean

    /** The entry type itself, empty when the page was opened by entry(). */
    fun getEvent(): String
}
