/*
 * Wraps one view and binds data to it or its children by id through setters that each return this,
 * so calls can be chained. Every id-based setter looks the child up with findViewById and does
 * nothing when no match is found, so a wrong id raises no error. Text and image-URL setters also
 * skip null or empty values, which leaves the view's previous content in place.
 */
package cn.seltazo.assis.basic.widgets.xview.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import cn.seltazo.assis.basic.utils.ImgLoaderCallback
import cn.seltazo.assis.basic.utils.netUrl

class XQuickViewHolder(private val mView: View) {

    /**
     * Setters without an id act on the wrapped root view itself, and passing null removes the
     * listener.
     */
    fun setOnClickListener(listener: View.OnClickListener?): XQuickViewHolder {
        mView.setOnClickListener(listener)
        return this
    }

    fun setOnLongClickListener(listener: View.OnLongClickListener?): XQuickViewHolder {
        mView.setOnLongClickListener(listener)
        return this
    }

    fun setOnLongClickListener(viewId: Int, listener: View.OnLongClickListener?): XQuickViewHolder {
        getView<View>(viewId)?.setOnLongClickListener(listener)
        return this
    }

    fun setOnClickListener(viewId: Int, listener: View.OnClickListener?): XQuickViewHolder {
        getView<View>(viewId)?.setOnClickListener(listener)
        return this
    }

    /**
     * Returns null when no view with this id exists in the wrapped view's hierarchy, and that
     * hierarchy includes the root itself.
     */
    fun <T : View> getView(viewId: Int): T? {
        return mView.findViewById<T>(viewId)
    }

    fun setText(viewId: Int, text: CharSequence?): XQuickViewHolder {
        getView<TextView>(viewId)?.let {
            if (!TextUtils.isEmpty(text)) {
                it.text = text
            }
        }
        return this
    }

    fun setVisible(viewId: Int, mVisible: Boolean): XQuickViewHolder {
        // Hiding uses GONE rather than INVISIBLE, so the view also gives up its layout space.
        getView<View>(viewId)?.visibility = if (mVisible) View.VISIBLE else View.GONE
        return this
    }

    fun setImgRes(viewId: Int, mRes: Int): XQuickViewHolder {
        getView<ImageView>(viewId)?.setImageResource(mRes)
        return this
    }

    /**
     * A call with only an id and a url resolves to this overload rather than the one below,
     * because Kotlin prefers a candidate that needs no default arguments.
     */
    fun setImgNet(viewId: Int, url: String): XQuickViewHolder {
        getView<ImageView>(viewId)?.let {
            if (!TextUtils.isEmpty(url)) {
                it.netUrl(url)
            }
        }
        return this
    }

    fun setBgRes(viewId: Int, @DrawableRes resId: Int): XQuickViewHolder {
        getView<View>(viewId)?.setBackgroundResource(resId)
        return this
    }


    fun setImgNet(viewId: Int, url: String, callback: ImgLoaderCallback?=null): XQuickViewHolder {
        getView<ImageView>(viewId)?.let {
            if (!TextUtils.isEmpty(url)) {
                it.netUrl(url,callback)
            }
        }
        return this
    }


    fun setImgNet(
        viewId: Int,
        url: String,
        @DrawableRes placeHolder: Int,
        callback: ImgLoaderCallback?=null
    ): XQuickViewHolder {
        getView<ImageView>(viewId)?.let {
            if (!TextUtils.isEmpty(url)) {
                it.netUrl(url, placeHolder, callback)
            }
        }
        return this
    }


    /**
     * Unlike the overload above, the placeholder comes before the url here, and no callback is
     * passed.
     */
    fun setImgNet(viewId: Int, @DrawableRes placeHolder: Int, url: String): XQuickViewHolder {
        getView<ImageView>(viewId)?.let {
            if (!TextUtils.isEmpty(url)) {
                it.netUrl(url,placeHolder)
            }
        }
        return this
    }
}
