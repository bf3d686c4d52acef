// Stand-in for SmartTable (com.bin.david.form.data.table.TableData): a table's name and columns.
package com.bin.david.form.data.table;

import com.bin.david.form.data.column.Column;

import java.util.List;

public class TableData<T> {
    private String tableName;
    private List<Column<T>> columns;

    public TableData(String tableName, List<Column<T>> columns) {
        this.tableName = tableName;
        this.columns = columns;
    }

    public String getTableName() {
        return tableName;
    }

    public List<Column<T>> getColumns() {
        return columns;
    }

    /** Number of data rows. */
    public int getLineSize() {
        return columns.isEmpty() ? 0 : columns.get(0).getDatas().size();
    }
}
