// Stand-in for SmartTable (com.bin.david.form.data.column.Column): one column of the table, its title, the
// data of each row and the format that turns a row's data into the text shown.
package com.bin.david.form.data.column;

import com.bin.david.form.data.format.IFormat;

import java.util.List;

public class Column<T> {
    private String columnName;
    private List<T> datas;
    private IFormat<T> format;

    public Column(String columnName, List<T> datas) {
        this.columnName = columnName;
        this.datas = datas;
    }

    public String getColumnName() {
        return columnName;
    }

    public List<T> getDatas() {
        return datas;
    }

    public void setFormat(IFormat<T> format) {
        this.format = format;
    }

    /** The text shown in this column at the given row. */
    public String format(int position) {
        T t = datas.get(position);
        if (format != null) {
            return format.format(t);
        }
        return t == null ? "" : t.toString();
    }
}
