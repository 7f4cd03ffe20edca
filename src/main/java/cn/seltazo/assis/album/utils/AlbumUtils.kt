/*
 * Gathers album helpers: version-dependent permission lists and checks, byte-to-megabyte
 * conversion, saving a thumbnail bitmap as PNG into the app cache, and reading a raw resource as
 * text. The permission path picks one of two lists by SDK level. permissions() returns the list to
 * request and isPermissionGranted() checks the same list, so the two stay in step as long as both
 * go through isTiramisu(). The thumbnail writer takes its context from AlbumAppGlobals, while the
 * raw reader needs one passed in.
 */
package cn.seltazo.assis.album.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.core.content.ContextCompat
import cn.seltazo.assis.album.global.AlbumAppGlobals
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

object AlbumUtils {
    fun isTiramisu(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    }

    @JvmStatic
    fun oneMb(): Long {
        return 1L
    }

    @JvmStatic
    fun toMb(bytes: Long): Long {
        // Shifting right by 20 divides by 1,048,576 and drops the remainder, so 3,145,728 gives 3
        // and 1,048,575 gives 0.
        return bytes shr 20
    }

    @JvmStatic
    fun onSaveThumbnail(name: String, bitmap: Bitmap?): String {
        // Thumbnails go to cacheDir/mThumbnail/<name>, so a repeated name resolves to the same
        // file path.
        val mPath = AlbumAppGlobals.getContext().cacheDir.absolutePath + "/mThumbnail"
        val thumbnailDir = File(mPath)
        val f = File(thumbnailDir.path, name)
        // isSave carries success through the chain. Each later step runs only if all earlier ones
        // succeeded, and once it turns false every following failure log fires too.
        var isSave: Boolean
        //创建目录
        if (!thumbnailDir.exists()) {
            isSave = thumbnailDir.mkdirs()
        } else {
            isSave = true
        }
        if (!isSave) {
            Log.d("Thumbnail", "onSaveThumbnail: mkdirs is failed")
        }
        //创建文件
        if (!f.exists() && isSave) {
            isSave = FileUtils.createOrExistsFile(f)
        }
        if (!isSave) {
            Log.d("Thumbnail", "onSaveThumbnail: createNewFile is failed")
        }
        //保存到缓存目录
        if (isSave) {
            //保存文件为：png
            isSave = ImageUtils.save(bitmap, f, Bitmap.CompressFormat.PNG)
        }
        if (!isSave) {
            Log.d("Thumbnail", "onSaveThumbnail: ImageUtils.save is failed")
        }
        // The caller gets the absolute PNG path on success, or an empty string when any step
        // failed.
        return if (isSave) f.absolutePath else ""
    }

    /**
     * android 13 的读写权限
     */
    fun tiramisuPermissions(): Array<String> {
        return arrayOf(
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO
        )
    }

    /**
     * 以下为相册功能所需要的权限
     */
    private fun externalStorage(): Array<String> {
        return arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
        )
    }

    /**
     * 相册功能所需要的权限
     */
    fun permissions(): Array<String> {
        // From Android 13 the media permissions replace the storage ones, which 33+ never grants.
        return if (isTiramisu()) tiramisuPermissions() else externalStorage()
    }

    /**
     * On Android 13 and above the loop stops at the first denied media permission. Below that,
     * checkPermission collects every denied storage permission, and the answer is true only when
     * it found none.
     */
    fun isPermissionGranted(mActivity: Activity): Boolean {
        if (isTiramisu()) {
            var allGranted = true
            for (permission in tiramisuPermissions()) {
                // On Android 13 each media permission is checked; the older storage list is not,
                // as 33+ never grants it.
                if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                    break
                }
            }
            return allGranted
        } else {
            return checkPermission(mActivity, externalStorage().toMutableList()).isEmpty()
        }
    }

    /**
     * 从raw中读取JSON文件并转为字符串返回
     */
    fun getJsonFromRaw(context: Context, rawId: Int): String {
        val inputStream: InputStream = context.getResources().openRawResource(rawId)
        val inputStreamReader = InputStreamReader(inputStream, StandardCharsets.UTF_8)
        val bufferedReader = BufferedReader(inputStreamReader)
        var line: String?
        var result = StringBuilder()
        try {
            // Lines are appended without separators, so line breaks are dropped; this suits JSON,
            // where they only separate tokens. On an IOException, the text read so far is still
            // returned.
            while ((bufferedReader.readLine().also { line = it }) != null) result.append(line)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                bufferedReader.close()
                inputStreamReader.close()
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result.toString()
    }

    /**
     * 权限检测
     */
    private fun checkPermission(mActivity: Activity, mPermissions: Collection<String>): List<String>{
        // Returns the denied permissions in the collection's iteration order, and an empty list
        // means all are granted.
        val denied: MutableList<String> = mutableListOf()
        var mPermission: String
        val mIterator = mPermissions.iterator()
        while (mIterator.hasNext()) {
            mPermission = mIterator.next()
            if (ContextCompat.checkSelfPermission(mActivity, mPermission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(mPermission)
            }
        }
        return denied
    }
}
