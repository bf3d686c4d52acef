/*
 * Single shared helper that turns taps on an emotion grid into edits of one EditText. getInstance
 * replaces the static context on every call, so spans use the latest caller's context. setEditText
 * must be called before any click arrives. Each listener carries a type that is passed on to
 * SpanUtils when the text is rebuilt.
 */
package app.com.kk_patient.util;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;

import app.com.kk_patient.adapter.EmotionGridAdapter;

public class EmojiGridController {
    private static Context context;
    private EditText editText;

    private static EmojiGridController instance;

    public static EmojiGridController getInstance(Context ctx) {
        context = ctx;
        if (instance == null) {
            synchronized (EmojiGridController.class) {
                if (instance == null) {
                    instance = new EmojiGridController();
                }
            }
        }
        return instance;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public AdapterView.OnItemClickListener createItemClickListener(final int type) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                // Clicks from grids with any other adapter are ignored.
                if (adapter instanceof EmotionGridAdapter) {
                    EmotionGridAdapter emotionAdapter = (EmotionGridAdapter) adapter;
                    // The last cell acts as backspace, sending a delete key-down to the field.
                    if (position == emotionAdapter.getCount() - 1) {
                        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    } else {
                        String emotion = emotionAdapter.getItem(position);
                        // The emotion text is inserted at the cursor, then the whole text is
                        // rebuilt as spans. Example: "ab" with the cursor at 1 and a
                        // three-character emotion gives the emotion between a and b, with the
                        // cursor moved to 1 + 3 = 4.
                        int cusPos = editText.getSelectionStart();
                        StringBuilder orgin = new StringBuilder(editText.getText().toString());
                        orgin.insert(cusPos, emotion);
                        editText.setText(SpanUtils.buildEmotionSpan(type, context, editText, orgin.toString()));
                        editText.setSelection(cusPos + emotion.length());
                    }
                }
            }
        };
    }
}
