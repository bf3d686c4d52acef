// Stand-in for SmartTable (com.bin.david.form.data.format.IFormat): the text a cell shows for its data.
package com.bin.david.form.data.format;

public interface IFormat<T> {
    String format(T t);
}
