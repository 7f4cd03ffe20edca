/*
 * Holds one inflated row of a ListView adapter and caches its child views by id, so only the first
 * lookup of an id runs findViewById. The constructor inflates the layout and the init block stores
 * the holder in the row's tag; the static get either builds a new holder or reads it back from a
 * recycled row's tag. Setters find the child through getView, skip quietly when it is missing, and
 * return the holder so calls can be chained.
 */
package cn.seltazo.assis.basic.utils.listview_adapter

import android.content.Context
import android.graphics.Bitmap
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.seltazo.assis.basic.utils.ImgLoaderCallback
import cn.seltazo.assis.basic.utils.netUrl
import cn.seltazo.assis.basic.utils.netUrlNor

/**
 * ListView 通用 ViewHolder，Kotlin 实现
 */
class ListviewViewHolder(
    context: Context?,
    parent: ViewGroup?,
    layoutId: Int
) {
    /**
     * Inflated with the parent for layout params but not attached; the adapter returns this view
     * as the row.
     */
    val convertView: View = LayoutInflater.from(context).inflate(layoutId, parent, false)
    /**
     * Cache from view id to child, filled lazily by getView.
     */
    private val mViews = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View?> getView(viewId: Int): T {
        var view = mViews.get(viewId)
        if (view == null) {
            view = convertView.findViewById(viewId)
            mViews.put(viewId, view)
        }
        return view as T
    }

    fun setText(viewId: Int, text: String?): ListviewViewHolder {
        getView<TextView?>(viewId)?.text = text
        return this
    }

    fun setText(viewId: Int, text: CharSequence?): ListviewViewHolder {
        getView<TextView?>(viewId)?.text = text
        return this
    }

    fun setTextColor(viewId: Int, mTextColor: Int): ListviewViewHolder {
        getView<TextView?>(viewId)?.setTextColor(mTextColor)
        return this
    }

    fun setVisible(viewId: Int, visible: Boolean): ListviewViewHolder {
        getView<View?>(viewId)?.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setImageResource(viewId: Int, drawableId: Int): ListviewViewHolder {
        getView<ImageView?>(viewId)?.setImageResource(drawableId)
        return this
    }

    fun setBgResource(viewId: Int, drawableId: Int): ListviewViewHolder {
        getView<View?>(viewId)?.setBackgroundResource(drawableId)
        return this
    }

    fun setViewOnClick(viewId: Int, mOnClick: View.OnClickListener): ListviewViewHolder {
        getView<View?>(viewId)?.setOnClickListener(mOnClick)
        return this
    }

    fun setImageBitmap(viewId: Int, bitmap: Bitmap?): ListviewViewHolder {
        getView<ImageView?>(viewId)?.setImageBitmap(bitmap)
        return this
    }

    /**
     * A null url reaches netUrl as an empty string; errorPlace 0 means no fallback, any other
     * value is set as the image resource when the loader reports an error.
     */
    fun setImageByUrl(viewId: Int, url: String?, errorPlace: Int = 0): ListviewViewHolder {
        getView<ImageView?>(viewId)?.let {
            it.netUrl(url ?: "", object : ImgLoaderCallback {
                override fun onSuccess() {
                    // do nothing
                }

                override fun onError(e: Exception) {
                    if (errorPlace != 0) {
                        setImageResource(viewId, errorPlace)
                    }
                }
            })
        }
        return this
    }

    fun setImageByNorUrl(viewId: Int, url: String): ListviewViewHolder {
        getView<ImageView?>(viewId)?.let { it.netUrlNor(url) }
        return this
    }

    fun setViewSelected(viewId: Int, flag: Boolean): ListviewViewHolder {
        getView<View?>(viewId)?.isSelected = flag
        return this
    }

    companion object {
        @JvmStatic
        fun get(
            context: Context?,
            convertView: View?,
            parent: ViewGroup?,
            layoutId: Int
        ): ListviewViewHolder {
            // Reuse ignores layoutId and context, so a recycled row must come from the same
            // layout; a convertView whose tag is not a holder makes the cast throw.
            return if (convertView == null) {
                ListviewViewHolder(context, parent, layoutId)
            } else {
                convertView.tag as ListviewViewHolder
            }
        }
    }

    init {
        // Runs after convertView is set because it is declared below it; this tag is what get
        // reads back on reuse.
        convertView.tag = this
    }
}
