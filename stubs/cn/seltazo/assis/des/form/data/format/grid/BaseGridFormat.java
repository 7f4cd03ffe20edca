// Stand-in for SmartTable's BaseGridFormat (des.form): draws the grid lines of the table. Each
// content cell gets a line along its bottom (isShowHorizontalLine) and its right edge
// (isShowVerticalLine); the title row a line along its bottom and between titles. The paint comes
// in set to the table's grid colour and width, style STROKE.
package cn.seltazo.assis.des.form.data.format.grid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.seltazo.assis.des.form.data.CellInfo;

public class BaseGridFormat {

    public void drawContentGrid(Canvas canvas, int col, int row, Rect rect, CellInfo cellInfo, Paint paint) {
        if (canvas == null || rect == null || paint == null) {
            return;
        }
        if (isShowHorizontalLine(col, row, cellInfo)) {
            canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
        }
        if (isShowVerticalLine(col, row, cellInfo)) {
            canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paint);
        }
    }

    public boolean isShowHorizontalLine(int col, int row, CellInfo cellInfo) {
        return true;
    }

    public boolean isShowVerticalLine(int col, int row, CellInfo cellInfo) {
        return true;
    }

    public void drawColumnTitleGrid(Canvas canvas, Rect rect, int col, Paint paint) {
        if (canvas == null || rect == null || paint == null) {
            return;
        }
        canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
        canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paint);
    }
}
