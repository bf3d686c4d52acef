/*
 * Draws its text itself, justified, instead of calling the superclass onDraw. It keeps the line
 * breaks of the TextView's own Layout but paints each line by hand. onDraw walks the lines and
 * passes every wrapped line except the last to drawIndentedLine, which stretches it across the
 * view width. Other lines are drawn left-aligned, and isWrapped and hasIndent decide which
 * treatment a line gets.
 */
package app.com.kk_patient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 *
 * Classname         NewTextView
 * Description       两端对齐绘制文字的TextView
 */

public class NewTextView extends AppCompatTextView {
    /**
     * Measured width that onDraw stores for drawIndentedLine to spread the characters over.
     */
    private int viewWidth;
    /**
     * Baseline of the line being drawn, shared by onDraw and drawIndentedLine; it starts at the
     * text size and grows by one line height per line.
     */
    private int lineY;

    public NewTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(this.getCurrentTextColor());
        paint.drawableState = this.getDrawableState();

        viewWidth = getMeasuredWidth();
        String text = getText().toString();

        lineY = 0;
        lineY += getTextSize();

        Layout layout = getLayout();
        // Before the first layout pass there are no line breaks, so nothing is drawn.
        if(layout == null){
            return;
        }

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Line height from the font metrics, scaled like the Layout's spacing. For example, ascent
        // -28 and descent 7 give 35, and a multiplier of 1.2 with no extra gives 42.
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        textHeight = (int) (textHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());

        for(int i = 0; i < layout.getLineCount(); i++){
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            float width = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
            String lineString = text.substring(lineStart, lineEnd);
            // A line that ends in a newline, and the final line, keep their natural spacing.
            if(isWrapped(lineString) && (i < layout.getLineCount() - 1)){
                drawIndentedLine(canvas, lineStart, lineString, width);
            }else{
                canvas.drawText(lineString, 0, lineY, paint);
            }

            lineY += textHeight;
        }

    }

    /**
     * A leading pair of ASCII spaces, then a pair of full-width spaces, are drawn unstretched. The
     * remaining characters are drawn one at a time, with d added after each. width is the natural
     * width of the whole line, so together the gaps fill viewWidth minus that width.
     */
    private void drawIndentedLine(Canvas canvas, int lineStart, String text, float width){
        float x = 0;
        boolean isHasIndent = hasIndent(lineStart, text);
        if(isHasIndent){
            String indent = "  ";
            canvas.drawText(indent, x, lineY, getPaint());
            x += StaticLayout.getDesiredWidth(indent, getPaint());
            text = text.substring(2);
        }
        int textLength = 0;
        int start = 0;

        textLength = text.length() - 1;

        // The full-width pair is drawn as one unit, so two fewer characters are stretched and the
        // gap count drops to length minus 3.
        if(text.length() > 2
                && text.charAt(0) == '　'
                && text.charAt(1) == '　'){
            String firstWord = text.substring(0, 2);
            float firstWordWidth = StaticLayout.getDesiredWidth(firstWord, getPaint());
            canvas.drawText(firstWord, x, lineY, getPaint());
            x += firstWordWidth;
            start = 2;
            textLength = text.length() - 3;
        }
        // There are one fewer gaps than stretched characters. For example, with width 300, viewWidth 320 and
        // 11 characters, each of the 10 gaps gets 2px.
        float d = (viewWidth - width) / textLength;
        for(int j = start; j < text.length(); j++){
            String word = String.valueOf(text.charAt(j));
            float wordWidth = StaticLayout.getDesiredWidth(word, getPaint());
            canvas.drawText(word, x, lineY, getPaint());

            x += wordWidth + d;
        }

    }

    /**
     * True only for a line longer than three characters that starts with two ASCII spaces.
     */
    private boolean hasIndent(int start, String lineString){
        boolean isHasIndent = false;

        if(lineString.length() > 3
                && lineString.charAt(0) == ' '
                && lineString.charAt(1) == ' '){
            isHasIndent = true;
        }
        return isHasIndent;
    }

    /**
     * False for null, empty or newline-ended text; any other line counts as wrapped by the layout.
     */
    private boolean isWrapped(String text){
        boolean isWrapped = true;
        if(text == null || text.length() == 0){
            isWrapped = false;
        }else if(text.charAt(text.length() - 1) == '\n'){
            isWrapped = false;
        }
        return isWrapped;
    }
}
