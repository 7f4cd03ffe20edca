/*
 * Lets callers branch on a ResultCall by outcome. Each extension runs its lambda only for its own
 * case, and the plain functions below forward to these extensions. HttpResult fixes the error type
 * to Error.
 */
package cn.seltazo.assis.basic.http_helper

typealias HttpResult<J> = ResultCall<J, Error>



/**
 * Only Success invokes f. The other branches evaluate their field and discard it, so a SuccessRaw
 * result never reaches this handler.
 */
inline fun <V> ResultCall<out V, *>.success(crossinline f: (V) -> Unit) {
    when (this) {
        is ResultCall.Success -> f(this.value)
        is ResultCall.SuccessRaw -> {
            //没有服务器的回调数据
            mRaw
        }
        is ResultCall.Failure -> error
        is ResultCall.Cancel -> {}
    }
}


/**
 * Only Failure invokes f, passing its error.
 */
inline fun <E : HttpError> ResultCall<*, out E>.failure(crossinline f: (E) -> Unit) {
    when (this) {
        is ResultCall.Success -> value
        is ResultCall.SuccessRaw -> {
            //没有服务器的回调数据
            mRaw
        }
        is ResultCall.Failure -> f(this.error)
        is ResultCall.Cancel -> {}
    }
}

/**
 * Runs c for Cancel, and the else branch also runs c for any unlisted subtype.
 */
inline fun <E : HttpError> ResultCall<*, out E>.cancel(crossinline c: () -> Unit) {
    when (this) {
        is ResultCall.Success -> value
        is ResultCall.SuccessRaw -> {
            //没有服务器的回调数据
            mRaw
        }
        is ResultCall.Failure -> error
        is ResultCall.Cancel -> c()
        else -> c()
    }
}


/**
 * A null mRaw reaches s as the empty string.
 */
inline fun <E : HttpError> ResultCall<*, out E>.successRaw(crossinline s: (String) -> Unit) {
    when (this) {
        is ResultCall.Success -> value
        is ResultCall.SuccessRaw -> {
            //没有服务器的回调数据
            s(mRaw ?: "")
        }
        is ResultCall.Failure -> error
        is ResultCall.Cancel -> {}
    }
}


/**
 * The same handlers called as plain functions with the result as first argument, e.g.
 * success(res) { } inside HttpHelper and ContactSeverPop.
 */
@JvmName("successOf")
fun <V> success(res: ResultCall<V, *>, f: (V) -> Unit) = res.success { f(it) }

@JvmName("failureOf")
fun <E : HttpError> failure(res: ResultCall<*, E>, f: (E) -> Unit) = res.failure { f(it) }

@JvmName("cancelOf")
fun cancel(res: ResultCall<*, HttpError>, c: () -> Unit) = res.cancel { c() }

@JvmName("successRawOf")
fun successRaw(res: ResultCall<*, HttpError>, s: (String) -> Unit) = res.successRaw { s(it) }
