package cn.seltazo.assis.basic.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import cn.seltazo.assis.des.form.core.SmartTable
import cn.seltazo.assis.des.form.data.column.Column

/**
 * A frame holding one des.form SmartTable<T> (filling it) for a list of rows of T.
 *
 * - setTableInitExtra: runs once on the table right away (config, grid format...).
 * - setColumnsHandler: called with every column and its index each time rows are set or added,
 *   after the table made its columns from the row class, so titles and draw formats can be set.
 * - upTableData replaces the rows; addTableData appends them (isFoot) or puts them first.
 * - setSelected(true) marks the frame as having nothing to show (empty, error): the table is
 *   hidden; setSelected(false) shows it again.
 * - setViewSizeChange: told the frame's new width and height whenever its size changes.
 */
class SmartTableFrame<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val mTable: SmartTable<T> = SmartTable(context)
    private var mColumnsHandler: ((Column<*>?, Int) -> Unit)? = null
    private var mViewSizeChange: ((Int, Int) -> Unit)? = null

    init {
        addView(mTable, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setColumnsHandler(handler: ((Column<*>?, Int) -> Unit)?) {
        mColumnsHandler = handler
        handleColumns()
    }

    fun setViewSizeChange(change: ((Int, Int) -> Unit)?) {
        mViewSizeChange = change
    }

    fun setTableInitExtra(extra: ((SmartTable<T>) -> Unit)?) {
        extra?.invoke(mTable)
        mTable.notifyDataChanged()
    }

    fun upTableData(list: ArrayList<T>?) {
        mTable.setData(list ?: ArrayList())
        handleColumns()
    }

    fun addTableData(list: ArrayList<T>?, isFoot: Boolean) {
        mTable.addData(list ?: ArrayList(), isFoot)
        handleColumns()
    }

    private fun handleColumns() {
        val handler = mColumnsHandler ?: return
        val columns = mTable.columns
        if (columns.isEmpty()) return
        columns.forEachIndexed { index, column -> handler(column, index) }
        mTable.notifyDataChanged()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        mTable.visibility = if (selected) View.INVISIBLE else View.VISIBLE
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mViewSizeChange?.invoke(w, h)
    }
}
