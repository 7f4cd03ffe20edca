/*
 * Receives the outcome of an image bind: success, or the failed load's exception.
 */
package cn.seltazo.assis.basic.utils

interface ImgLoaderCallback {
    fun onSuccess()
    fun onError(e: Exception)
}
