/*
 * Shows a screen of five share buttons and forwards each click to a SharePresenter. onCreate
 * inflates the layout, then creates the presenter, which immediately pulls the ShareMessage
 * through getShareMessage, and then wires the buttons. onClick matches the clicked view id to one
 * presenter method. The message arrives as a Parcelable intent extra under the key "shareMessage".
 */
package com.jalrodor.lqqq.share.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalrodor.lqqq.share.R;
import com.jalrodor.lqqq.share.bean.ShareMessage;
import com.jalrodor.lqqq.share.presenter.SharePresenter;

public class ShareActivity extends ShareBaseActivity implements View.OnClickListener{

    private Button textAndImageButton, imageQqButton, audioQqButton, appButton, zoneButton;
    private SharePresenter sharePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat_share_layout);
        // The presenter reads getShareMessage() in its constructor, so the launching intent must
        // already carry the extra at this point.
        sharePresenter = new SharePresenter(this);
        bindViews();
    }

    private void bindViews() {
        textAndImageButton = findViewById(R.id.share_text_and_image);
        imageQqButton = findViewById(R.id.share_image_qq);
        audioQqButton = findViewById(R.id.share_audio_qq);
        appButton = findViewById(R.id.share_app);
        zoneButton = findViewById(R.id.share_to_zone);

        textAndImageButton.setOnClickListener(this);
        imageQqButton.setOnClickListener(this);
        audioQqButton.setOnClickListener(this);
        appButton.setOnClickListener(this);
        zoneButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Ids that match none of the five buttons fall through with no action.
        int vId = v.getId();
        if(vId == R.id.share_text_and_image){
            sharePresenter.shareTextAndImage();
        }else if(vId == R.id.share_image_qq){
            sharePresenter.shareImageToQq();
        }else if(vId == R.id.share_audio_qq){
            sharePresenter.shareAudioToQq();
        }else if(vId == R.id.share_app){
            sharePresenter.shareApp();
        }else if(vId == R.id.share_to_zone){
            sharePresenter.shareToZone();
        }
    }

    @Override
    public ShareMessage getShareMessage() {
        // Returns null if the intent has no "shareMessage" extra; each call reads the extra again.
        return getIntent().getParcelableExtra("shareMessage");
    }
}
