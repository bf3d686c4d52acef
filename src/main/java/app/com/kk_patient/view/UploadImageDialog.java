/*
 * Lets the user pick an image from the gallery or take a photo, checking runtime permissions
 * first. onCreate inflates the layout and routes clicks on all four views to onClick. The gallery
 * choice hands off to OnLocalPickListener when one is set and otherwise starts a pick intent. The
 * camera choice creates a target file, keeps it in imageFile and starts the capture intent.
 * Results return to the Activity's onActivityResult with code 1001 for the gallery or requestCode
 * for the camera, where getImageFile gives the photo's path.
 */
package app.com.kk_patient.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.com.kk_patient.AppConfig;
import app.com.kk_patient.R;

import java.io.File;

public class UploadImageDialog extends BaseDialog implements View.OnClickListener {
    private FrameLayout background;
    private TextView fromLocalView, fromCameraView, cancelView;

    private OnUploadCancelListener cancelListener;
    private OnLocalPickListener localPickListener;

    private File imageFile;
    /**
     * Request code for the camera intent; the gallery uses 1001 and both permission requests use
     * 2.
     */
    private int requestCode = 1002;

    public UploadImageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_upload_image, null);
        background = (FrameLayout) view.findViewById(R.id.dialog_bg);
        fromLocalView = (TextView) view.findViewById(R.id.upload_from_local);
        fromCameraView = (TextView) view.findViewById(R.id.upload_from_camera);
        cancelView = (TextView) view.findViewById(R.id.upload_cancel);

        setContentView(view);

        background.setOnClickListener(this);
        fromLocalView.setOnClickListener(this);
        fromCameraView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Background and cancel both dismiss first and then notify the cancel listener, if
            // any.
            case R.id.dialog_bg:
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                break;
            case R.id.upload_from_local:
                // With a pick listener set, the listener runs only when storage permission is
                // already granted; otherwise the request is made and the tap ends with the dialog
                // open, so the user must tap again. A non-Activity context makes this choice do
                // nothing.
                if (localPickListener != null) {
                    if (context instanceof Activity){
                        Activity activity = (Activity) context;
                        //检测是否有权限
                        if (!checkPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                            //没有权限 申请
                            requestPermission(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
                            return;
                        }
                        localPickListener.onPick();
                    }
                }
                else {
                    openGallery(1001);
                }
                break;
            case R.id.upload_from_camera:
                // With a non-Activity context the permission check is skipped, and openCamera,
                // which also needs an Activity, does nothing.
                if (context instanceof Activity){
                    Activity activity = (Activity) context;
                    //检测是否有权限
                    if (!checkPermission(activity,Manifest.permission.CAMERA)){
                        //没有权限 申请
                        requestPermission(activity,new String[]{Manifest.permission.CAMERA},2);
                        return;
                    }
                }
                openCamera(requestCode);
                break;
            case R.id.upload_cancel:
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                break;
            default:
                break;
        }
    }

    private void openGallery(int requestCode) {
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            //检测是否有权限
            if (!checkPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                //没有权限 申请
                requestPermission(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private void openCamera(int requestCode) {
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            File imageDir = new File(AppConfig.imageDir);
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            // The name is a timestamp plus eight random characters with a .jpg suffix; keeping the
            // file in imageFile lets the caller find the photo later through getImageFile.
            File image = new File(imageDir, generateFileName() + ".jpg");
            imageFile = image;
            Uri imageUri;
            // From API 24 a file Uri may not be passed to another app, so a FileProvider content
            // Uri is used, with authority package name plus .fileprovider.
            if (Build.VERSION.SDK_INT >= 24){
                imageUri = FileProvider.getUriForFile(context,context.getPackageName()+".fileprovider",image);
            }else {
                imageUri = Uri.fromFile(image);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra("imageUrl", imageUri.getPath());
            activity.startActivityForResult(intent,requestCode);
        }
    }

    /**
     * Appends eight characters to the current time in milliseconds. Each is chosen with even odds
     * from codes 48 to 57 (random 0 to 9 plus 48) or 97 to 102 (random 0 to 5 plus 97).
     */
    public String generateFileName() {
        String fileName = "" + System.currentTimeMillis();
        for (int i = 0; i < 8; i++) {
            char ch = 0;
            switch ((int)(Math.random() * 2)) {
                case 0:
                    ch = (char)((int)(Math.random() * 10) + 48);
                    break;
                case 1:
                    ch = (char)((int)(Math.random() * 6) + 97);
                    break;
            }
            fileName += ch;
        }
        return fileName;
    }

    public File getImageFile() {
        return imageFile;
    }

    public void setOnUploadCancelListener(OnUploadCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setOnLocalPickListener(OnLocalPickListener listener) {
        this.localPickListener = listener;
    }

    /**
     * 检测权限
     */
    protected boolean checkPermission(Activity activity, String permission){
        // Before API 23 permissions are granted at install, so this returns true there; from API
        // 23 on it asks the Activity.
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?activity.checkSelfPermission(permission)==PackageManager.PERMISSION_GRANTED?true:false:true;
    }

    /**
     * 请求权限
     */
    protected void requestPermission(Activity activity,String permission[],int requestCode){
        // Below M nothing is requested, which matches checkPermission returning true on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            activity.requestPermissions(permission,requestCode);
        }
    }

    public interface OnUploadCancelListener {
        void onCancel();
    }

    public interface OnLocalPickListener {
        void onPick();
    }
}
