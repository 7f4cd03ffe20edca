/*
 * Loads album folders on an IO thread and delivers them to a callback on the main thread.
 * getMediaList launches in the caller's scope, runs onMediaList through async on Dispatchers.IO,
 * awaits it and passes the wrapper's folders to res. onMediaList picks a reader by media type,
 * flags already-checked files and resumes with a ResultWrapper. A lazy singleton is reached
 * through instance.
 */
package cn.seltazo.assis.album.media_reader.task

import android.util.Log
import cn.seltazo.assis.album.bean.AlbumFolder
import cn.seltazo.assis.album.bean.FunctionBean
import cn.seltazo.assis.album.constant.AlbumMedia
import cn.seltazo.assis.album.media_reader.AlbumMediaReader
import cn.seltazo.assis.album.media_reader.AllMediaReader
import cn.seltazo.assis.album.media_reader.ImageMediaReader
import cn.seltazo.assis.album.media_reader.VideoMediaReader
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class MediaSuspendingTask private constructor() {


    companion object {
        private const val TAG = "MediaSuspendingTask"
        val instance: MediaSuspendingTask by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            MediaSuspendingTask()
        }
    }

    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        Log.d(TAG, exception.toString())
    }

    fun getMediaList(
        mScope: CoroutineScope?,
        functionBean: FunctionBean?,
        res: (Collection<AlbumFolder>) -> Unit
    ) {
        // A null scope launches nothing, so res is never called.
        mScope?.launch(Dispatchers.Main + exceptionHandler) {
            val deferred = async(context = Dispatchers.IO) {
                onMediaList(functionBean)
            }
            // await suspends without blocking Main, so res runs on the main thread.
            val fileLs = deferred.await()
            res.invoke(fileLs.getAlbumFolders())
        }
    }


    private suspend fun onMediaList(functionBean: FunctionBean?): ResultWrapper =
        suspendCoroutine { continuation ->
            val wrapper = ResultWrapper()
            // A null functionBean or an unmatched type falls back to AllMediaReader, and only the
            // video reader receives functionBean.
            val reader: AlbumMediaReader = when (functionBean?.getMediaType()) {
                AlbumMedia.MEDIA_FOR_VIDEO -> VideoMediaReader().withFunctionBean(functionBean)
                AlbumMedia.MEDIA_FOR_IMAGE -> ImageMediaReader()
                AlbumMedia.MEDIA_FOR_ALL -> AllMediaReader()
                else -> AllMediaReader()
            }
            val allMediaFile = reader.allMediaFile
            // Only the first folder's files are compared with checkedFiles.
            val albumFiles = allMediaFile[0].albumFiles
            // Mark files that were already selected as checked
            functionBean?.checkedFiles?.forEach { checkedFile ->
                albumFiles.forEach { albumFile ->
                    if (checkedFile == albumFile) {
                        // Matching uses equals, so every equal entry is flagged.
                        albumFile.isChecked = true
                    }
                }
            }
            wrapper.getAlbumFolders().addAll(allMediaFile)
            // Resuming synchronously inside the block makes onMediaList return the wrapper while
            // still on the IO thread.
            continuation.resume(wrapper)
        }

}
