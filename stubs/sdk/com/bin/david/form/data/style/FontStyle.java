// Stand-in for SmartTable (com.bin.david.form.data.style.FontStyle): text size and colour of cells.
package com.bin.david.form.data.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

public class FontStyle {
    private int textSize;
    private int textColor = Color.parseColor("#636363");

    public FontStyle setTextSpSize(Context context, int sp) {
        textSize = (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
        return this;
    }

    public int getTextSize() {
        return textSize;
    }

    public void fillPaint(Paint paint) {
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);
    }
}
