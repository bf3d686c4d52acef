// Stand-in for SmartTable (com.bin.david.form.data.CellInfo): the cell being drawn, handed to
// ICellBackgroundFormat.
package com.bin.david.form.data;

import com.bin.david.form.data.column.Column;

public class CellInfo<T> {
    public T data;
    public int row;
    public int col;
    public Column<T> column;
    public String value;

    public void set(Column<T> column, T t, String value, int col, int row) {
        this.column = column;
        this.data = t;
        this.value = value;
        this.col = col;
        this.row = row;
    }
}
