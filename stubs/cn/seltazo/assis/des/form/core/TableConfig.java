// Stand-in for SmartTable's TableConfig (des.form): the look of one SmartTable: the shared paint
// that formats measure and draw with, the content and column-title font styles, the grid format,
// and whether the title row stays fixed at the top while the rows scroll (isFixedXSequence).
// Grid colour/width and cell padding are fixed here.
package cn.seltazo.assis.des.form.core;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import cn.seltazo.assis.des.form.data.format.grid.BaseGridFormat;
import cn.seltazo.assis.des.form.data.style.FontStyle;

public class TableConfig {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final FontStyle contentStyle;
    private final FontStyle columnTitleStyle;
    private BaseGridFormat tableGridFormat = new BaseGridFormat();
    private boolean fixedXSequence;
    final int gridColor = 0xFFE0E0E0;
    final int gridWidth;
    final int horizontalPadding;
    final int verticalPadding;

    public TableConfig(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        contentStyle = new FontStyle(px(TypedValue.COMPLEX_UNIT_SP, 13, dm), 0xFF333333);
        columnTitleStyle = new FontStyle(px(TypedValue.COMPLEX_UNIT_SP, 13, dm), 0xFF666666);
        gridWidth = Math.max(1, px(TypedValue.COMPLEX_UNIT_DIP, 0.5f, dm));
        horizontalPadding = px(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
        verticalPadding = px(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
    }

    private static int px(int unit, float value, DisplayMetrics dm) {
        return Math.round(TypedValue.applyDimension(unit, value, dm));
    }

    /** The paint every format measures and draws text with. */
    public Paint getPaint() {
        return paint;
    }

    /** Style of the cells; change it through its setters. */
    public FontStyle getContentStyle() {
        return contentStyle;
    }

    /** Style of the title row; change it through its setters. */
    public FontStyle getColumnTitleStyle() {
        return columnTitleStyle;
    }

    public BaseGridFormat getTableGridFormat() {
        return tableGridFormat;
    }

    public void setTableGridFormat(BaseGridFormat tableGridFormat) {
        this.tableGridFormat = tableGridFormat == null ? new BaseGridFormat() : tableGridFormat;
    }

    /** True keeps the title row at the top while the rows scroll under it. */
    public boolean isFixedXSequence() {
        return fixedXSequence;
    }

    public void setFixedXSequence(boolean fixedXSequence) {
        this.fixedXSequence = fixedXSequence;
    }
}
