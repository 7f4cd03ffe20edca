/*
 * Sina-style pull-down header that supplies this app's layout through getLayout and its own prompt
 * strings.
 */
package cn.seltazo.assis.apresent.sub_page.charge.view

import android.content.Context
import android.util.AttributeSet

import cn.seltazo.assis.R
import cn.seltazo.assis.des.refresh.header.SinaRefreshView

class SevenPlaySinaRefreshView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SinaRefreshView(context, attrs, defStyleAttr) {

    /**
     * Runs after the superclass constructor, so these strings replace any the base class set
     * during construction.
     */
    init {
        pullDownStr = context.getString(R.string.july_pull_down_str)
        releaseRefreshStr = context.getString(R.string.july_release_refresh_str)
        refreshingStr = context.getString(R.string.july_refreshing_str)
    }

    override fun getLayout(): Int {
        return R.layout.main_july_sina_refresh_view
    }
}
