/*
 * Shows the image from the "url" extra in a CropImageView, loaded by Glide, and lets the user
 * shrink, rotate, cancel or accept it. Accepting calls crop and returns the byte array to the
 * caller under "bytes" with result code 1003; cancelling finishes without setting a result. A
 * "patientPushOpen" broadcast from a sender holding AppConfig.broadcastPermission also closes the
 * screen, and the receiver is unregistered in onDestroy.
 */
package app.com.kk_patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.com.kk_patient.AppConfig;
import app.com.kk_patient.R;
import app.com.kk_patient.view.CropImageView;

import com.bumptech.glide.Glide;

public class CropActivity extends BaseActivity implements View.OnClickListener {
    private CropImageView cropView;
    private TextView cancelButton;
    private TextView reduceButton;
    private TextView doneButton;
    private ImageButton clockwiseButton;
    private ImageButton counterClockwiseButton;

    private String imageUrl;

    private CropFinishReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must come first so imageUrl is set before initViews starts loading it.
        initData();
        initViews();
        registerPushReceiver();
    }

    @Override
    protected void initData() {
        imageUrl = getIntent().getStringExtra("url");
    }

    @Override
    protected void initViews() {
        cropView = (CropImageView) findViewById(R.id.crop_image);
        cancelButton = (TextView) findViewById(R.id.crop_cancel);
        reduceButton = (TextView) findViewById(R.id.crop_reduce);
        doneButton = (TextView) findViewById(R.id.crop_done);
        clockwiseButton = (ImageButton) findViewById(R.id.clockwise);
        counterClockwiseButton = (ImageButton) findViewById(R.id.counterclockwise);

        cancelButton.setOnClickListener(this);
        reduceButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        clockwiseButton.setOnClickListener(this);
        counterClockwiseButton.setOnClickListener(this);
        // Glide loads the image in the background and puts it into the crop view when it is ready.
        Glide.with(CropActivity.this)
                .load(imageUrl)
                .into(cropView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crop_reduce:
                cropView.reduce();
                break;
            case R.id.crop_cancel:
                // No result is set, so the caller gets the default cancelled result.
                finish();
                break;
            case R.id.crop_done:
                // The crop view's bytes go back under "bytes" with code 1003, which the caller
                // checks in onActivityResult.
                byte[] bytes = cropView.crop(100, 100, false);
                Intent intent = new Intent();
                intent.putExtra("bytes", bytes);
                setResult(1003, intent);
                finish();
                break;
            case R.id.counterclockwise:
                cropView.rotateCounterClockwise();
                break;
            case R.id.clockwise:
                cropView.rotateClockwise();
                break;
            default:
                break;
        }
    }

    private void registerPushReceiver() {
        receiver = new CropFinishReceiver();
        IntentFilter intentFilter = new IntentFilter("patientPushOpen");
        // Only broadcasts from senders holding AppConfig.broadcastPermission are delivered.
        registerReceiver(receiver, intentFilter, AppConfig.broadcastPermission, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Pairs with registerPushReceiver, called once from onCreate.
            unregisterReceiver(receiver);
        }
    }

    class CropFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only "patientPushOpen", so that case is the one that runs.
            switch (action) {
                case "patientPushOpen":
                    CropActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    }
}
