/*
 * Shows a list of strings in a small dialog and reports which row was tapped. Builder.build
 * creates the dialog, stores the items, inflates the layout as its content and calls bindViews,
 * which finds the ListView and attaches an adapter. onCreate later sizes and places the window and
 * calls setListeners, which needs that ListView, so the dialog must come from the Builder. A row
 * tap passes its position to the listener, if one is set, and then dismisses.
 */
package app.com.kk_patient.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import app.com.kk_patient.R;
import app.com.kk_patient.adapter.MiniDialogAdapter;
import app.com.kk_patient.util.DensityUtil;

import java.util.List;

public class MiniListDialog extends BaseDialog {
    private boolean hasPosition = false;
    private int positionX, positionY;
    private ListView listView;
    private MiniDialogAdapter adapter;
    private List<String> items;
    private OnItemSelectListener listener;

    public MiniListDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A third of the screen width, e.g. 1080 px gives 360 px; the cast requires the dialog's
        // context to be an Activity.
        lp.width = DensityUtil.getScreenWidth((Activity) context) / 3;
        // With a position set, LEFT|TOP gravity makes x and y offsets from the screen's top-left
        // corner; otherwise the window is centred.
        if (hasPosition) {
            window.setGravity(Gravity.LEFT | Gravity.TOP);
            lp.x = positionX;
            lp.y = positionY;
        }
        else {
            window.setGravity(Gravity.CENTER);
        }
        window.setAttributes(lp);

        setListeners();
        setCanceledOnTouchOutside(true);
    }

    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.mini_dialog_list);
        // With null items no adapter is attached, so the list stays empty.
        if (items != null) {
            adapter = new MiniDialogAdapter(context, items);
            listView.setAdapter(adapter);
        }
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemSelected(position);
                }
                dismiss();
            }
        });
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The window is placed only in onCreate, so this takes effect only if called before the dialog
     * is first shown.
     */
    public void setPosition(int x, int y) {
        hasPosition = true;
        positionX = x;
        positionY = y;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public static class Builder {

        private Context context;

        private MiniListDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public MiniListDialog build(List<String> items) {
            dialog = new MiniListDialog(context);
            dialog.setItems(items);

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_list_mini, null);
            dialog.setContentView(view);

            dialog.bindViews(view);

            return dialog;
        }

    }

    public interface OnItemSelectListener {
        void onItemSelected(int pos);
    }
}
