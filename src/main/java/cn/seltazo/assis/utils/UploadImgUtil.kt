/*
 * Compresses local images and uploads files one at a time to the server's /imagesUpload endpoint,
 * then hands the resulting server paths to a caller callback. onUploadImg chains withCompress into
 * uploadingImg, while onUpLoadVideo skips compression. Each stage launches a coroutine on the main
 * dispatcher in the caller's scope, runs each file's work on the IO dispatcher and awaits it
 * before starting the next, so results keep the input order. The callback-based HttpHelper and
 * Luban APIs are bridged into suspend functions that return FileData. A single shared instance is
 * reached through the companion's lazy property.
 */
package cn.seltazo.assis.utils

import android.content.Context
import android.text.TextUtils
import android.util.Log
import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.successRaw
import cn.seltazo.assis.basic.utils.ToastView
import com.blankj.utilcode.util.FileUtils
import java.io.File
import java.util.Locale
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

@Suppress("MemberVisibilityCanBePrivate")
class UploadImgUtil private constructor() {

    /**
     * Catches exceptions thrown inside the launched coroutines by logging and toasting the
     * message; when this runs, the caller's result callback is never invoked.
     */
    private val exceptionHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler),CoroutineExceptionHandler{
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                Log.d(TAG, exception.toString())
                ToastView.toastInfo(ArenTry.getContext(),exception.message)
            }
        }

    /**
     * The result callback runs on the main dispatcher, and if mScope is null nothing is launched,
     * so the callback never runs.
     */
    fun onUploadImg(mContext: Context, mLocalFileLs: List<String>, mScope: CoroutineScope?, res:(netPathFileLs:List<String>)-> Unit){
        withCompress(mContext, mScope, mLocalFileLs){ compressLs ->
            uploadingImg(compressLs, mScope){ netPathList ->
                res(netPathList)
            }
        }
    }

    fun onUpLoadVideo(mLocalFileLs: List<String>, mScope: CoroutineScope?, res:(netPathFileLs:List<String>)-> Unit) {
        uploadingImg(mLocalFileLs, mScope){
            res(it)
        }
    }

    /**
     * 上传文件
     */
    private fun uploadingImg(mLocalFileLs: List<String>, mScope: CoroutineScope?, res:(netPath: List<String>)-> Unit){
        mScope?.launch(Dispatchers.Main + exceptionHandler) {
            val list = mutableListOf<String>()
            var msg = ArenTry.getContext().getString(R.string.chanel_img_up_load_failed)
            // Each async is awaited straight away, so uploads run strictly one after another
            // rather than in parallel.
            mLocalFileLs.forEach {
                val deferred = async(Dispatchers.IO) {
                    uploadFile(it)
                }
                val data = deferred.await()
                if (data.isSuccess) {
                    list += data.mFilePath
                } else {
                    // Only the last failure's message is kept for the toast.
                    msg = data.msg
                }
            }
            // list grows only on success, so this holds only when every file uploaded; for
            // example, 3 files with 1 failure gives 2 < 3, and the caller receives an empty list.
            // An empty input gives 0 >= 0 and is reported as an empty success list.
            if (list.size >= mLocalFileLs.size) {
                res.invoke(list)
            } else {
                res.invoke(emptyList())
                ToastView.toastInfo(ArenTry.getContext(),msg)
            }
        }
    }
    /**
     * 1.暂停启动
     * 2.返回体返回
     */
    private suspend fun uploadFile(mFile: String): FileData = suspendCoroutine { continuation ->
        HttpHelper.newInstance()
            .url("/imagesUpload")
            .file(mFile)
            .upLoad { resultCall ->
                resultCall.successRaw { text ->
                    try {
                        // A response without an "info" object throws and lands in the catch, while
                        // a missing file_name yields an empty path that still counts as success.
                        onUpLoadImgParse(text) {
                            continuation.resume(FileData(it))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        continuation.resume(FileData(isSuccess = false, msg = ArenTry.getContext().getString(R.string.data_exception)))
                    }
                }
                // Every outcome resumes with a FileData instead of throwing, so one failed file
                // does not abort the loop in uploadingImg.
                resultCall.failure { error ->
                    continuation.resume(FileData(isSuccess = false, msg = error.msg))
                }
                resultCall.cancel {
                    continuation.resume(FileData(isSuccess = false, msg = ArenTry.getContext().getString(R.string.data_exception)))
                }
            }
    }

    private fun onUpLoadImgParse(json: String, res: (String)-> Unit){
        val info = JSONObject(json).getJSONObject("info")
        val mNetPath = info.optString("file_name")

        res.invoke(mNetPath)
    }

    /**
     * 压缩图片
     */
    private fun withCompress(mContext: Context, mScope: CoroutineScope?, mLocalFileLs: List<String>, res:(compressLs: List<String>)-> Unit){
        mScope?.launch(Dispatchers.Main + exceptionHandler) {
            val mPaths = mutableListOf<String>()
            for (file in mLocalFileLs){
                val deferred = async(Dispatchers.IO) {
                     compress(mContext, file)
                }
                // Paths are collected in input order, one entry per resumed compression.
                mPaths += deferred.await().mFilePath
            }
            res.invoke(mPaths)
        }
    }

    private suspend fun compress(mContext: Context, mLocalFile: String): FileData = suspendCoroutine {continuation ->
        Luban.with(mContext)
            .load(mLocalFile)
            .ignoreBy(100)
            .setTargetDir(getPath())
            .setFocusAlpha(false)
            .filter { path -> !(TextUtils.isEmpty(path) || path.lowercase(Locale.getDefault()).endsWith(".gif")) }
            .setCompressListener(object : OnCompressListener{
                override fun onStart() {
                    // 压缩开始前调用
                }

                override fun onSuccess(file: File) {
                    // 压缩成功后调用，返回压缩后的图片文件
                    Log.d(TAG, "onSuccess: ${FileUtils.getSize(file)}")
                    continuation.resume(FileData(mFilePath = file.absolutePath))
                }

                override fun onError(e: Throwable) {
                    // 当压缩过程出现问题时调用
                    e.printStackTrace()
                    Log.d(TAG, "Compress onError: ${e.message}")
                    // On a compression error the original path is returned, so the image is still
                    // uploaded, only uncompressed.
                    continuation.resume(FileData(mFilePath = mLocalFile))
                }
            })
            .launch()
    }



    private fun getPath(): String {
        // Compressed output goes to a LuBanImage folder under the app cache directory, which is
        // created on each call if it is absent.
        val path = ArenTry.getContext().cacheDir.absolutePath + "/LuBanImage/"
        FileUtils.createOrExistsDir(File(path))
        return path
    }

    /**
     * isSuccess defaults to true, so FileData(path) alone marks a success, while failures carry a
     * msg and no path.
     */
    private data class FileData(val mFilePath: String = "", val isSuccess: Boolean = true, val msg: String = "")



    companion object  {
        private const val TAG = "UploadImgUtil"
        /**
         * Created once on first access under a lock, and the private constructor makes this the
         * only way to get an instance.
         */
        val instance: UploadImgUtil by lazy (mode = LazyThreadSafetyMode.SYNCHRONIZED){
            UploadImgUtil()
        }
    }
}
