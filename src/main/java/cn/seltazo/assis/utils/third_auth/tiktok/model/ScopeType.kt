package cn.seltazo.assis.utils.third_auth.tiktok.model

/**
 * TikTok authorization scopes, with the value TikTok uses for each.
 */
enum class ScopeType(val value: String) {
    USER_INFO_BASIC("user.info.basic"),
    VIDEO_UPLOAD("video.upload"),
    VIDEO_LIST("video.list");

    companion object {
        /**
         * The scope with this value (surrounding blanks ignored), or null for one not listed.
         */
        @JvmStatic
        fun fromValue(value: String): ScopeType? {
            val v = value.trim()
            return values().firstOrNull { it.value == v }
        }
    }
}
