/*
 * Extension functions that load a local image or video path into a possibly null ImageView through
 * the xUtils image loader with default options. Each one reports success or failure to an optional
 * ImgLoaderCallback. The first two let the loader bind the result into the view, while localUriV2
 * loads the drawable and sets it itself.
 */
package cn.seltazo.assis.album.utils

import android.graphics.drawable.Drawable
import android.util.Log
import android.widget.ImageView
import cn.seltazo.assis.basic.utils.ImgLoaderCallback
import org.xutils.common.Callback
import org.xutils.image.ImageOptions
import org.xutils.x

/**
 * 加载本地视频文件
 */
 fun ImageView?.videoLocalUrl(url: String, callback: ImgLoaderCallback? = null){
    // An empty path returns at once, so the callback is never invoked.
    if (url.isEmpty()) return
    Log.d("videoLocalUrl", "videoLocalUrl: ${url}")
    var options = ImageOptions.Builder()
        .build()
    x.image().bind(this, url, options, object : Callback.CommonCallback<Drawable?> {
        override fun onSuccess(result: Drawable?) {
            callback?.onSuccess()
        }
        override fun onCancelled(cex: Callback.CancelledException?) {
        }
        override fun onError(ex: Throwable?, isOnCallback: Boolean) {
            // The loader's error becomes a plain Exception, and a missing message turns into an
            // empty one. Cancellation and onFinished notify nothing.
            callback?.onError(Exception(ex?.message ?: ""))
        }
        override fun onFinished() {
        }
    })
}

 fun ImageView?.localUrl(url: String, callback: ImgLoaderCallback? = null){
    if (url.isEmpty()) return
    var options = ImageOptions.Builder()
        .build()
    x.image().bind(this, url, options, object : Callback.CommonCallback<Drawable?> {
        override fun onSuccess(result: Drawable?) {
            callback?.onSuccess()
        }

        override fun onCancelled(cex: Callback.CancelledException?) {
        }

        override fun onError(ex: Throwable?, isOnCallback: Boolean) {
            callback?.onError(Exception(ex?.message ?: ""))
        }

        override fun onFinished() {
        }
    })
}

fun ImageView?.localUriV2(url: String, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) return
    var options = ImageOptions.Builder()
        .build()
    x.image().loadDrawable(url, options, object : Callback.CommonCallback<Drawable?> {
        override fun onSuccess(result: Drawable?) {
            callback?.onSuccess()
            // The callback hears of success before the drawable is set on the view, and the set is
            // skipped when the receiver is null.
            this@localUriV2?.setImageDrawable(result)
        }
        override fun onCancelled(cex: Callback.CancelledException?) {
        }
        override fun onError(ex: Throwable?, isOnCallback: Boolean) {
            callback?.onError(Exception(ex?.message ?: ""))
        }
        override fun onFinished() {
        }
    })
}
