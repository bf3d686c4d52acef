/*
 * Shows a list of folders in a dialog whose window is full width and as tall as its rows. anchorTo
 * moves the window so its top edge sits at the bottom of a given view. Row clicks go straight to a
 * listener set by the caller. The ListView is built in code and made the content view, so the
 * adapter and the click listener both act on that one ListView.
 */
package app.com.kk_patient.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import app.com.kk_patient.adapter.DirAdapter;
import app.com.kk_patient.bean.DirData;

import java.util.List;

/**
 * 文件夹列表弹窗（名称和图片数），可以贴在某个 View 的下方显示。
 * 选中后是否关闭由调用方决定。
 */
public class DirectoryDialog extends BaseDialog {
    private ListView listView;

    public DirectoryDialog(Context context, List<DirData> dirs) {
        super(context);
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setDivider(new ColorDrawable(Color.parseColor("#E5E5E5")));
        listView.setDividerHeight(1);
        listView.setAdapter(new DirAdapter(context, dirs));
        setContentView(listView);
        // Full width, with a height that follows the list rows instead of a fixed dialog size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 显示在 anchor 的正下方，与屏幕同宽
     */
    public void anchorTo(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect frame = new Rect();
        anchor.getWindowVisibleDisplayFrame(frame);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP;
        // The anchor's bottom edge in screen coordinates becomes an offset from frame.top, the top
        // of the visible area the window is placed in; e.g. anchor at screen y 300, height 100,
        // frame.top 60 gives lp.y = 340.
        lp.y = location[1] + anchor.getHeight() - frame.top;
        window.setAttributes(lp);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
