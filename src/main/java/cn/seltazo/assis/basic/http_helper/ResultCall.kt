package cn.seltazo.assis.basic.http_helper

/**
 * Outcome of one request: the parsed payload, the raw payload text (no data or a String parser),
 * a failure carrying an [HttpError], or a cancel (dialog dismissed or request cancelled).
 * Read it with the success/successRaw/failure/cancel helpers of HttpResult.kt.
 */
sealed class ResultCall<out V, out E : HttpError> {

    data class Success<out V>(val value: V) : ResultCall<V, Nothing>()

    data class SuccessRaw(val mRaw: String?) : ResultCall<Nothing, Nothing>()

    data class Failure<out E : HttpError>(val error: E) : ResultCall<Nothing, E>()

    data class Cancel(val msg: String? = null) : ResultCall<Nothing, Nothing>()

    companion object {
        fun <V> success(value: V): ResultCall<V, Nothing> = Success(value)

        fun successRaw(raw: String?): ResultCall<Nothing, Nothing> = SuccessRaw(raw)

        fun <E : HttpError> error(error: E): ResultCall<Nothing, E> = Failure(error)

        fun cancel(msg: String? = null): ResultCall<Nothing, Nothing> = Cancel(msg)
    }
}
