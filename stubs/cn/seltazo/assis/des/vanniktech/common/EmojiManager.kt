// Stand-in for vanniktech emoji's EmojiManager (des.vanniktech.common): holds the EmojiProvider
// installed at start-up (ArenTry.init); EmojiView shows its categories.
package cn.seltazo.assis.des.vanniktech.common

object EmojiManager {
    @Volatile
    private var provider: EmojiProvider? = null

    fun install(provider: EmojiProvider) {
        this.provider = provider
    }

    /** The installed categories; EmojiManager.install must have been called. */
    fun categories(): List<EmojiCategory> =
        checkNotNull(provider) { "Please install an EmojiProvider through the EmojiManager.install() method first." }
            .categories
}
