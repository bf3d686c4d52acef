package app.com.kk_patient.util;

import android.graphics.Paint;

/**
 * Text with x/y offsets and an alignment for the form library.
 */
public class TextLabel implements com.bin.david.form.data.form.IForm {
    private String text;
    private int offsetX;
    private int offsetY;
    private Paint.Align align;

    /**
     * Shared instance with empty text, so it should not be changed.
     */
    public static TextLabel EMPTY = new TextLabel("");

    public TextLabel(String text) {
        this.text = text;
    }

    public TextLabel(String text, int offsetX, int offsetY) {
        this.text = text;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public TextLabel(String text, int offsetX, int offsetY, Paint.Align align) {
        this.text = text;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.align = align;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getSpanWidthSize() {
        return offsetX;
    }

    @Override
    public int getSpanHeightSize() {
        return offsetY;
    }


    @Override
    public Paint.Align getAlign() {
        // Alignment falls back to CENTER when none was passed in.
        return align != null ? align : Paint.Align.CENTER;
    }
}
