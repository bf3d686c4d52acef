/*
 * Turns text, images, music, video and web links into SendMessageToWX requests and sends them
 * through the IWXAPI taken from the host activity. Each method builds a media object and wraps it
 * in a WXMediaMessage. It then attaches a 150 by 150 PNG thumbnail where there is an image, takes
 * a transaction tag from TimeStampUtils and copies the current scene before calling sendReq. The
 * file, bytes and URL methods skip the send when their source cannot be read or decoded: the file
 * and bytes methods show a Toast, and the URL method returns silently. Whatever scene setScene
 * last stored applies to every later share from this helper.
 */
package com.jalrodor.lqqq.share.sharing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.jalrodor.lqqq.share.R;
import com.jalrodor.lqqq.share.util.BitmapUtils;
import com.jalrodor.lqqq.share.util.TimeStampUtils;
import com.jalrodor.lqqq.share.view.ShareBaseActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * <b>功能描述：</b>微信分享<br/>
 */
public class WeChatShareHelper {
    private ShareBaseActivity activity;
    /**
     * Static, so all helpers share one API object; each constructor replaces it with its own
     * activity's instance.
     */
    public static IWXAPI wxApi;
    /**
     * Copied unchanged into every request until setScene changes it.
     */
    private int scene = 1;

    public WeChatShareHelper(ShareBaseActivity activity) {
        this.activity = activity;
        wxApi = activity.getWxApi();
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void shareText(String text) {
        // 初始化一个 WXTextObject 对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The text is placed both in the text object and in the message description.
        msg.description = text;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = TimeStampUtils.appendTimestamp("text");
        req.message = msg;
        req.scene = this.scene;

        // 调用api接口，发送数据到微信
        boolean result = wxApi.sendReq(req);
        // Logs the boolean returned by sendReq at error level, for tracing only.
        Log.e("---shareText", wxApi.toString() + "--" + result);

    }

    public void shareBitmap(Bitmap bitmap) {
        // 初始化 WXImageObject 和 WXMediaMessage 对象
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // 设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        // This recycles the caller's bitmap, so the caller must not draw or reuse it after this
        // call.
        bitmap.recycle();
        msg.thumbData = BitmapUtils.toPngBytes(thumbBmp, true);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = TimeStampUtils.appendTimestamp("image");
        req.message = msg;
        req.scene = this.scene;

        // 调用api接口，发送数据到微信
        wxApi.sendReq(req);
    }

    public void shareLocalImage(String filePath) {
        File file = new File(filePath);
        // A missing file stops the share with a Toast that shows the path.
        if (!file.exists()) {
            String tip = "File not found! path = " + filePath;
            Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
            return;
        }
        WXImageObject imgObj = new WXImageObject();
        // The image travels by its path; the bitmap decoded below is used only to build the
        // thumbnail.
        imgObj.setImagePath(filePath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        Bitmap bmp = BitmapFactory.decodeFile(filePath);
        // A file that exists but does not decode as an image also stops here, before any request
        // is built.
        if (bmp == null) {
            String tip = "Not an image! path = " + filePath;
            Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
            return;
        }
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = BitmapUtils.toPngBytes(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = TimeStampUtils.appendTimestamp("image");
        req.message = msg;
        req.scene = this.scene;
        wxApi.sendReq(req);
    }

    public void shareImageBytes(byte[] bytes) {
        WXImageObject imgObj = new WXImageObject(bytes);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The same bytes are decoded only to make the thumbnail; bytes that cannot be decoded end
        // with a Toast and no send.
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bmp == null) {
            Toast.makeText(activity, "Not an image!", Toast.LENGTH_LONG).show();
            return;
        }
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = BitmapUtils.toPngBytes(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = TimeStampUtils.appendTimestamp("image");
        req.message = msg;
        req.scene = this.scene;
        wxApi.sendReq(req);
    }

    public void shareImageUrl(String url) {
        WXImageObject imgObj = new WXImageObject();
        // The URL string is set as the image path and is also downloaded below to make the
        // thumbnail.
        imgObj.setImagePath(url);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        InputStream is = null;
        Bitmap bmp = null;
        // Any IOException leaves bmp null, so the method returns without sending and without
        // telling the user.
        try {
            URL url_s = new URL(url);
            is = url_s.openStream();
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 打不开或不是图片时不分享
        if (bmp == null) {
            return;
        }
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = BitmapUtils.toPngBytes(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = TimeStampUtils.appendTimestamp("image");
        req.message = msg;
        req.scene = this.scene;
        wxApi.sendReq(req);
    }

    public void shareMusic(String title, String description, String musicUrl) {
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = musicUrl;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = title;
        msg.description = description;

        // Music uses the app icon resource as its thumbnail, not anything fetched from musicUrl.
        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_app);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = BitmapUtils.toPngBytes(thumbBmp, true);


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = TimeStampUtils.appendTimestamp("music");
        req.message = msg;
        req.scene = this.scene;
        wxApi.sendReq(req);
    }

    public void shareVideo(String title, String description, String videoUrl) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;

        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = title;
        msg.description = description;

        // Video also takes its thumbnail from the app icon resource rather than from videoUrl.
        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_app);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = BitmapUtils.toPngBytes(thumbBmp, true);


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = TimeStampUtils.appendTimestamp("video");
        req.message = msg;
        req.scene = this.scene;
        wxApi.sendReq(req);
    }

    public void shareWebpage(String title, String description, String url, int id) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        // id must be a drawable resource that decodes to a bitmap, and it is used only for the
        // thumbnail.
        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), id);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = BitmapUtils.toPngBytes(thumbBmp, true);


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Each kind passes its own tag to appendTimestamp ("text", "image", "music", "video" or
        // "webpage").
        req.transaction = TimeStampUtils.appendTimestamp("webpage");
        req.message = msg;
        req.scene = this.scene;
        wxApi.sendReq(req);
    }


}
