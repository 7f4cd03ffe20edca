// Stand-in for SmartTable's CellInfo (des.form): what a draw or grid format is told about the cell
// being drawn: the column's value in that row (data), its text (value), the column and the
// column/row indexes.
package cn.seltazo.assis.des.form.data;

import cn.seltazo.assis.des.form.data.column.Column;

public class CellInfo<T> {
    /** The column's value in this row. */
    public T data;
    /** data as text ("" for null). */
    public String value;
    public int row;
    public int col;
    public Column<T> column;

    public void set(Column<T> column, T data, String value, int col, int row) {
        this.column = column;
        this.data = data;
        this.value = value;
        this.col = col;
        this.row = row;
    }
}
