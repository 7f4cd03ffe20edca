/*
 * Shows a centered popup that loads contact entries from "/apiNew" and lists them in a grid, each
 * with an icon, a text and a copy button, plus an info line. onCreate binds the views and adapter,
 * then calls getInfo. On success getInfo passes the response to fillData and shows the content,
 * while failure or cancel show the error state, whose retry runs getInfo again. Dismissing also
 * calls hideSysUI on the context.
 */
package cn.seltazo.assis.auth.view_panel

import android.content.Context
import android.view.View
import android.widget.TextView

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.http_helper.ClazzParse
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.success
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.basic.utils.hideSysUI
import cn.seltazo.assis.basic.widgets.loading_layout.LoadingLayout
import cn.seltazo.assis.basic.widgets.xview.XGridLayout
import cn.seltazo.assis.basic.widgets.xview.adapter.CommAdapter
import cn.seltazo.assis.basic.widgets.xview.adapter.XQuickViewHolder
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import cn.seltazo.assis.des.xpopup.core.CenterPopupView

class ContactSeverPop(context: Context) : CenterPopupView(context), View.OnClickListener {

    /**
     * Takes the longer screen side so the popup keeps one width in either orientation; e.g.
     * 1080x2340 gives 2340, so the width is 1404.
     */
    private val mScreenWidth = ScreenUtils.getAppScreenWidth()
        .coerceAtLeast(ScreenUtils.getAppScreenHeight())
    private var mXGridLayout: XGridLayout? = null
    private var mAdapter: CommAdapter<ContactSeverBean>? = null

    internal var mLoadingLayout: LoadingLayout? = null
    private var mInfo: TextView? = null

    override fun onCreate() {
        super.onCreate()
        mXGridLayout = findViewById(R.id.mXGridLayout)
        mLoadingLayout = findViewById(R.id.mLoadingLayout)
        mInfo = findViewById(R.id.mInfo)

        // The anonymous adapter forwards each row binding to onConvert so the binding logic stays
        // on the popup.
        val adapter = object : CommAdapter<ContactSeverBean>(
            getContext(),
            R.layout.main_login_contact_sever_item_pop
        ) {
            override fun convert(holder: XQuickViewHolder?, item: ContactSeverBean?, position: Int) {
                this@ContactSeverPop.onConvert(holder, item, position)
            }
        }
        mAdapter = adapter
        mXGridLayout?.setAdapter(adapter)

        // Retry repeats the whole request, which shows the loading state first.
        mLoadingLayout?.setMRetryListener { this.getInfo() }
        getInfo()

        findViewById<View>(R.id.onDismiss)?.setOnClickListener(this)
    }

    private fun onConvert(holder: XQuickViewHolder?, item: ContactSeverBean?, position: Int) {
        // A null item still binds a row, with an empty image URL and empty text.
        holder?.setImgNet(R.id.mIcon, item?.images ?: "")
            ?.setText(R.id.mTitle, onDescription(item?.description ?: ""))
            ?.setOnClickListener(R.id.mCopy) {
                ClipboardUtils.copyText(item?.description ?: "")
                ToastView.toastInfo(context, ArenTry.getContext().getString(R.string.july_copy))
            }
    }

    /**
     * Returns its input unchanged, so the shown title and the copied text are the same string.
     */
    private fun onDescription(s: String): String {
        return s
    }

    private fun getInfo() {
        mLoadingLayout?.showLoading()
        // The request body is left at the helper's default
        HttpHelper.newInstance().url("/apiNew")
            .post(deserializable = ClazzParse(ContactSeverBeanWrapper::class.java)) { res ->
                success<ContactSeverBeanWrapper>(res) { t ->
                    fillData(t)
                    mLoadingLayout?.showContent()
                }
                failure(res) { t ->
                    mLoadingLayout?.setErrorText(t.msg)
                    mLoadingLayout?.showError()
                }
                cancel(res) {
                    // Cancel sets no error text, so any text from an earlier failure stays shown.
                    mLoadingLayout?.showError()
                }
            }
    }

    internal fun fillData(mWrapper: ContactSeverBeanWrapper?) {
        // A null wrapper or list empties the grid.
        mAdapter?.replaceAll(mWrapper?.list ?: emptyList())
        // The max item count follows the list size and falls back to 1 only when the wrapper or
        // list is null; an empty list gives 0.
        mXGridLayout?.setMaxItem(mWrapper?.list?.size ?: 1)
        mInfo?.text = mWrapper?.content ?: ""
    }

    override fun getImplLayoutId() = R.layout.main_login_contact_sever_pop
    override fun getMaxWidth() = (mScreenWidth * 0.6f).toInt()
    override fun getPopupWidth() = (mScreenWidth * 0.6f).toInt()
    override fun onClick(v: View?) {
        // Only the onDismiss view registers this listener, and the id check keeps other clicks
        // from closing the popup.
        if (v?.id == R.id.onDismiss) {
            dismiss()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }
}
