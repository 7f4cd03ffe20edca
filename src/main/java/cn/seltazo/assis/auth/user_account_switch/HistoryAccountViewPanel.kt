/*
 * Shows saved AuthUser accounts in a ListView whose rows display the user name and a delete
 * button. The subclass supplies the accounts through onAccountList when initView runs. A row tap
 * reports its position through onAction, and a delete tap removes the row from the adapter and
 * then reports the position through onItemDeleteAction.
 */
package cn.seltazo.assis.auth.user_account_switch

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView

import cn.seltazo.assis.R
import cn.seltazo.assis.basic.data_clzz.AuthUser
import cn.seltazo.assis.basic.widgets.abs_view_panel.AbsViewPanel

abstract class HistoryAccountViewPanel(
    context: Context,
    mParentView: ViewGroup
) : AbsViewPanel(context, mParentView), AdapterView.OnItemClickListener {
    private var mListView: ListView? = null
    private var mArrayAdapter: ArrayAdapter<AuthUser>? = null
    var onAction: ((Int) -> Unit)? = null
    var onItemDeleteAction: ((Int) -> Unit)? = null
    /**
     * Backing list handed to the ArrayAdapter, so adapter removals also shrink this list.
     */
    private val mLs: MutableList<AuthUser> = mutableListOf()
    /**
     * Used as layout width and height; -1 equals MATCH_PARENT, so the panel fills its parent
     * unless these are set before layoutParams is read.
     */
    var mViewWidth = -1
    var mViewHeight = -1

    override fun initView() {
        mContentView?.let {
            mListView = it.findViewById(R.id.mListView)
        }

        mLs.addAll(onAccountList())

        mArrayAdapter = object : ArrayAdapter<AuthUser>(
            mContext, R.layout.main_july_login_option_item, R.id.login_oi_tv, mLs
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                // Sets the text to the user field, with null shown as empty.
                view.findViewById<TextView>(R.id.login_oi_tv).text = mLs[position].user ?: ""

                view.findViewById<View>(R.id.img_login_delete).setOnClickListener {
                    onDelete(position)
                }

                return view
            }
        }
        mListView?.adapter = mArrayAdapter
        mListView?.onItemClickListener = this
    }

    private fun onDelete(position: Int) {
        mArrayAdapter?.let {
            it.remove(it.getItem(position))
        }
        // The callback receives the position the row had before removal.
        onItemDeleteAction?.invoke(position)
    }

    override fun getLayoutId(): Int {
        return R.layout.main_july_history_account_view_holder
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = mViewWidth
            height = mViewHeight
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
        onAction?.invoke(position)
    }

    abstract fun onAccountList(): List<AuthUser>
}
