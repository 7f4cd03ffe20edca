/*
 * A framed view that lets the user pick one video and upload it, following the same flow as
 * FileImageView. A debounced click opens a single-video picker with two filters. They return true
 * for files of 300 MB or more and for types not ending in mp4, and those files count as filtered.
 * The first pick is passed to UploadImgUtil.onUpLoadVideo. The callback gets onShowLoading before
 * the upload and onResult with only the first uploaded entry.
 */
package cn.seltazo.assis.utils.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import cn.seltazo.assis.R
import cn.seltazo.assis.album.Album
import cn.seltazo.assis.album.utils.AlbumUtils
import cn.seltazo.assis.basic.JinBaseFragmentJin
import cn.seltazo.assis.basic.utils.inflate
import com.blankj.utilcode.util.DebouncingUtils
import cn.seltazo.assis.utils.UploadImgUtil

class FileVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : FrameLayout(context, attrs, defStyle) {

    companion object {
        private const val TAG = "FileVideoView"
    }

    var attachFragment: JinBaseFragmentJin? = null

    private var mCallBack: FileVideoViewCallBack? = null

    init {
        inflate(R.layout.chanel_file_video_view, true)
        findViewById<View>(R.id.july_up_load_video_v1)?.setOnClickListener {
            if (DebouncingUtils.isValid(it))
                selectVideo()
        }
    }

    fun setCallBack(mCallBack: FileVideoViewCallBack?) {
        this.mCallBack = mCallBack
    }


    private fun selectVideo() {
        Album.getInstance().singleVideo()
            .filterVisibility(false) //不显示被过滤的文件
            .videoMaxSizeFilter { mSize ->
                val maxVideoSize: Long = AlbumUtils.oneMb() * 300
                Log.d(TAG, "upLoadVideo: mSize $mSize")
                Log.d(TAG, "upLoadVideo: maxVideoSize $maxVideoSize")
                Log.d(TAG, "upLoadVideo: mSize ${mSize >= maxVideoSize}")
                // The mSize > 0 check means a zero size never counts as over the limit.
                mSize >= maxVideoSize && mSize > 0
            }
            .videoTypeFilter { mVideoType ->
                Log.d(TAG, "upLoadVideo: mVideoType $mVideoType")
                "ex${mVideoType}".endsWith("mp4", true).not()
            }
            .onSuccess { ls ->
                if (ls.isNotEmpty()) {
                    // An empty selection ends with no callback; only the first pick is used, and a
                    // null path becomes an empty string.
                    val url = ls[0]?.path ?: ""
                    sendVideoMsg(url)
                }
            }
            .execute(attachFragment)

    }

    private fun sendVideoMsg(path: String) {
        // Sent before the upload; an empty upload result leaves onResult uncalled.
        mCallBack?.onShowLoading()
        UploadImgUtil.instance
            .onUpLoadVideo(
                listOf(path),
                attachFragment?.lifecycleScope
            ) { fileLs -> if (fileLs.isNotEmpty()) mCallBack?.onResult(listOf(fileLs[0])) }
    }
}
