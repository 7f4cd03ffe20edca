/*
 * Saves a base64 PNG or JPEG data URL as an image file in the app's cache directory and reports
 * the result to a listener. Callers chain setUrl and setListener on the shared instance, then call
 * download. A URL that is not a data URL gets an immediate success callback with a null file. Each
 * saved file is recorded so that deleteTargetFile can remove them all later. The URL, listener and
 * file list stay on the singleton from one call to the next.
 */
package cn.seltazo.assis.utils.trade.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Base64
import android.webkit.URLUtil

import cn.seltazo.assis.arentry.ArenTry
import com.blankj.utilcode.util.FileUtils

import java.io.File
import java.io.FileOutputStream

class DownloadUtil private constructor() {
    // 单例实现
    companion object {
        /**
         * The instance is created on first access and reused afterwards, so every caller shares
         * its URL, listener and file list.
         */
        private var mDownloadUtil: DownloadUtil? = null
        val instance: DownloadUtil
            get() {
                if (null == mDownloadUtil) {
                    mDownloadUtil = DownloadUtil()
                }
                return mDownloadUtil!!
            }
    }

    private var mListener: OnDownloadListener? = null
    private var mUrl: String = ""
    private val base64Png = "data:image/png;base64,"
    private val base64Jpeg = "data:image/jpeg;base64,"
    private val mTargetFileList: MutableList<File> = mutableListOf()


    fun setUrl(mUrl: String): DownloadUtil {
        this.mUrl = mUrl
        return this
    }

    fun setListener(mListener: OnDownloadListener): DownloadUtil {
        this.mListener = mListener
        return this
    }

    /**
     * 下载
     */
    fun download() {
        // An empty URL returns without notifying the listener at all.
        if (mUrl.isEmpty()) return
        if (!URLUtil.isDataUrl(mUrl)) {
            mListener?.onDownloadSuccess(null)
            return
        } else {
            downloadData()
        }
    }

    private fun downloadData() {
        // Only these two exact, case-sensitive prefixes are handled. Any other data URL falls
        // through with no callback.
        if (mUrl.startsWith(base64Png) || mUrl.startsWith(base64Jpeg)) {
            var fileName: String =
                if (mUrl.startsWith(base64Png)) {
                    "${System.currentTimeMillis()}.png"
                } else {
                    "${System.currentTimeMillis()}.jpeg"
                }
            val file = File(getDiskCacheDir(), fileName)
            var output: FileOutputStream? = null
            try {
                // replace removes every occurrence of the prefix, not only the leading one.
                // Malformed base64 throws IllegalArgumentException, which the catch below reports
                // as a failure.
                val decode: ByteArray = Base64.decode(
                    mUrl.replace(if (mUrl.startsWith(base64Png)) base64Png else base64Jpeg, ""),
                    Base64.DEFAULT
                )
                output = FileOutputStream(file)
                val format: Bitmap.CompressFormat =
                    if (mUrl.startsWith(base64Png)) {
                        Bitmap.CompressFormat.PNG
                    } else {
                        Bitmap.CompressFormat.JPEG
                    }
                // The bytes are decoded to a Bitmap and re-encoded at quality 100 instead of being
                // written as they are. If decoding returns null, the chained compress call throws
                // and the listener gets onDownloadFailed.
                BitmapFactory.decodeByteArray(decode, 0, decode.size)
                    .compress(format, 100, output)
                output.flush()
                // The listener hears of success before the file is added to the list.
                mListener?.onDownloadSuccess(file)
                mTargetFileList.add(file)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                mListener?.onDownloadFailed()
            } finally {
                // Closing in finally releases the stream on both the success path and the failure
                // path.
                try {
                    output?.close()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun getDiskCacheDir(): File {
        val context = ArenTry.getContext()
        // Uses the external cache when storage is mounted or not removable. If externalCacheDir is
        // null, it falls back to the internal cache.
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
            || !Environment.isExternalStorageRemovable()
        ) {
            context.externalCacheDir ?: context.cacheDir
        } else {
            context.cacheDir
        }
    }

    /**
     * Deletes every file saved through this instance. The list is never cleared, so a later call
     * tries the same files again.
     */
    fun deleteTargetFile() {
        mTargetFileList.forEach {
            FileUtils.delete(it)
        }
    }
}
