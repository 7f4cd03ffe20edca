// Stand-in for SmartTable's DrawUtils (des.form): measuring and drawing multi-line cell text.
package cn.seltazo.assis.des.form.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class DrawUtils {

    /** The width of the widest line. */
    public static int getMultiTextWidth(Paint paint, String[] values) {
        if (paint == null || values == null) {
            return 0;
        }
        float max = 0;
        for (String v : values) {
            if (v != null) {
                max = Math.max(max, paint.measureText(v));
            }
        }
        return (int) Math.ceil(max);
    }

    /** The height of one line of text drawn with this paint. */
    public static int getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /** The height of these lines (at least one line). */
    public static int getMultiTextHeight(Paint paint, String[] values) {
        if (paint == null) {
            return 0;
        }
        int lines = values == null ? 1 : Math.max(1, values.length);
        return getTextHeight(paint) * lines;
    }

    /**
     * Draws the lines as a block centred vertically in rect; horizontally at the left edge, the
     * centre or the right edge of rect according to the paint's text alignment.
     */
    public static void drawMultiText(Canvas c, Paint paint, Rect rect, String[] values) {
        if (c == null || paint == null || rect == null || values == null || values.length == 0) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float top = rect.centerY() - lineHeight * values.length / 2f;
        float x;
        Paint.Align align = paint.getTextAlign();
        if (align == Paint.Align.LEFT) {
            x = rect.left;
        } else if (align == Paint.Align.RIGHT) {
            x = rect.right;
        } else {
            x = rect.centerX();
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                c.drawText(values[i], x, top + lineHeight * i - fm.ascent, paint);
            }
        }
    }
}
