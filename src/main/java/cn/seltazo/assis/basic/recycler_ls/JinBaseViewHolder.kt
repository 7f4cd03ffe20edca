/*
 * Extends the adapter library's BaseViewHolder with setters that look up a child view by id, cast
 * it to the widget type they expect and set its text, visibility, selection, check state or a
 * remote image. Every setter returns the same holder, so an adapter can bind several views in one
 * chained expression. The image and video setters hand off to ImageView extension functions from
 * the utils package, passing an empty string when the url is null.
 */
package cn.seltazo.assis.basic.recycler_ls

import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import cn.seltazo.assis.basic.utils.JssSpannableString
import cn.seltazo.assis.basic.utils.netUrl
import cn.seltazo.assis.basic.utils.netUrlNor
import cn.seltazo.assis.basic.utils.netVideoUrl
import cn.seltazo.assis.basic.utils.safeRequestLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class JinBaseViewHolder(view: View) : BaseViewHolder(view) {

    fun setViewVisible(viewId: Int, visible: Boolean): JinBaseViewHolder {

        // GONE takes the view out of layout, so its siblings move into the freed space;
        // setViewVisibleOrInvisible differs only in this choice.
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }
    fun setViewVisibleOrInvisible(viewId: Int, visible: Boolean): JinBaseViewHolder {

        // INVISIBLE hides the view but keeps its measured space, so the rest of the row does not
        // shift.
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.INVISIBLE
        return this
    }

    fun setText(viewId: Int, value: String?): JinBaseViewHolder {
        val view = getView(viewId) as TextView
        view.text = value
        // A plain String also triggers a layout pass on the TextView; the CharSequence override
        // below does not.
        view.requestLayout()
        return this
    }
    fun setViewRequestLayout(viewId: Int ): JinBaseViewHolder {
        getView<View>(viewId).safeRequestLayout()
        return this
    }

    override fun setText(viewId: Int, value: CharSequence?): JinBaseViewHolder {
        val view = getView(viewId) as TextView
        view.text = value
        return this
    }

    /**
     * Kotlin picks this overload over the CharSequence one for a SpannableString argument. This
     * overload also switches the TextView to software rendering before it sets the text.
     */
    fun setText(viewId: Int, value: SpannableString?): JinBaseViewHolder {
        val view = getView(viewId) as TextView
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        view.text = value
        return this
    }

    fun setHtmlText(viewId: Int, value: String?): JinBaseViewHolder {
        val view = getView(viewId) as TextView
        // On API 24 and above the flags overload is used in legacy mode, and older versions fall
        // back to the one-argument form. A null value is rendered as empty text.
        val strH = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(value ?: "", Html.FROM_HTML_MODE_LEGACY, null, null)
        } else {
            Html.fromHtml(value ?: "")
        }
        view.text = strH
        return this
    }

    override fun setText(viewId: Int, strId: Int): JinBaseViewHolder {
        val view = getView(viewId) as TextView
        view.setText(strId)
        return this
    }

    fun setTextGravity(viewId: Int, gravity: Int): JinBaseViewHolder {
        val view = getView(viewId) as TextView
        view.gravity = gravity
        return this
    }

    fun setJsVisible(viewId: Int, visible: Boolean): JinBaseViewHolder {
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setImageNetUrlNor(viewId: Int, url: String?): JinBaseViewHolder {
        val view = getView(viewId) as ImageView
        view.netUrlNor(url ?: "")
        return this
    }

    fun setImageNetUrl(viewId: Int, url: String?): JinBaseViewHolder {
        val view = getView(viewId) as ImageView
        view.netUrl(url ?: "")
        return this
    }

    fun setVideoNetUrl(viewId: Int, url: String?): JinBaseViewHolder {
        val view = getView(viewId) as ImageView
        view.netVideoUrl(url ?: "")
        return this
    }

    fun setText(viewId: Int, value: JssSpannableString?): JinBaseViewHolder {
        val view = getView(viewId) as TextView
        view.text = value
        return this
    }

    fun setViewSelect(viewId: Int, isSelected: Boolean): JinBaseViewHolder {
        getView<View>(viewId).isSelected = isSelected
        return this
    }

    fun setCheckBoxChecked(viewId: Int, isChecked: Boolean): JinBaseViewHolder {
        val view = getView(viewId) as CheckBox
        view.isChecked = isChecked
        return this
    }
}
