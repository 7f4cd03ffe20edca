/*
 * Callbacks for a download: its value, an Error, progress and cancellation.
 */
package cn.seltazo.assis.basic.http_helper

interface DownLoadHandler<T> {

    fun success(value: T)

    fun failure(error: Error)

    fun progress(progress: Float)

    fun cancel()

}
