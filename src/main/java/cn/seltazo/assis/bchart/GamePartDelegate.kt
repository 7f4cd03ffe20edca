package cn.seltazo.assis.bchart

/**
 * 游戏角色
 *
 * Holds the role the game last reported (create / login / level up through UpLoadPartBean). The
 * role is added to every later request by GameParamDecrypt (keys roleId, roleName, roleLevel,
 * serverName, serverId; only the ones set), and cleared by resetRoleInfo when the user signs out.
 * The keys differ from every request's own params (e.g. /role's gid/name/level/server/area and
 * /pay's role_id/rolename/level/server), so they never overwrite them.
 */
class GamePartDelegate private constructor() {

    companion object {
        const val KEY_ROLE_ID = "roleId"
        const val KEY_ROLE_NAME = "roleName"
        const val KEY_ROLE_LEVEL = "roleLevel"
        const val KEY_SERVER_NAME = "serverName"
        const val KEY_SERVER_ID = "serverId"

        private var mInstance: GamePartDelegate? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): GamePartDelegate {
            var instance = mInstance
            if (instance == null) {
                instance = GamePartDelegate()
                mInstance = instance
            }
            return instance
        }
    }

    // Read from the request threads, written from the main thread.
    private val mRoleInfo = LinkedHashMap<String, Any>()

    /**
     * A new role report; the game fills it and calls submitting(), which stores the role here
     * and posts it to /role.
     */
    fun onUpLoadRole(): UpLoadPartBean {
        return UpLoadPartBean()
    }

    /**
     * The stored role, a copy; empty before any report and after resetRoleInfo.
     */
    fun roleInfo(): Map<String, Any> {
        synchronized(mRoleInfo) {
            return LinkedHashMap(mRoleInfo)
        }
    }

    /**
     * Forgets the role (sign-out).
     */
    fun resetRoleInfo() {
        synchronized(mRoleInfo) {
            mRoleInfo.clear()
        }
    }

    // 角色id
    fun roleInfoGid(gid: String?) {
        put(KEY_ROLE_ID, gid)
    }

    // 角色名称
    fun roleInfoRoleName(roleName: String?) {
        put(KEY_ROLE_NAME, roleName)
    }

    // 角色等级
    fun roleInfoLevel(level: String?) {
        put(KEY_ROLE_LEVEL, level)
    }

    // 区服名称
    fun roleInfoServer(server: String?) {
        put(KEY_SERVER_NAME, server)
    }

    // 区服id
    fun roleInfoServerId(serverId: String?) {
        put(KEY_SERVER_ID, serverId)
    }

    // A null or empty value removes the key, so no empty field is sent.
    private fun put(key: String, value: String?) {
        synchronized(mRoleInfo) {
            if (value.isNullOrEmpty()) {
                mRoleInfo.remove(key)
            } else {
                mRoleInfo[key] = value
            }
        }
    }
}
