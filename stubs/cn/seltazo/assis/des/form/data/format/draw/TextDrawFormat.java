// Stand-in for SmartTable's TextDrawFormat (des.form): measures and draws a cell as text (one line
// per '\n'), in the table's content style and the column's alignment. Subclasses override
// measureWidth/draw to draw a column their own way.
package cn.seltazo.assis.des.form.data.format.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.seltazo.assis.des.form.core.TableConfig;
import cn.seltazo.assis.des.form.data.CellInfo;
import cn.seltazo.assis.des.form.data.column.Column;
import cn.seltazo.assis.des.form.utils.DrawUtils;

public class TextDrawFormat<T> {

    /** Width of the cell's text in row position (padding not included). */
    public int measureWidth(Column<T> column, int position, TableConfig config) {
        if (column == null || config == null) {
            return 0;
        }
        Paint paint = config.getPaint();
        config.getContentStyle().fillPaint(paint);
        return DrawUtils.getMultiTextWidth(paint, getSplitString(toText(column.formatData(position))));
    }

    /** Height of the cell's text in row position (padding not included). */
    public int measureHeight(Column<T> column, int position, TableConfig config) {
        if (column == null || config == null) {
            return 0;
        }
        Paint paint = config.getPaint();
        config.getContentStyle().fillPaint(paint);
        return DrawUtils.getMultiTextHeight(paint, getSplitString(toText(column.formatData(position))));
    }

    /** Draws the cell's text inside rect (the cell less its padding). */
    public void draw(Canvas c, Rect rect, CellInfo<T> cellInfo, TableConfig config) {
        if (config == null || cellInfo == null) {
            return;
        }
        Paint paint = config.getPaint();
        setTextPaint(config, cellInfo, paint);
        drawText(c, cellInfo.value, rect, paint);
    }

    /** Content style onto the paint, then the column's alignment when it has one. */
    public void setTextPaint(TableConfig config, CellInfo<T> cellInfo, Paint paint) {
        if (config == null || paint == null) {
            return;
        }
        config.getContentStyle().fillPaint(paint);
        if (cellInfo != null && cellInfo.column != null && cellInfo.column.getTextAlign() != null) {
            paint.setTextAlign(cellInfo.column.getTextAlign());
        }
    }

    public void drawText(Canvas c, String value, Rect rect, Paint paint) {
        DrawUtils.drawMultiText(c, paint, rect, getSplitString(value));
    }

    /** The lines of a cell text; none for null. */
    public String[] getSplitString(String val) {
        return val == null ? new String[0] : val.split("\n");
    }

    protected String toText(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
