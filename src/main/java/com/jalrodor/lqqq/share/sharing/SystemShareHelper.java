/*
 * Builds ACTION_SEND intents for text, a single image or many images and starts them through the
 * system chooser. shareDefault instead routes a fixed text to two fixed activities in the
 * com.tencent.mm and com.tencent.mobileqq packages. The intent field is shared state: each share
 * method overwrites it, and buildChooserWithApps copies whatever it last held. pickImage checks
 * storage permission first and opens the image picker only when permission is already granted.
 */
package com.jalrodor.lqqq.share.sharing;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;

public class SystemShareHelper {
    /**
     * This is set only when the constructor receives an Activity; pickImage and requestImage both
     * need it to be non-null.
     */
    private Activity activity;
    private Context context;
    /**
     * Holds the last share intent built. buildChooserWithApps copies it, so a share method must
     * set it before that call.
     */
    private Intent intent;
    private final String placeholder = "";

    public SystemShareHelper(Context context) {
        this.context = context;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    public Intent buildChooserWithApps() {

        ArrayList<Intent> targetIntents = new ArrayList<Intent>();
        // Each target is a copy of the base intent with an explicit component added, so the type
        // and extras carry over.
        Intent wxIntent = new Intent(intent);
        wxIntent.setPackage("com.tencent.mm");
        wxIntent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        targetIntents.add(wxIntent);
        Intent qqIntent = new Intent(intent);
        qqIntent.setPackage("com.tencent.mobileqq");
        qqIntent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        targetIntents.add(qqIntent);
        // The first target becomes the chooser's main intent and the rest go into
        // EXTRA_INITIAL_INTENTS. With two targets, one goes each way.
        Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), placeholder);
        if (chooserIntent == null) {
            return null;
        }
        // EXTRA_INITIAL_INTENTS expects a Parcelable array, hence the conversion from the list.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[]{}));
        return chooserIntent;
    }

    public void shareText(String title, String content) {
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        context.startActivity(Intent.createChooser(intent, placeholder));
    }

    public void requestImage(int requestCode) {
        pickImage(requestCode);
    }

    public void shareImage(Uri uri) {
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");// 设置分享内容的类型
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra("Kdescription", "hello");
        // 目标应用选择对话框的标题
        context.startActivity(Intent.createChooser(intent, placeholder));
    }

    public void shareImages(ArrayList<Uri> imageUris) {
        intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        // A multi-image send needs the Uri list as a parcelable ArrayList under EXTRA_STREAM.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        context.startActivity(Intent.createChooser(intent, placeholder));
    }

    public void shareDefault() {
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, placeholder);
        intent.putExtra(Intent.EXTRA_TEXT, "需要分享的内容");
        // The intent field is filled just above, which buildChooserWithApps requires before it
        // runs.
        context.startActivity(buildChooserWithApps());
    }

    public void pickImage(int requestCode) {
        // 检查权限
        if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {  // Permission has already been granted
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setType("image/*");
            activity.startActivityForResult(pickIntent, requestCode);
        }
    }
}
