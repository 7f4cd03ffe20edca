package cn.seltazo.assis.basic.widgets.htmltextview

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import org.xutils.common.Callback
import org.xutils.image.ImageOptions
import org.xutils.x

/**
 * Html.ImageGetter for pictures on the web: each <img src> gets an empty placeholder at once and
 * is loaded with xUtils' image loader; when it arrives the placeholder takes its size and the
 * TextView lays its text out again, so the picture shows in place. A "//host/..." source is
 * loaded over https. With `matchParentWidth` every picture is scaled to the TextView's content
 * width (height in proportion); otherwise it keeps its own size, shrunk to that width if wider.
 * A picture that fails to load stays an empty 0×0 placeholder.
 */
class HtmlHttpImageGetter(
    private val mTextView: TextView?,
    private val matchParentWidth: Boolean
) : Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable {
        val urlDrawable = UrlDrawable()
        val textView = mTextView ?: return urlDrawable
        if (source.isNullOrBlank()) return urlDrawable
        val url = if (source.startsWith("//")) "https:$source" else source.trim()
        val options = ImageOptions.Builder().build()
        x.image().loadDrawable(url, options, object : Callback.CommonCallback<Drawable> {
            override fun onSuccess(result: Drawable?) {
                if (result == null) return
                // Not laid out yet: wait for the layout pass, so the width is known.
                if (contentWidth(textView) <= 0) textView.post { show(textView, urlDrawable, result) }
                else show(textView, urlDrawable, result)
            }

            override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                ex?.printStackTrace()
            }

            override fun onCancelled(cex: Callback.CancelledException?) {
            }

            override fun onFinished() {
            }
        })
        return urlDrawable
    }

    private fun show(textView: TextView, urlDrawable: UrlDrawable, result: Drawable) {
        urlDrawable.setImage(result, targetWidth(textView, result), targetHeight(textView, result))
        // Setting the same text again makes the TextView measure the image span anew.
        textView.text = textView.text
    }

    private fun contentWidth(textView: TextView): Int =
        textView.width - textView.paddingLeft - textView.paddingRight

    private fun scale(textView: TextView, drawable: Drawable): Float {
        val w = drawable.intrinsicWidth
        val available = contentWidth(textView)
        if (w <= 0 || available <= 0) return 1f
        return if (matchParentWidth || w > available) available.toFloat() / w else 1f
    }

    private fun targetWidth(textView: TextView, drawable: Drawable): Int =
        (drawable.intrinsicWidth.coerceAtLeast(0) * scale(textView, drawable)).toInt()

    private fun targetHeight(textView: TextView, drawable: Drawable): Int =
        (drawable.intrinsicHeight.coerceAtLeast(0) * scale(textView, drawable)).toInt()

    /**
     * The placeholder handed to Html.fromHtml; it draws the loaded picture once there is one.
     */
    private class UrlDrawable : Drawable() {
        private var mDrawable: Drawable? = null

        fun setImage(drawable: Drawable, width: Int, height: Int) {
            drawable.setBounds(0, 0, width, height)
            mDrawable = drawable
            setBounds(0, 0, width, height)
            invalidateSelf()
        }

        override fun draw(canvas: Canvas) {
            mDrawable?.draw(canvas)
        }

        override fun setAlpha(alpha: Int) {
            mDrawable?.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            mDrawable?.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
