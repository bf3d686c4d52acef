/*
 * Presents a bottom-anchored share sheet: a custom card with avatar, name, code, description,
 * title and a code image, plus a grid of share targets. onCreate reads the ShareMessage and card
 * strings from the intent, finds the views, attaches listeners, then fills the card. A grid click
 * either sets the message's scene and calls ShareHelper.share(), or saves an image of the card;
 * every grid choice closes the activity. One ShareHelper serves both the card binding and the
 * click handler.
 */
package com.jalrodor.lqqq.share.view;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.jalrodor.lqqq.share.R;
import com.jalrodor.lqqq.share.adapter.ShareIconAdapter;
import com.jalrodor.lqqq.share.bean.ShareMessage;
import com.jalrodor.lqqq.share.presenter.ShareHelper;
import com.jalrodor.lqqq.share.util.HighlightTextUtils;

public class WeShareActivity extends ShareBaseActivity {

    private ConstraintLayout container;
    private GridView gridView;
    private ShareIconAdapter adapter;
    private TextView cancelText;

    private ShareMessage shareMessage;

    private ShareHelper shareHelper;

    //开始构建自定义分享数据
    private ImageView avatarView, codeImageView;
    private TextView nameText, codeText, descText, titleText;

    private String avatarUrl, userName, userCode, userDesc, codeUrl, shareTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // A full-width, content-height window with bottom gravity makes the activity appear as a
        // sheet along the bottom edge.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);

        // readIntentData runs first because it creates shareHelper and the strings that bindData
        // uses. initViews must precede setupListeners because the listeners attach to gridView and
        // cancelText.
        readIntentData();
        initViews();
        setupListeners();
        bindData();
    }

    private void initViews() {
        container = findViewById(R.id.custom);
        gridView = findViewById(R.id.share_grid);
        cancelText = findViewById(R.id.share_cancel);

        adapter = new ShareIconAdapter(this);
        gridView.setAdapter(adapter);

        avatarView = findViewById(R.id.avatar);
        nameText = findViewById(R.id.name);
        codeText = findViewById(R.id.code);
        descText = findViewById(R.id.desc);
        codeImageView = findViewById(R.id.code_img);
        titleText = findViewById(R.id.title);
    }

    private void readIntentData() {
        shareMessage = getIntent().getParcelableExtra("shareMessage");
        if(shareMessage==null){
            // finish() does not end onCreate, so the remaining setup steps still run after this
            // toast.
            Toast.makeText(this,"分享数据为空！",Toast.LENGTH_LONG).show();
            finish();
        }

        shareHelper = new ShareHelper(this);

        // A missing extra leaves its field null, which TextView.setText shows as empty text.
        avatarUrl = getIntent().getStringExtra("avatar");
        userName = getIntent().getStringExtra("name");
        userCode = getIntent().getStringExtra("code");
        userDesc = getIntent().getStringExtra("desc");
        codeUrl = getIntent().getStringExtra("codeUrl");
        shareTitle = getIntent().getStringExtra("title");
    }

    private void bindData() {
        // CircleCrop crops the avatar into a circle before it is shown.
        Glide.with(this).load(avatarUrl).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarView);

        nameText.setText(userName);
        codeText.setText(userCode);

        // Highlights characters 5 to 9 only when the text exceeds 10 characters; shorter
        // descriptions are set as they are.
        if (!TextUtils.isEmpty(userDesc)&&userDesc.length()>10){
            SpannableString spannableString = HighlightTextUtils.highlight(userDesc,5,10,getResources().getColor(R.color.black));
            descText.setText(spannableString);
        } else {
            descText.setText(userDesc);
        }

        titleText.setText(shareTitle);

        // Whatever createCodeImage returns for codeUrl with the 300, 300 arguments is handed to
        // Glide as the source for codeImageView.
        Glide.with(this).load(shareHelper.createCodeImage(codeUrl,300,300)).into(codeImageView);
    }

    private void setupListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's label text, not the position, selects the action, so renaming a
                // label in the adapter changes which branch runs.
                String labelText = adapter.getLabel(position);
                // A label matching no case keeps the message's current scene and still reaches
                // share() below.
                switch (labelText){
                    case "微信好友":
                        shareMessage.setScene(0);
                        break;
                    case "微信朋友圈":
                        shareMessage.setScene(1);
                        break;
                    case "保存到本地":
                        // The result of captureView(container) is passed to saveImage; returning
                        // here skips share(), so saving never also sends.
                        shareHelper.saveImage(WeShareActivity.this,shareHelper.captureView(container));
                        finish();
                        return;
                }
                shareHelper.share();
                finish();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only closes the sheet, without sharing.
                finish();
            }
        });
    }

    @Override
    public ShareMessage getShareMessage() {
        // Returns the message read in readIntentData, or null if that extra was absent.
        return shareMessage;
    }
}
