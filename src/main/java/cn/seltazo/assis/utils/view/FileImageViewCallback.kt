/*
 * Receives the loading signal and the single-entry result list that FileImageView delivers.
 */
package cn.seltazo.assis.utils.view

interface FileImageViewCallback {
    fun onShowLoading()
    fun onResult(ls: List<String?>)
}
