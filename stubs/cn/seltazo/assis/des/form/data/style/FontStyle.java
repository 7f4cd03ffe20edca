// Stand-in for SmartTable's FontStyle (des.form): text size (px), colour and alignment that
// fillPaint copies onto the paint a cell or title is measured and drawn with.
package cn.seltazo.assis.des.form.data.style;

import android.graphics.Paint;

public class FontStyle {
    private int textSize;
    private int textColor;
    private Paint.Align align = Paint.Align.CENTER;

    public FontStyle(int textSize, int textColor) {
        this.textSize = textSize;
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public Paint.Align getAlign() {
        return align;
    }

    public void setAlign(Paint.Align align) {
        this.align = align;
    }

    public void fillPaint(Paint paint) {
        if (paint == null) {
            return;
        }
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(align);
    }
}
