/*
 * Keeps one logged-in AuthUser for the whole process, behind a lazily created shared holder.
 */
package cn.seltazo.assis.basic.data_clzz

class AuthInfoHolder private constructor() {

    private var mAuthUser: AuthUser? = null

    fun getLogInUser(): AuthUser? = mAuthUser

    fun setLogInUser(authUser: AuthUser?) {
        mAuthUser = authUser
        // Decrypts the new user's token as soon as it is stored. Passing null just clears the
        // stored user.
        authUser?.refreshToken()
    }

    companion object {
        private var mHolder: AuthInfoHolder? = null

        @JvmStatic
        val instance: AuthInfoHolder
            get() {
                if (mHolder == null) mHolder = AuthInfoHolder()
                return mHolder!!
            }
    }
}
