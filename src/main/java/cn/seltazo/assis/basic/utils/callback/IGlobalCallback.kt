package cn.seltazo.assis.basic.utils.callback

/**
 * A callback kept by [CallbackManager] under a tag and run later with one argument, e.g. true
 * when the game API ("GameApi") or the game config ("BgView") has arrived.
 */
fun interface IGlobalCallback {
    fun executeCallback(args: Any?)
}
