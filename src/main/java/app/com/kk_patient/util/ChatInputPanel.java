/*
 * Coordinates a chat composer's three input modes: typing with the soft keyboard, voice with a
 * hint view in place of the text field, and a bottom panel showing one of two fragments. The emoji
 * button picks chatFragment and the plus button picks emotionFragment. The constructor wires
 * listeners on the text field, buttons and message list, and sets the window to start with the
 * keyboard hidden and to resize for it. If no keyboard height is stored yet, it opens the keyboard
 * once to measure it. That stored height sizes the panel so it can take the keyboard's place.
 * Swaps between keyboard and panel are wrapped in lockPanelHeight and unlockPanelWeight, and a
 * PanelListener, if set, hears panel shows and hides.
 */
package app.com.kk_patient.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.com.kk_patient.R;

public class ChatInputPanel {
    private Activity activity;
    private Handler handler;
    private FragmentManager fragmentManager;
    private Fragment chatFragment;
    private Fragment emotionFragment;
    private View messageList;
    /**
     * True while the voice hint replaces the text field; cleared by a second voice tap and by the
     * emoji and plus buttons when they open the panel.
     */
    private boolean voiceMode = false;
    private InputMethodManager inputMethodManager;
    /**
     * Small preferences file holding the last non-zero measured keyboard height under
     * SoftKeyboardHeight.
     */
    private SharedPreferences prefs;

    private ImageButton voiceButton;
    private TextView voiceHintView;
    private EditText editText;

    private ImageButton emojiButton;

    private ImageButton plusButton;
    private ImageButton extraButton;

    /**
     * Panel sized to the keyboard height; whether it is shown drives most branches in the
     * listeners.
     */
    private View emotionPanel;
    /**
     * Container whose height is pinned, then freed again, while keyboard and panel swap.
     */
    private View panelContainer;
    private PanelListener panelListener;

    /**
     * Only stores the views and fragments, then wires listeners. Every argument is used without
     * null checks, and panelContainer's layout params are cast to LinearLayout params, so it must
     * sit in a LinearLayout.
     */
    public ChatInputPanel(Activity activity,
                          FragmentManager fragmentManager,
                          ImageButton voiceButton,
                          TextView voiceHintView,
                          EditText editText,
                          ImageButton emojiButton,
                          ImageButton plusButton,
                          ImageButton extraButton,
                          View emotionPanel,
                          View panelContainer,
                          View messageList, Fragment chatFragment, Fragment emotionFragment) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.voiceButton = voiceButton;
        this.voiceHintView = voiceHintView;
        this.editText = editText;
        this.emojiButton = emojiButton;
        this.plusButton = plusButton;
        this.extraButton = extraButton;
        this.emotionPanel = emotionPanel;
        this.panelContainer = panelContainer;
        this.messageList = messageList;
        this.chatFragment = chatFragment;
        this.emotionFragment = emotionFragment;

