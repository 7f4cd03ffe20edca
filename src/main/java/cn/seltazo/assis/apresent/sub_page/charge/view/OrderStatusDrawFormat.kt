/*
 * Formats the order-status column of a form table. The width pass measures the status text line by
 * line with the content style's paint. The draw pass styles the shared paint and then draws the
 * status text in the cell rect.
 */
package cn.seltazo.assis.apresent.sub_page.charge.view

import android.graphics.Canvas
import android.graphics.Rect

import cn.seltazo.assis.apresent.sub_page.charge.bean.StoreExChangeOrderStatus
import cn.seltazo.assis.des.form.core.TableConfig
import cn.seltazo.assis.des.form.data.CellInfo
import cn.seltazo.assis.des.form.data.column.Column
import cn.seltazo.assis.des.form.data.format.draw.TextDrawFormat
import cn.seltazo.assis.des.form.utils.DrawUtils

class OrderStatusDrawFormat : TextDrawFormat<StoreExChangeOrderStatus>() {
    override fun measureWidth(column: Column<StoreExChangeOrderStatus>?, position: Int, config: TableConfig?): Int {
        // Applies the content style to the shared paint before measuring, so the width comes from
        // that style's text settings.
        config?.contentStyle?.fillPaint(config.paint)
        return DrawUtils.getMultiTextWidth(
            config?.paint,
            getSplitString(column?.formatData(position)?.orderStatus)
        )
    }

    override fun draw(c: Canvas?, rect: Rect?, cellInfo: CellInfo<StoreExChangeOrderStatus>?, config: TableConfig?) {
        //初始化 paint
        setTextPaint(config, cellInfo, config?.paint)
        config?.paint?.apply {
            // Replaces the color chosen by setTextPaint with the row's own status color, falling
            // back to 0 when there is no data.
            color = cellInfo?.data?.orderStatusTextColor ?: 0

            //单元格的对齐方式
            if (cellInfo?.column?.textAlign != null) {
                textAlign = (cellInfo.column.textAlign)
            }

        }
        drawText(c, cellInfo?.data?.orderStatus, rect, config?.paint)
    }
}
