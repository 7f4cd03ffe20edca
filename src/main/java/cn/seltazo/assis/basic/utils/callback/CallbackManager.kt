package cn.seltazo.assis.basic.utils.callback

/**
 * Process-wide table of callbacks by tag. Adding under a tag that is already taken replaces the
 * earlier callback; a callback stays until it is removed.
 */
class CallbackManager private constructor() {

    private val mCallbacks = HashMap<Any, IGlobalCallback>()

    fun addCallback(tag: Any, callback: IGlobalCallback): CallbackManager {
        synchronized(mCallbacks) { mCallbacks[tag] = callback }
        return this
    }

    fun getCallback(tag: Any): IGlobalCallback? {
        synchronized(mCallbacks) { return mCallbacks[tag] }
    }

    fun removeCallback(tag: Any): CallbackManager {
        synchronized(mCallbacks) { mCallbacks.remove(tag) }
        return this
    }

    private object Holder {
        val INSTANCE = CallbackManager()
    }

    companion object {
        @JvmStatic
        fun getInstance(): CallbackManager = Holder.INSTANCE
    }
}
