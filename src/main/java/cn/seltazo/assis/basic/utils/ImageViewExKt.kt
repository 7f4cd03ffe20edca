/*
 * Extension functions that load a remote image into a possibly-null ImageView through the xUtils
 * image binder. Each one builds fade-in options with onImageOptions and passes the bind's success
 * or error to an optional ImgLoaderCallback. When a bind is cancelled, the same URL and options go
 * to loadDrawable, which fetches the drawable on its own and sets it with CENTER_CROP scaling. An
 * empty URL returns before any request is made, and only the placeholder overload shows an image
 * in that case.
 */
package cn.seltazo.assis.basic.utils

import android.graphics.drawable.Drawable
import android.widget.ImageView

import org.xutils.common.Callback
import org.xutils.image.ImageOptions
import org.xutils.x

/**
 * 网络图片
 *
 * @receiver ImageView
 * @param url 图片地址
 * @param placeHolder 占位图
 * @param callback 回调
 */
fun ImageView?.netUrl(
    url: String,
    placeHolder: Int,
    callback: ImgLoaderCallback? = null
) {
    // An empty URL never reaches the loader; the placeholder resource is shown instead, and
    // nothing happens if the receiver is null.
    if (url.isEmpty()) {
        this?.setImageResource(placeHolder)
        return
    }
    // The same placeholder resource is shown both while loading and after a failure.
    val imgOptions = onImageOptions(url)
        .setFailureDrawableId(placeHolder)
        .setLoadingDrawableId(placeHolder)
        .build()
    x.image().bind(this, url, imgOptions, object : Callback.CommonCallback<Drawable?> {
        override fun onSuccess(result: Drawable?) {
            callback?.onSuccess()
        }

        // The callback gets a new Exception that carries only the message, so the original type
        // and stack trace are lost; a null message gives an Exception whose message is null.
        override fun onError(ex: Throwable?, isOnCallback: Boolean) {
            callback?.onError(Exception(ex?.message))
        }

        // Cancellation is not reported to the callback; the image is fetched again through
        // loadDrawable, and that result is not reported either.
        override fun onCancelled(cex: Callback.CancelledException?) {
            loadDrawable(this@netUrl, url, imgOptions)
        }

        override fun onFinished() {}
    })
}

/**
 * 网络图片
 *
 * @receiver ImageView
 * @param url 图片地址
 * @param callback 回调
 */
fun ImageView?.netUrlNor(url: String, callback: ImgLoaderCallback? = null) {
    // Unlike the placeholder overload, an empty URL leaves the view's current image unchanged.
    if (url.isEmpty()) {
        return
    }
    val imgOptions = onImageOptions(url).build()

    x.image().bind(this, url, imgOptions, object : Callback.CommonCallback<Drawable?> {
        override fun onSuccess(result: Drawable?) {
            callback?.onSuccess()
        }

        override fun onError(ex: Throwable?, isOnCallback: Boolean) {
            callback?.onError(Exception(ex?.message))
        }

        override fun onCancelled(cex: Callback.CancelledException?) {
            loadDrawable(this@netUrlNor, url, imgOptions)
        }

        override fun onFinished() {}
    })
}

/**
 * Behaves like netUrlNor; a call with only a URL, or a URL and a callback, resolves here, while
 * passing an Int placeholder selects the other overload.
 */
fun ImageView?.netUrl(url: String, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) {
        return
    }
    val imgOptions = onImageOptions(url).build()
    x.image().bind(this, url, imgOptions, object : Callback.CommonCallback<Drawable?> {
        override fun onSuccess(result: Drawable?) {
            callback?.onSuccess()
        }

        override fun onError(ex: Throwable?, isOnCallback: Boolean) {
            callback?.onError(Exception(ex?.message))
        }

        override fun onCancelled(cex: Callback.CancelledException?) {
            loadDrawable(this@netUrl, url, imgOptions)
        }

        override fun onFinished() {}
    })
}

/**
 * url is not used; every call starts a new builder with fade-in on, which callers extend and then
 * build.
 */
private fun onImageOptions(url: String): ImageOptions.Builder {
    return ImageOptions.Builder()
            .setFadeIn(true)
}

/**
 * 视频预览图片
 *
 * @receiver ImageView
 * @param url 视频路径
 */
fun ImageView?.netVideoUrl(url: String) {
    // Success and errors are ignored here; only a cancellation leads to a retry through
    // loadDrawable.
    if (url.isEmpty()) {
        return
    }
    val imgOptions = onImageOptions(url).build()
    x.image().bind(this, url, imgOptions, object : Callback.CommonCallback<Drawable?> {
        override fun onSuccess(result: Drawable?) {}
        override fun onError(ex: Throwable?, isOnCallback: Boolean) {}
        override fun onCancelled(cex: Callback.CancelledException?) {
            loadDrawable(this@netVideoUrl, url, imgOptions)
        }

        override fun onFinished() {}
    })
}

/**
 * The drawable is loaded without binding it to the view; on success the view's scale type is
 * replaced by CENTER_CROP, and errors and cancellation are ignored.
 */
private fun loadDrawable(image: ImageView?, url: String, imgOptions: ImageOptions) {
    x.image().loadDrawable(url, imgOptions, object : Callback.CommonCallback<Drawable?> {
        override fun onSuccess(result: Drawable?) {
            image?.scaleType = ImageView.ScaleType.CENTER_CROP
            image?.setImageDrawable(result)
        }

        override fun onError(ex: Throwable?, isOnCallback: Boolean) {

        }

        override fun onCancelled(cex: Callback.CancelledException?) {

        }

        override fun onFinished() {

        }
    })
}