        bindListeners();
    }

    private void bindListeners() {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Acts only on the finger lift; returning false lets the field still take focus
                // and place the cursor.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Tapping the field while the panel is open swaps the panel for the keyboard,
                    // with the container height locked so the list doesn't jump.
                    if (emotionPanel.isShown()) {
                        lockPanelHeight();
                        hideEmotionPanel(true);
                        unlockPanelWeight();
                        emojiButton.setBackgroundResource(R.mipmap.icon_28_emoji);
                    }
                }
                return false;
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On focus loss the keyboard is closed, unless the panel is the one showing.
                if (!hasFocus) {
                    if (!emotionPanel.isShown()) {
                        hideKeyboard();
                    }
                }
            }
        });
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emojiButton.setBackgroundResource(R.mipmap.icon_28_emoji);
                if (!voiceMode) {
                    // Voice mode needs microphone permission. Without it only the request is made,
                    // with request code 1, and the mode stays unchanged, so another tap is needed
                    // after granting.
                    if (hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
                        editText.setVisibility(View.GONE);
                        voiceHintView.setVisibility(View.VISIBLE);
                        // The panel is hidden directly here, so PanelListener.onPanelHidden is not
                        // called on this path.
                        emotionPanel.setVisibility(View.GONE);
                        voiceButton.setBackgroundResource(R.mipmap.icon_28_keyboard);
                        voiceMode = true;
                    } else {
                        requestPermission(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                    }
                } else {
                    voiceHintView.setVisibility(View.GONE);
                    editText.setVisibility(View.VISIBLE);
                    voiceButton.setBackgroundResource(R.mipmap.icon_28_voice);
                    voiceMode = false;

                    // Leaving voice mode closes any open panel without reopening the keyboard,
                    // then showKeyboard(false) opens it without a later re-measure.
                    hideEmotionPanel(false);
                    showKeyboard(false);
                }
            }
        });
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A tap on the messages closes the panel if it is open, otherwise closes the
                // keyboard if it measures as open; returning false keeps the list's own touch
                // handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (emotionPanel.isShown()) {
                        hideEmotionPanel(false);
                    } else {
                        if (isKeyboardShown()) {
                            hideKeyboard();
                        }
                    }
                    emojiButton.setBackgroundResource(R.mipmap.icon_28_emoji);
                }
                return false;
            }
        });
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Panel open: if the plus button's fragment is showing, just switch to
                // chatFragment. If chatFragment is already showing, the tap swaps the panel back
                // for the keyboard.
                if (emotionPanel.isShown()) {
                    if (chatFragment.isHidden()) {
                        // Two separate transactions; commit only schedules them, so isHidden
                        // reflects the switch after the fragment manager runs them.
                        fragmentManager.beginTransaction().hide(emotionFragment).commit();
                        fragmentManager.beginTransaction().show(chatFragment).commit();
                    } else {
                        lockPanelHeight();
                        hideEmotionPanel(true);
                        unlockPanelWeight();
                        emojiButton.setBackgroundResource(R.mipmap.icon_28_emoji);
                    }
                } else {
                    // Panel closed: leave voice mode, focus the field, pick chatFragment, then
                    // open the panel at keyboard height.
                    voiceHintView.setVisibility(View.GONE);
                    editText.setVisibility(View.VISIBLE);
                    voiceButton.setBackgroundResource(R.mipmap.icon_28_voice);
                    voiceMode = false;

                    //切换fragment
                    editText.requestFocus();
                    fragmentManager.beginTransaction().hide(emotionFragment).commit();
                    fragmentManager.beginTransaction().show(chatFragment).commit();
                    // With the keyboard up, the container height is locked across the swap; with
                    // it down, the panel just appears.
                    if (isKeyboardShown()) {
                        lockPanelHeight();
                        showEmotionPanel();
                        unlockPanelWeight();
                    } else {
                        showEmotionPanel();
                    }
                    // The keyboard icon shows that the next tap returns to typing.
                    emojiButton.setBackgroundResource(R.mipmap.icon_28_keyboard);
                }
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the emoji button with the two fragments reversed; closing the panel
                // here leaves the emoji icon unchanged.
                if (emotionPanel.isShown()) {
                    // 与表情按钮相反：表情面板正显示时只切回“更多”fragment，面板保持打开
                    if (emotionFragment.isHidden()) {
                        fragmentManager.beginTransaction().hide(chatFragment).commit();
                        fragmentManager.beginTransaction().show(emotionFragment).commit();
                        emojiButton.setBackgroundResource(R.mipmap.icon_28_emoji);
                    } else {
                        lockPanelHeight();
                        hideEmotionPanel(true);
                        unlockPanelWeight();
                    }
                } else {
                    voiceHintView.setVisibility(View.GONE);
                    editText.setVisibility(View.VISIBLE);
                    voiceButton.setBackgroundResource(R.mipmap.icon_28_voice);
                    voiceMode = false;

                    editText.requestFocus();
                    fragmentManager.beginTransaction().hide(chatFragment).commit();
                    fragmentManager.beginTransaction().show(emotionFragment).commit();
                    if (isKeyboardShown()) {
                        lockPanelHeight();
                        showEmotionPanel();
                        unlockPanelWeight();
                    } else {
                        showEmotionPanel();
                    }
                }
            }
        });

        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        prefs = activity.getSharedPreferences("EmotionKeyboard", 0);

        // The keyboard starts hidden and the window resizes for it, so the visible frame read in
        // measureKeyboardHeight shrinks by the keyboard height.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        handler = new Handler();
        showKeyboardIfNeeded();
    }


    private void showKeyboardIfNeeded() {
        // Runs until a first non-zero height is stored; after that the key exists and the keyboard
        // is no longer opened at start.
        if (!prefs.contains("SoftKeyboardHeight")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard(true);
                }
            }, 200);
        }
    }

    /**
     * 锁定 PanelContainer 的高度，隐藏时保持高度不变
     */
    private void lockPanelHeight() {
        // Pins the container to its current pixel height with zero weight, so it stops following
        // the resized window during the swap. The params object is changed in place and takes
        // effect on the next layout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) panelContainer
                .getLayoutParams();
        params.height = panelContainer.getHeight();
        params.weight = 0.0F;
    }

    /**
     * 解除锁定，以便下次重新调整
     */
    private void unlockPanelWeight() {
        // After 200 ms weight returns to 1 so the container can fill the space again; the pinned
        // height stays in the params.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) panelContainer
                        .getLayoutParams();
                params.weight = 1.0F;
            }
        }, 200);
    }


    /**
     * 测量输入法高度，然后保存，并用作下次输入法的高度参考值
     */
    private int measureKeyboardHeight() {
        // The visible display frame is the part of the window not covered by system windows such
        // as the keyboard.
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);


        int height = rect.bottom - rect.top;
        int availableHeight = DensityUtil.getAvailableHeight(activity);
        int screenHeight = DensityUtil.getScreenHeight(activity);
        int realHeight;
        // Keyboard height is the full height minus the visible frame and the status bar. Screen
        // height is used when a navigation bar is reported, otherwise available height. Example:
        // full height 2000, visible 1200, status bar 60 gives 740.
        if (DensityUtil.hasNavigationBar(activity)) {
            realHeight = screenHeight - height - DensityUtil.getStatusBarHeight(activity);
        } else {
            realHeight = availableHeight - height - DensityUtil.getStatusBarHeight(activity);
        }
        if (realHeight < 0) {
            realHeight = 0;
        }
        // Negatives become 0 and only non-zero values are saved, so a closed keyboard never
        // overwrites a stored height.
        if (realHeight != 0) {
            prefs.edit().putInt("SoftKeyboardHeight", realHeight).apply();
        }
        // Diagnostic output only; DebugLog drops it unless its flag is on.
        DebugLog.log("height available", availableHeight + "");
        DebugLog.log("height view", height + "");
        DebugLog.log("height status", DensityUtil.getStatusBarHeight(activity) + "");
        DebugLog.log("height total", DensityUtil.getScreenHeight(activity) + "");
        DebugLog.log("height virtual", DensityUtil.getVirtualBarHeight(activity) + "");
        DebugLog.log("height virtual2", DensityUtil.getNavigationBarHeight(activity) + "");
        DebugLog.log("height virtual3", DensityUtil.getSystemNavigationBarHeight(activity) + "");
        DebugLog.log("height virtual3", DensityUtil.hasNavigationBar(activity) + "");
        return realHeight;
    }

    private int getSavedKeyboardHeight() {
        // Fallback returned before any height has been stored.
        return prefs.getInt("SoftKeyboardHeight", 654);
    }

    private boolean isKeyboardShown() {
        // Each check re-measures and, if the keyboard is up, saves its height as a side effect.
        return measureKeyboardHeight() > 0;
    }

    /**
     * requested=true also re-measures 200 ms later, after the keyboard has had time to appear,
     * refreshing the stored height.
     */
    private void showKeyboard(boolean requested) {
        editText.requestFocus();
        inputMethodManager.showSoftInput(editText, 0);
        if (requested) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    measureKeyboardHeight();
                }
            }, 200);
        }
    }

    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void showEmotionPanel() {
        // This first measure only feeds the debug log; the second one decides the height.
        DebugLog.log("more", "66666666---" + measureKeyboardHeight());
        int height = measureKeyboardHeight();
        // Zero means the keyboard is down, so the stored height sizes the panel. Otherwise the
        // live height is used and the keyboard is closed so the panel takes its place.
        if (height <= 0) {
            height = getSavedKeyboardHeight();
        } else {
            hideKeyboard();
        }
        ViewGroup.LayoutParams params = emotionPanel.getLayoutParams();
        params.height = height;
        emotionPanel.setVisibility(View.VISIBLE);
        if (panelListener != null) {
            panelListener.onPanelShown();
        }
    }

    private void hideEmotionPanel(boolean showKeyboard) {
        // Does nothing, not even a listener call, when the panel isn't visible. showKeyboard(true)
        // re-measures after opening the keyboard.
        if (emotionPanel.isShown()) {
            emotionPanel.setVisibility(View.GONE);
            if (showKeyboard) {
                showKeyboard(true);
            }
            if (panelListener != null) {
                panelListener.onPanelHidden();
            }
        }
    }

    /**
     * Below Android 6.0 permissions are granted at install, so true is returned.
     */
    protected boolean hasPermission(Activity activity, String permission) {
        boolean has = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            has = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return has;
    }

    /**
     * On older versions nothing is requested, since the permission came with the install.
     */
    protected void requestPermission(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public void setPanelListener(PanelListener panelListener) {
        this.panelListener = panelListener;
    }

    /**
     * Called from showEmotionPanel and hideEmotionPanel right after the visibility change.
     */
    public interface PanelListener {
        void onPanelShown();

        void onPanelHidden();
    }
}
