/*
 * Callbacks that DownloadUtil uses to report a saved file or a failure.
 */
package cn.seltazo.assis.utils.trade.ui

import java.io.File

interface OnDownloadListener {
    fun onDownloadSuccess(file: File?)

    fun onDownloading(progress: Int)

    fun onDownloadFailed()

}
