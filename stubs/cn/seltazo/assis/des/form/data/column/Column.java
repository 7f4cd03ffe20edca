// Stand-in for SmartTable's Column (des.form): one column of the table, made by SmartTable from a
// field of the row class. Holds the field's value in each row (formatData), its id and title,
// the text alignment (null: the content style's) and the draw format of its cells.
package cn.seltazo.assis.des.form.data.column;

import android.graphics.Paint;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.seltazo.assis.des.form.data.format.draw.TextDrawFormat;

public class Column<T> {
    private final int id;
    private final Field field;
    private String columnName;
    private Paint.Align textAlign;
    private TextDrawFormat<T> drawFormat = new TextDrawFormat<>();
    private final List<T> datas = new ArrayList<>();

    /** A column showing this field of each row. */
    public Column(int id, String columnName, Field field) {
        this.id = id;
        this.columnName = columnName;
        this.field = field;
        if (field != null) {
            field.setAccessible(true);
        }
    }

    public int getId() {
        return id;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public Paint.Align getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(Paint.Align textAlign) {
        this.textAlign = textAlign;
    }

    public TextDrawFormat<T> getDrawFormat() {
        return drawFormat;
    }

    /**
     * The format that measures and draws this column's cells (null: plain text). Any format is
     * taken, so it can be set through a Column<*> (its type argument must fit the column's values).
     */
    @SuppressWarnings("unchecked")
    public void setDrawFormat(TextDrawFormat<?> drawFormat) {
        this.drawFormat = drawFormat == null ? new TextDrawFormat<>() : (TextDrawFormat<T>) drawFormat;
    }

    /** This column's value in row position. */
    public T formatData(int position) {
        return position >= 0 && position < datas.size() ? datas.get(position) : null;
    }

    /** Reads this column's field from every row. */
    @SuppressWarnings("unchecked")
    public void fillData(List<?> rows) {
        datas.clear();
        for (Object row : rows) {
            try {
                datas.add(row == null || field == null ? null : (T) field.get(row));
            } catch (IllegalAccessException e) {
                datas.add(null);
            }
        }
    }
}
