/*
 * Turns the share content held by a ShareBaseActivity into a WeChat web-page share, and offers
 * bitmap helpers for a share card: encoding a string as a QR code, drawing a view into a bitmap,
 * and writing a bitmap as a PNG into the public Pictures folder. share() reads the activity's
 * message each time it is called, so getShareMessage must be ready by then. The bitmap methods do
 * not depend on the activity or on each other, though a card from captureView can be passed
 * straight to saveImage.
 */
package com.jalrodor.lqqq.share.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalrodor.lqqq.share.bean.ShareMessage;
import com.jalrodor.lqqq.share.sharing.WeChatShareHelper;
import com.jalrodor.lqqq.share.view.ShareBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 分享卡片：生成二维码、截取卡片、保存到相册，以及按分享内容分享到微信
 */
public class ShareHelper {

    /**
     * Supplies the share content and serves as the context for WeChatShareHelper; it is kept for
     * the helper's whole life.
     */
    private ShareBaseActivity activity;

    public ShareHelper(ShareBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 按 activity 的分享内容分享到微信（场景 0 好友，1 朋友圈）
     */
    public void share() {
        // The message is read at call time, so changes the activity makes after this helper was
        // built take effect.
        ShareMessage shareMessage = activity.getShareMessage();
        WeChatShareHelper weChatShareHelper = new WeChatShareHelper(activity);
        weChatShareHelper.setScene(shareMessage.getScene());
        // Only type "url" is shared. Any other type, including null, sets the scene and then does
        // nothing more.
        if ("url".equals(shareMessage.getType())) {
            weChatShareHelper.shareWebpage(shareMessage.getTitle(), shareMessage.getDescription(),
                    shareMessage.getWebPageUrl(), shareMessage.getImageId());
        }
    }

    /**
     * 生成 content 的二维码图片，宽 width 高 height，生成失败返回 null
     */
    public Bitmap createCodeImage(String content, int width, int height) {
        // The UTF-8 hint lets characters outside ZXing's default ISO-8859-1, such as Chinese text,
        // be encoded.
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Row-major buffer where pixel (x, y) sits at y * width + x. For example, with width
            // 200 the point (5, 2) is index 405. Set modules become black and the rest white.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 把 view 当前显示的内容画到一张图片上
     */
    public Bitmap captureView(View view) {
        // The size comes from the view's current layout. A view not yet laid out has width or
        // height 0, and createBitmap throws on a zero size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 保存为 PNG 到系统相册目录（Pictures），并通知图库更新
     */
    public void saveImage(Context context, Bitmap bitmap) {
        // The result of mkdirs is ignored. If the folder cannot be made, opening the stream fails
        // and the IOException branch shows the failure toast.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name carries the current time in milliseconds, so successive saves get separate
        // files.
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 has no effect for PNG, which is lossless. Try-with-resources closes the
            // file before the scan below.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // This runs only after a successful write, and it registers the file so gallery apps list
        // it. The listener is null, so the scan is not awaited and the success toast shows at
        // once.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"image/png"}, null);
        Toast.makeText(context, "已保存到相册", Toast.LENGTH_SHORT).show();
    }
}
