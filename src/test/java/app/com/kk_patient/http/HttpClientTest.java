/*
 * Checks HttpClient's callback contract against the stub server. In PAUSED looper mode, work
 * posted to the main thread runs only when the main looper is idled. await waits until callbacks
 * have recorded n entries, then idles the main looper and asserts the count is exactly n, so a
 * stray extra callback fails the test. seen is written from worker and main threads. The tests
 * cover success reaching the worker and then the main thread, a server error with code and
 * message, a refused connection, and an upload with progress and a stored URL.
 */
package app.com.kk_patient.http;

import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.com.kk_patient.ScreenTestFlow;
import app.com.kk_patient.bean.FileRequest;
import app.com.kk_patient.bean.net.BaseResponseBean;
import app.com.kk_patient.bean.net.VersionResponseBean;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HttpClientTest {
    private StubServer server;
    /**
     * Copy-on-write so that worker-thread adds and test-thread reads need no locking.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    /** 让主线程跑起来，直到回调记下 n 条 */
    private void await(int n) {
        ScreenTestFlow.await(() -> seen.size() >= n);
        // Runs any main-thread callbacks still queued, so callbacks posted after the nth entry are
        // counted too.
        shadowOf(getMainLooper()).idle();
        assertEquals(seen.toString(), n, seen.size());
    }

    private static boolean onMain() {
        // True only on the main thread, which is how each callback records the thread it ran on.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Test
    public void successReachesWorkerThenMain() throws Exception {
        HttpClient.clear().postJsonChecked("https://openapi.example/opeapi/appVersion/findAppVersion",
                "{\"appId\":\"YOUR_APP_ID\",\"clientType\":\"Android\"}", new ResponseCallback() {
                    @Override
                    public void onSuccess(String body) {
                        seen.add("onSuccess main=" + onMain());
                    }

                    @Override
                    public void onSuccessOnMain(String body) {
                        // Records whether the parsed versionNum is non-empty, using the callback's
                        // gson field.
                        seen.add("onSuccessOnMain main=" + onMain()
                                + " version=" + !gson.fromJson(body, VersionResponseBean.class).getData().getVersionNum().isEmpty());
                    }
                });
        await(2);
        // onSuccess runs first and off the main thread; onSuccessOnMain follows on the main thread
        // with the same body.
        assertEquals("onSuccess main=false", seen.get(0));
        assertEquals("onSuccessOnMain main=true version=true", seen.get(1));
    }

    @Test
    public void serverErrorReachesErrorOnMainWithCodeAndMessage() throws Exception {
        // The code 000000 is expected to be rejected, so only onErrorOnMain should be called and
        // onSuccess never.
        HttpClient.clear().postJsonChecked("https://h5.example/baseapi/doctor/codecheck",
                "{\"tel\":\"13800000000\",\"code\":\"000000\"}", new ResponseCallback() {
                    @Override
                    public void onSuccess(String body) {
                        seen.add("onSuccess");
                    }

                    @Override
                    public void onErrorOnMain(String code, String body) {
                        seen.add(code);
                        seen.add(gson.fromJson(body, BaseResponseBean.class).getMessage());
                    }
                });
        await(2);
        assertEquals("400", seen.get(0));
        assertFalse(seen.get(1).isEmpty());
    }

    @Test
    public void refusedConnectionGivesNoAnswerCode() throws Exception {
        // Port 0 gets a free port, and closing the socket right away leaves nothing listening
        // there.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // The kk.server property points the client at that dead port; finally starts the stub
        // server again afterwards.
        System.setProperty("kk.server", "http://127.0.0.1:" + closed.getLocalPort());
        try {
            HttpClient.clear().postJson("https://api.example/baseapi/doctor/querydrinfo", "", new ResponseCallback() {
                @Override
                public void onErrorOnMain(String code, String body) {
                    seen.add(code);
                }
            });
            await(1);
            // With no HTTP response at all, the error code is the string "-1".
            assertEquals("-1", seen.get(0));
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void uploadReportsProgressAndReturnsStoredUrl() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(image);
        // A 200 by 100 bitmap compressed to JPEG gives a real, non-empty file to upload.
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        // Holds the progress and max from the latest onProgress call; an array lets the anonymous
        // callback write to it.
        final long[] last = new long[2];
        HttpClient.getInstance().upload(image.getPath(), false, new ResponseCallback() {
            @Override
            public void onProgress(long progress, long max) {
                last[0] = progress;
                last[1] = max;
            }

            @Override
            public void onSuccessOnMain(String body) {
                seen.add(gson.fromJson(body, FileRequest.class).getData().getImageUrl());
            }
        });
        await(1);
        assertTrue(last[1] > 0);
        // The last progress report must equal the total, so the upload was reported up to
        // completion.
        assertEquals(last[1], last[0]);
        assertTrue(seen.get(0), seen.get(0).startsWith(server.base + "/files/"));
        // The returned URL is fetched from the stub server to confirm the file was actually
        // stored.
        HttpURLConnection stored = (HttpURLConnection) new URL(seen.get(0)).openConnection();
        assertEquals(200, stored.getResponseCode());
        assertTrue(stored.getContentLength() > 0);
    }
}
