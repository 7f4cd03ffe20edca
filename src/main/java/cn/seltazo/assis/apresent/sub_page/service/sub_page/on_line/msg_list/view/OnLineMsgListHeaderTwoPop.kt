/*
 * Shows an OnLineBean's full title and its media items as network images in a grid that has no
 * item cap. setData fills the views, and the owner sets onClose, which the close control calls.
 * The popup never closes itself; the header's showPop sets onClose to dismiss the PopupWindow that
 * holds this view.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean.OnLineBean
import cn.seltazo.assis.basic.utils.ImgLoaderCallback
import cn.seltazo.assis.basic.utils.inflate
import cn.seltazo.assis.basic.widgets.xview.XGridLayout
import cn.seltazo.assis.basic.widgets.xview.adapter.CommAdapter
import cn.seltazo.assis.basic.widgets.xview.adapter.XQuickViewHolder

class OnLineMsgListHeaderTwoPop
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    private val closeText: TextView

    private val mExtraFra: View
    private val mExtra: XGridLayout

    private val mTitleTxt: TextView

    private val mExtraAdapter: CommAdapter<String>

    companion object {
        private const val TAG = "OnLineMsgListHeaderTwoP"
    }

    init {
        inflate(R.layout.main_on_line_msg_list_header_two_pop, true)

        closeText = findViewById(R.id.main_close_text)
        mExtraFra = findViewById(R.id.main_extraFra)
        mExtra = findViewById(R.id.main_extra)

        mTitleTxt = findViewById(R.id.mTitleTxt)

        mExtraAdapter = object : CommAdapter<String>(context, R.layout.main_on_line_msg_list_header_two_sub_pop) {
            override fun convert(holder: XQuickViewHolder?, item: String?, position: Int) {
                // Each item is trimmed and loaded as an image URL; a null item loads an empty
                // string. Both callbacks only log.
                holder?.setImgNet(R.id.mImag, item?.trim() ?: "", object: ImgLoaderCallback{
                    override fun onSuccess() {
                        Log.d(TAG, "onSuccess: position" + position)
                    }

                    override fun onError(e: Exception) {
                        Log.d(TAG, "onError: "+ e.message)
                    }
                })
            }
        }
        mExtra.setAdapter(mExtraAdapter)
        // Int.MAX_VALUE removes the cap, so every media item is laid out.
        mExtra.setMaxItem(Int.MAX_VALUE)

        closeText.setOnClickListener {
            doClose()
        }
    }

    // Set by the owner; while it is null, tapping close does nothing.
    var onClose: (() -> Unit)? = null

    private fun doClose() {
        onClose?.invoke()
    }

    fun setData(info: OnLineBean?) {
        mTitleTxt.text = info?.content ?: ""

        val extra = info?.mediaLs() ?: emptyList()
        mExtraAdapter.replaceAll(extra)

        // The media frame is hidden only for an empty list; otherwise its visibility is left
        // unchanged.
        if (extra.isEmpty()) {
            mExtraFra.visibility = View.GONE
        }
    }

}
