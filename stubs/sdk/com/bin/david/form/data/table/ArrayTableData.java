// Stand-in for SmartTable (com.bin.david.form.data.table.ArrayTableData): a table built from an array,
// with one format for every column.
package com.bin.david.form.data.table;

import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.IFormat;

import java.util.List;

public class ArrayTableData<T> extends TableData<T> {
    private T[][] data;

    protected ArrayTableData(String tableName, List<Column<T>> columns, T[][] data) {
        super(tableName, columns);
        this.data = data;
    }

    public void setFormat(IFormat<T> format) {
        for (Column<T> column : getColumns()) {
            column.setFormat(format);
        }
    }

    /** The arrays the table was made from. */
    public T[][] getData() {
        return data;
    }
}
