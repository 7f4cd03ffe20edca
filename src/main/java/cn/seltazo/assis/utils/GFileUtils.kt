/*
 * Opens a file in whatever app handles its type, by turning it into a content URI and starting a
 * view activity from the application context.
 */
package cn.seltazo.assis.utils

import android.content.Intent
import cn.seltazo.assis.album.provider.FileProviderHelper
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.utils.FileUtil
import java.io.File

object GFileUtils {

    /**
     * 调用系统的打开文件方法
     *
     * @param mFile 要打开的文件
     */
    fun openFile(mFile: File) {
        val fileUri = FileProviderHelper.getFileUri(mFile)
        ArenTry.getContext().apply {
            val intent = Intent(Intent.ACTION_VIEW)
            // NEW_TASK is needed because the start comes from a non-activity context, and the read
            // grant lets the receiving app open the URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(fileUri, FileUtil.getMIMEType(mFile))
            startActivity(intent)
        }
    }
}
