// Stand-in for SmartTable (com.bin.david.form.data.table.FormTableData): a form laid out on a grid
// spanSize units wide. Each row of forms is placed left to right into the grid cells still free,
// each form taking getSpanWidthSize() x getSpanHeightSize() cells; the cells a form covers stay null.
package com.bin.david.form.data.table;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.form.IForm;

import java.util.ArrayList;
import java.util.List;

public class FormTableData<T extends IForm> extends ArrayTableData<T> {

    private FormTableData(String tableName, List<Column<T>> columns, T[][] data) {
        super(tableName, columns, data);
    }

    public static <T extends IForm> FormTableData<T> create(SmartTable table, String tableName, int spanSize, T[][] data) {
        table.getConfig().setShowColumnTitle(false);
        List<List<T>> grid = new ArrayList<>();
        for (int c = 0; c < spanSize; c++) {
            grid.add(new ArrayList<T>());
        }
        List<boolean[]> taken = new ArrayList<>();
        for (int r = 0; r < data.length; r++) {
            int c = 0;
            for (T form : data[r]) {
                while (c < spanSize && taken(taken, r, c, spanSize)) {
                    c++;
                }
                if (c >= spanSize) {
                    break;
                }
                for (int j = 0; j < Math.max(1, form == null ? 1 : form.getSpanHeightSize()); j++) {
                    for (int i = 0; i < Math.max(1, form == null ? 1 : form.getSpanWidthSize()) && c + i < spanSize; i++) {
                        row(taken, r + j, spanSize)[c + i] = true;
                    }
                }
                put(grid, r, c, form);
                c += Math.max(1, form == null ? 1 : form.getSpanWidthSize());
            }
        }
        List<Column<T>> columns = new ArrayList<>();
        for (List<T> datas : grid) {
            while (datas.size() < taken.size()) {
                datas.add(null);
            }
            columns.add(new Column<T>("", datas));
        }
        return new FormTableData<T>(tableName, columns, data);
    }

    private static boolean taken(List<boolean[]> taken, int r, int c, int spanSize) {
        return row(taken, r, spanSize)[c];
    }

    private static boolean[] row(List<boolean[]> taken, int r, int spanSize) {
        while (taken.size() <= r) {
            taken.add(new boolean[spanSize]);
        }
        return taken.get(r);
    }

    private static <T> void put(List<List<T>> grid, int r, int c, T form) {
        List<T> column = grid.get(c);
        while (column.size() <= r) {
            column.add(null);
        }
        column.set(r, form);
    }
}
