/*
 * A centred 160 by 160 dp overlay that shows a hint, an icon and a seconds counter. onCreate sizes
 * and styles the window, inflates the layout and binds the three views, so setSeconds,
 * setVolumeLevel and setState work only after the dialog has been shown. setState picks one of
 * three looks by number and records it in state. setSeconds reads state to keep the counter hidden
 * in any state other than 0.
 */
package app.com.kk_patient.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.kk_patient.R;
import app.com.kk_patient.util.DensityUtil;

public class RecorderDialog extends BaseDialog {
    private int state;
    private TextView hintText;
    private TextView timeText;
    private ImageView icon;

    public RecorderDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // dp2px converts the 160 dp size into pixels for this screen's density.
        lp.height = DensityUtil.dp2px(context, 160);
        lp.width = DensityUtil.dp2px(context, 160);
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.style.ConfirmDialogAnimstyle);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_recorder,null);
        icon = (ImageView) view.findViewById(R.id.dialog_recorder_image);
        hintText = (TextView) view.findViewById(R.id.dialog_recorder_text);
        timeText = (TextView) view.findViewById(R.id.dialog_recorder_time);

        setContentView(view);


    }

    /**
     * A positive count is shown as the number followed by a double quote, e.g. 12 gives 12"; zero
     * or less hides and clears the counter. The final check hides it again whenever state is not
     * 0, whatever the count.
     */
    public void setSeconds(int seconds) {
        if (seconds > 0) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(seconds + "\"");
        }
        else {
            timeText.setVisibility(View.GONE);
            timeText.setText("");
        }
        if (state != 0) {
            timeText.setVisibility(View.GONE);
        }
    }

    /**
     * The value becomes the icon drawable's level, so its visible effect depends on which drawable
     * setState last set.
     */
    public void setVolumeLevel(int value) {
        icon.setImageLevel(value);
    }

    /**
     * 0, 1 and 2 each select a look; any other value changes nothing and leaves state as it was.
     */
    public void setState(int newState) {
        switch (newState) {
            case 0:
                showSlideToCancel();
                break;
            case 1:
                showShortRecording();
                break;
            case 2:
                showReleaseToCancel();
                break;
            default:
                break;
        }
    }

    private void showSlideToCancel() {
        state = 0;
        hintText.setText(context.getResources().getString(R.string.slide_and_cancel));
        hintText.setBackgroundColor(Color.TRANSPARENT);
        icon.setImageResource(R.drawable.recorder_image_list);
        timeText.setVisibility(View.VISIBLE);
    }

    private void showShortRecording() {
        state = 1;
        hintText.setText(context.getResources().getString(R.string.short_recording));
        hintText.setBackgroundColor(Color.TRANSPARENT);
        icon.setImageResource(R.mipmap.icon_voice_caution);
        timeText.setVisibility(View.GONE);
    }

    private void showReleaseToCancel() {
        state = 2;
        hintText.setText(context.getResources().getString(R.string.raise_finger_and_cancel));
        // Only this look gives the hint a dark red background; the other two reset it to
        // transparent.
        hintText.setBackgroundResource(R.color.red_dark);
        icon.setImageResource(R.mipmap.icon_voice_cancel);
        timeText.setVisibility(View.GONE);
    }
}
