/*
 * Shows an OnLineBean as a header with a waiting line, a title and a grid of numbered attachment
 * labels. upData stores the bean and fills the views. Both upData and the title's line-count
 * callback recompute whether the open control shows, from the shared picEmpty and textViewLines
 * fields. Tapping that control or the content frame opens an OnLineMsgListHeaderTwoPop over the
 * frame, but only when there is media or the title wraps. onFixed switches to a padded black
 * style, and upDataState hands visibility over from another header instance.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean.OnLineBean
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.utils.inflate
import cn.seltazo.assis.basic.widgets.xview.XGridLayout
import cn.seltazo.assis.basic.widgets.xview.adapter.CommAdapter
import cn.seltazo.assis.basic.widgets.xview.adapter.XQuickViewHolder
import com.blankj.utilcode.util.SizeUtils

class OnLineMsgListHeaderTwo
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    private val headerRoot: View
    private val mContentFra: View
    private val mWaitingTxt: TextView

    private val openText: TextView
    private val mExtraFra: View
    private val mExtra: XGridLayout

    private val mTitleTxt: LineTextView

    private val mExtraAdapter: CommAdapter<String>

    init {
        inflate(R.layout.main_on_line_msg_list_header_two, true)

        headerRoot = findViewById(R.id.headerRoot)
        mContentFra = findViewById(R.id.mContentFra)
        mWaitingTxt = findViewById(R.id.mWaitingTxt)

        openText = findViewById(R.id.main_open_text)
        mExtraFra = findViewById(R.id.main_extraFra)
        mExtra = findViewById(R.id.main_extra)

        mTitleTxt = findViewById(R.id.mTitleTxt)
        // Stores the reported count and reapplies the rule from upData, so the control's
        // visibility matches whichever of the two updates ran last.
        mTitleTxt.setLineCountChange {
            textViewLines = it
            if (picEmpty && textViewLines <= 1) {
                openText.visibility = View.GONE
            } else {
                openText.visibility = View.VISIBLE
            }
        }

        mExtraAdapter = object : CommAdapter<String>(context, R.layout.main_on_line_msg_list_header_two_sub) {
            override fun convert(holder: XQuickViewHolder?, item: String?, position: Int) {
                // Labels are one-based and ignore the item's text: position 0 shows the string
                // resource filled with "1", position 2 with "3".
                holder?.setText(R.id.text, ArenTry.getContext().getString(R.string.july_extra_file, (position.plus(1)).toString()))
            }
        }
        mExtra.setAdapter(mExtraAdapter)

        openText.setOnClickListener {
            doOpen()
        }
        mContentFra.setOnClickListener {
            doOpen()
        }
    }

    // Kept only so showPop can pass it to the popup.
    private var info: OnLineBean? = null
    private var picEmpty: Boolean = false
    // Starts at 1, so before any line-count report a bean with no media hides the open control.
    private var textViewLines: Int = 1

    private fun doOpen() {
        // Example: no media and 1 line does nothing; no media and 3 lines, or any media, opens the
        // popup.
        if (!picEmpty || textViewLines > 1) {
            showPop()
        }
    }

    private fun showPop() {
        val pop = OnLineMsgListHeaderTwoPop(context)
        pop.setData(info)
        // The popup is as wide as the content frame and as tall as its content needs.
        val wPop = PopupWindow(pop, mContentFra.width, WRAP_CONTENT)
        // The popup's close control dismisses this window through the callback.
        pop.onClose = {
            wPop.dismiss()
        }

        wPop.isOutsideTouchable = true
        wPop.isTouchable = true
        wPop.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        wPop.animationStyle = android.R.style.Animation_Toast
        // The negative y offset of one frame height moves the popup up by that height, so it opens
        // over the content frame instead of below it.
        wPop.showAsDropDown(mContentFra, 0, -mContentFra.height, Gravity.TOP)
    }

    fun onFixed() {
        mWaitingTxt.visibility = View.GONE
        headerRoot.setBackgroundResource(R.color.black)
        // 16dp is converted to pixels and used as left and right padding, with no vertical
        // padding.
        SizeUtils.dp2px(16f).apply {
            headerRoot.setPadding(
                this,
                0,
                this,
                0
            )
        }
    }

    fun upData(info: OnLineBean?) {
        this.info = info
        // This method only hides the waiting line, for a non-null bean that is not waiting; a null
        // bean leaves its visibility as it was.
        if (info != null && !info.onWaiting()) {
            mWaitingTxt.visibility = View.GONE
        }
        mWaitingTxt.text = info?.queueContent ?: ""
        mTitleTxt.text = info?.content ?: ""

        val extra = info?.mediaLs() ?: emptyList()
        mExtraAdapter.replaceAll(extra)
        // Caps the grid at the item count, so every attachment label is shown.
        mExtra.setMaxItem(extra.size)

        mExtraFra.visibility = if (extra.isEmpty()) View.GONE else View.VISIBLE

        // Shared with the line-count callback, which uses it for the same visibility rule.
        picEmpty = extra.isEmpty()
        if (picEmpty && textViewLines <= 1) {
            openText.visibility = View.GONE
        } else{
            openText.visibility = View.VISIBLE
        }
    }

    fun contentFraHeight(): Int {
        return mContentFra.height
    }

    fun upDataState(mHeaderTarget: OnLineMsgListHeaderTwo?) {
        // When the target is already hidden and this header is visible, nothing changes. Otherwise
        // the target becomes INVISIBLE and this header VISIBLE, so afterwards only this header is
        // visible.
        if ((mHeaderTarget?.visibility == INVISIBLE || mHeaderTarget?.visibility == GONE) && visibility == VISIBLE) {
        } else {
            mHeaderTarget?.visibility = INVISIBLE
            visibility = VISIBLE
        }
    }

}
