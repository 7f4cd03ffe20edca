/*
 * A framed view that lets the user pick one image and upload it. A debounced click on the inflated
 * upload view opens the album picker through attachFragment. The first picked path goes to
 * UploadImgUtil. The callback gets onShowLoading before the upload and onResult holding only the
 * first uploaded entry. attachFragment and the callback must be set before the user clicks, or the
 * picker and results get null targets.
 */
package cn.seltazo.assis.utils.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import cn.seltazo.assis.R
import cn.seltazo.assis.album.Album
import cn.seltazo.assis.basic.JinBaseFragmentJin
import cn.seltazo.assis.basic.utils.inflate
import com.blankj.utilcode.util.DebouncingUtils
import cn.seltazo.assis.utils.UploadImgUtil

class FileImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : FrameLayout(context, attrs, defStyle) {

    companion object {
        private const val TAG = "FileImageView"
    }

    /**
     * Used both to open the picker and as the source of the upload's coroutine scope; while null,
     * each receives null.
     */
    var attachFragment: JinBaseFragmentJin? = null

    private var mCallBack: FileImageViewCallback? = null

    init {
        inflate(R.layout.chanel_file_image_view, true)
        // Repeat clicks that DebouncingUtils rejects do not reopen the picker.
        findViewById<View>(R.id.july_up_load_img_v1)?.setOnClickListener {
            if (DebouncingUtils.isValid(it))
                selectImg()
        }
    }

    fun setCallBack(mCallBack: FileImageViewCallback?) {
        this.mCallBack = mCallBack
    }

    private fun selectImg() {
        Album.getInstance().singleImage(false)
            .onSuccess {
                // An empty selection stops here with no callback; otherwise only the first pick is
                // used, and a null path becomes an empty string.
                if (it.isNotEmpty()) {
                    val url = it[0]?.path ?: ""
                    sendImgMsg(url)
                }
            }
            .execute(attachFragment)

    }

    private fun sendImgMsg(path: String) {
        // Fires before the upload; if the upload returns an empty list, onResult never follows.
        mCallBack?.onShowLoading()
        UploadImgUtil.instance
            .onUploadImg(
                context,
                listOf(path),
                attachFragment?.lifecycleScope
            ) { fileLs ->
                if (fileLs.isNotEmpty()) {
                    mCallBack?.onResult(listOf(fileLs[0]))
                }
            }
    }
}
