package cn.seltazo.assis.basic.utils

import android.webkit.MimeTypeMap
import java.io.File
import java.util.Locale

object FileUtil {

    // MIME type from the file's extension, e.g. "a.mp4" gives "video/mp4", for opening it with
    // ACTION_VIEW. Unknown or missing extensions give the wildcard type so any app may offer to
    // open it.
    @JvmStatic
    fun getMIMEType(file: File): String {
        val ext = file.extension.lowercase(Locale.ROOT)
        if (ext.isEmpty()) return "*/*"
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "*/*"
    }
}
