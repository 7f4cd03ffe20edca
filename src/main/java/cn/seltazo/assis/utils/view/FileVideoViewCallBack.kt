/*
 * Receives the loading signal and the single-entry result list that FileVideoView delivers.
 */
package cn.seltazo.assis.utils.view

interface FileVideoViewCallBack {
    fun onShowLoading()
    fun onResult(ls: List<String?>)
}
