/*
 * Base for the app's dialogs; it removes the title and makes the window background transparent, so
 * the subclass layout draws everything.
 */
package app.com.kk_patient.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * 弹窗基类：无标题、透明背景，内容完全由子类的布局决定
 */
public class BaseDialog extends Dialog {

    protected Context context;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
        // This must run before any content view is set, which subclasses do after this
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
