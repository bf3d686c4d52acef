/*
 * Robolectric tests, with native graphics, of WeShareActivity opened with a doctor-invite
 * ShareMessage and card extras. They decode the QR image with ZXing to match the link and save the
 * card as a PNG. They also route a WeChat friend share into the WeChat SDK, build a QQ share
 * bundle, show a short description as given, and share an image URL only when it opens. With no
 * WeChat installed, a WeChat share is detected from the SDK's sendReq failed log line.
 */
package com.jalrodor.lqqq.share.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.kk_patient.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalrodor.lqqq.share.bean.ShareMessage;
import com.jalrodor.lqqq.share.presenter.SharePresenter;
import com.jalrodor.lqqq.share.sharing.WeChatShareHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static app.com.kk_patient.ScreenTestFlow.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 分享卡片，按 MineFragment「分享给医生」的方式打开 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeShareActivityTest {
    /**
     * Used both as the shared web page and as codeUrl, so the decoded QR text must equal it.
     */
    private static final String URL = "https://h5.clinic.example/#/drLogin?id=d1";
    private WeShareActivity activity;

    /**
     * Each test starts from a card activity that has been created, started and resumed with the
     * same intent extras.
     */
    @Before
    public void setUp() {
        ShareMessage shareMessage = new ShareMessage();
        shareMessage.setTitle("邀请您使用kk病人（医生端）");
        shareMessage.setDescription("点击链接下载APP，跨时空管病人、做科研。");
        shareMessage.setType("url");
        shareMessage.setWebPageUrl(URL);
        shareMessage.setImageId(R.mipmap.share_to_doctor);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeShareActivity.class)
                .putExtra("shareMessage", shareMessage).putExtra("title", "邀请医生").putExtra("name", "王医生")
                .putExtra("code", "D001").putExtra("desc", "邀请您使用医生app，请扫描此二维码注册并下载app").putExtra("codeUrl", URL);
        activity = Robolectric.buildActivity(WeShareActivity.class, intent).setup().get();
    }

    /**
     * Clicks each grid item whose adapter value equals the label, then idles the main looper so
     * posted work runs before the assertions.
     */
    private void tap(String label) {
        GridView grid = activity.findViewById(R.id.share_grid);
        for (int i = 0; i < grid.getCount(); i++)
            if (label.equals(grid.getItemAtPosition(i))) grid.performItemClick(grid.getChildAt(i), i, i);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void cardShowsAQrCodeOfItsUrlAndSavesAPng() throws Exception {
        ImageView code = activity.findViewById(R.id.code_img);
        // The QR image is filled in later, so this waits until the view has a drawable.
        await(() -> code.getDrawable() != null);
        Bitmap qr = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // Copies the ARGB pixels into the luminance source that ZXing reads. decode throws if it
        // finds no QR code.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(URL, text);
        assertEquals("王医生", ((TextView) activity.findViewById(R.id.name)).getText().toString());

        tap("保存到本地");
        // Saving writes into the public Pictures directory, where exactly one file is expected.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(saved[0])) {
            in.read(head);
        }
        // These are the first four bytes of any PNG file: 0x89, then P, N and G.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
        // Saving also closes the card.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weChatFriendReachesTheWeChatSdk() {
        tap("微信好友");
        // In WeChat's share API, scene 0 is a chat with a friend.
        assertEquals(0, activity.getShareMessage().getScene());
        // 没有微信：SDK 的签名检查不过，sendReq 返回 false；代码不看返回值，直接关闭
        boolean refused = false;
        // Scans Robolectric's captured log for the SDK's failure line.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            refused |= item.msg != null && item.msg.contains("sendReq failed");
        assertTrue(refused);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void qqShareBuildsItsBundleForTheQqSdk() {
        // Calls the presenter directly instead of going through the grid.
        new SharePresenter(activity).shareTextAndImage();
        assertEquals("qq", activity.getQqApi().getLastTarget());
        assertEquals(1, activity.getQqApi().getLastParams().getInt("req_type"));
        assertEquals(URL, activity.getQqApi().getLastParams().getString("targetUrl"));
        // The failure reason reported back from the QQ side reaches the user as a toast.
        assertEquals("分享失败：QQ not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortDescriptionIsShownAsItIs() {
        // A second card is built from the first card's message with only desc and codeUrl; its
        // short text should reach the desc view unchanged.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeShareActivity.class)
                .putExtra("shareMessage", activity.getShareMessage()).putExtra("desc", "扫码注册").putExtra("codeUrl", URL);
        WeShareActivity card = Robolectric.buildActivity(WeShareActivity.class, intent).setup().get();
        assertEquals("扫码注册", ((TextView) card.findViewById(R.id.desc)).getText().toString());
    }

    @Test
    public void imageUrlIsSharedOnlyWhenItOpens() throws Exception {
        WeChatShareHelper helper = new WeChatShareHelper(activity);
        // Port 1 on localhost is expected to refuse the connection, so nothing should reach
        // sendReq.
        helper.shareImageUrl("http://127.0.0.1:1/none.png");
        assertFalse(sendReqTried());
        // A real 40x40 PNG in a temp file, shared as a file: URI, does open. sendReq is therefore
        // tried, and it fails without WeChat.
        File png = File.createTempFile("share", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        helper.shareImageUrl(png.toURI().toString());
        assertTrue(sendReqTried());
    }

    /**
     * Returns true once any captured log line contains the SDK's sendReq failure text. Logs
     * accumulate within a test, so the false check must come before the true one.
     */
    private static boolean sendReqTried() {
        boolean tried = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            tried |= item.msg != null && item.msg.contains("sendReq failed");
        return tried;
    }
}
