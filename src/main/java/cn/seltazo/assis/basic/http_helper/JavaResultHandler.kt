package cn.seltazo.assis.basic.http_helper

/**
 * One method per outcome, so Java callers need not match on ResultCall.
 */
interface JavaResultHandler<T> {
    fun onResult(mResultCall: T)

    fun onResultRaw(res: String)

    fun failure(error: Error)

    fun cancel()

}
