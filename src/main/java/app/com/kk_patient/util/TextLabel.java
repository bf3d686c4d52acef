/*
 * Holds a string, column and row span counts, and an optional alignment, which the form library
 * reads through its cell interface.
 */
package app.com.kk_patient.util;

import android.graphics.Paint;

/**
 * Text with column/row spans and an alignment for the form library.
 */
public class TextLabel implements com.bin.david.form.data.form.IForm {
    private String text;
    private int spanWidth;
    private int spanHeight;
    private Paint.Align align;

    /**
     * Shared label with empty text, zero spans and no alignment.
     */
    public static TextLabel EMPTY = new TextLabel("");

    /**
     * Spans stay 0 and alignment null, which getAlign turns into CENTER.
     */
    public TextLabel(String text) {
        this.text = text;
    }

    public TextLabel(String text, int spanWidth, int spanHeight) {
        this.text = text;
        this.spanWidth = spanWidth;
        this.spanHeight = spanHeight;
    }

    public TextLabel(String text, int spanWidth, int spanHeight, Paint.Align align) {
        this.text = text;
        this.spanWidth = spanWidth;
        this.spanHeight = spanHeight;
        this.align = align;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getSpanWidthSize() {
        return spanWidth;
    }

    @Override
    public int getSpanHeightSize() {
        return spanHeight;
    }


    /**
     * A null alignment falls back to CENTER, so only the four-argument constructor can choose
     * another.
     */
    @Override
    public Paint.Align getAlign() {
        return align != null ? align : Paint.Align.CENTER;
    }
}
