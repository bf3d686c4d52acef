/*
 * Custom view that takes up to six digits from the soft keyboard or hardware keys, keeps them in
 * one StringBuilder and draws six square boxes with the digits inside. A tap focuses the view and
 * asks the input method to show. onCheckIsTextEditor and onCreateInputConnection make the view a
 * number-type text target, and the connection feeds committed text and deletions into the same
 * input and delete methods that onKeyDown uses. input rejects anything past six characters and
 * calls the listener when the sixth digit lands.
 */
package app.com.kk_patient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import app.com.kk_patient.util.DensityUtil;

/**
 * 短信验证码输入框：6 个格子，点击弹出数字键盘，输满 6 位时回调 OnCodeFinishListener
 */
public class VerificationCodeView extends View {

    private static final int CODE_LENGTH = 6;

    /**
     * Digits typed so far, 0 to 6 of them; its length also picks which box is highlighted.
     */
    private StringBuilder code = new StringBuilder();
    private OnCodeFinishListener listener;

    private Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int boxSize;
    private int boxGap;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxSize = DensityUtil.dip2px(context, 40);
        boxGap = DensityUtil.dip2px(context, 10);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(DensityUtil.dip2px(context, 1));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.dip2px(context, 20));
        // Needed so requestFocus in onTouchEvent succeeds and the input method can attach to this
        // view.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only on finger lift; returning true for every event, including ACTION_DOWN, keeps
        // the gesture coming to this view so ACTION_UP arrives.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
            }
            // Reports the tap as a click so any click listener and accessibility events fire as
            // for a normal click.
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Asks for a number keyboard and no full-screen extract editor, which the input method
        // could otherwise show in landscape.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        // The connection is not a full editor; the digits are held only in code, and the two
        // overrides route all edits there.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                // Every character goes through input, so non-digits are dropped and a long paste
                // fills only the free boxes; e.g. committing "1234567" into an empty view keeps
                // "123456".
                for (int i = 0; i < text.length(); i++) {
                    input(text.charAt(i));
                }
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Removes one digit per call, whatever lengths the input method asks for.
                delete();
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Key codes for 0 to 9 are consecutive, so the offset from KEYCODE_0 is the digit;
            // KEYCODE_5 gives '0' + 5 = '5'.
            input((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            delete();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 只接受数字；第 6 位输入后回调
     */
    private void input(char c) {
        if (c < '0' || c > '9' || code.length() >= CODE_LENGTH) {
            return;
        }
        code.append(c);
        invalidate();
        // Fires only on the step to six digits; further input is rejected at six, so another
        // callback needs a delete and a new digit first.
        if (code.length() == CODE_LENGTH && listener != null) {
            listener.onCodeFinish(code.toString());
        }
    }

    private void delete() {
        if (code.length() > 0) {
            code.deleteCharAt(code.length() - 1);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Natural size is six 40 dp boxes and five 10 dp gaps, i.e. 290 dp by 40 dp plus padding;
        // resolveSize lets the parent's constraints override it.
        int width = CODE_LENGTH * boxSize + (CODE_LENGTH - 1) * boxGap + getPaddingLeft() + getPaddingRight();
        int height = boxSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int total = CODE_LENGTH * boxSize + (CODE_LENGTH - 1) * boxGap;
        // Centres the row of boxes in the full width and height the layout gave the view.
        float left = (getWidth() - total) / 2f;
        float top = (getHeight() - boxSize) / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < CODE_LENGTH; i++) {
            float x = left + i * (boxSize + boxGap);
            // 下一个要输入的格子高亮
            boxPaint.setColor(i == code.length() ? Color.parseColor("#3F51B5") : Color.parseColor("#CCCCCC"));
            canvas.drawRect(x, top, x + boxSize, top + boxSize, boxPaint);
            if (i < code.length()) {
                // Same baseline shift as in the text avatar, so the digit is centred vertically in
                // its box.
                canvas.drawText(String.valueOf(code.charAt(i)), x + boxSize / 2f,
                        top + boxSize / 2f - (fm.ascent + fm.descent) / 2f, textPaint);
            }
        }
    }

    public interface OnCodeFinishListener {
        void onCodeFinish(String code);
    }
}
