package cn.seltazo.assis.basic.http_helper

/**
 * 为了java兼容
 * */
open class JavaResultHandlerImp<S> : JavaResultHandler<S> {

    /**
     * Every method is a no-op so Java callers override only what they need.
     */
    override fun onResult(mResultCall: S) {

    }

    override fun onResultRaw(res: String) {
    }

    override fun failure(error: Error) {
    }

    override fun cancel() {
    }
}
