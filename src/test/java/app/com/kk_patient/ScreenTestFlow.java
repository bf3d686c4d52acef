package app.com.kk_patient;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.com.kk_patient.http.HttpClient;
import okhttp3.OkHttpClient;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the screen tests share: sign-in, waits that let the main looper, its clock and the network run, and the view tree. */
public final class ScreenTestFlow {

    /** Starts the stub server with doctor d1 signed in, as LoginPresenter stores the login. */
    public static StubServer signedIn() {
        StubServer server = StubServer.start();
        // commit() writes synchronously, so the login is stored before the server or app code
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("loginMessage", 0).edit().putString("userId", "d1")
                .putString("userAccount", "dr13800000001").putString("token", "tk-d1").putString("userName", "张明").commit();
        return server;
    }

    /** Points the app at a gateway that answers every request 502 with no body; stop it, then StubServer.start(). */
    public static HttpServer emptyErrorGateway() throws IOException {
        // Port 0 lets the system pick a free port. A backlog of 0 uses the system default.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A length of -1 sends the 502 with no response body.
        gateway.createContext("/", ex -> { ex.sendResponseHeaders(502, -1); ex.close(); });
        gateway.start();
        // The port is read only after binding, because port 0 gets its real value then.
        System.setProperty("kk.server", "http://127.0.0.1:" + gateway.getAddress().getPort());
        return gateway;
    }

    /** Lets 100 ms of app time pass on the main looper. */
    public static void idle() {
        // This advances the looper's clock by 100 ms and runs every message that is due by then.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** Calls as a page does, on another thread (WebView's JavaBridge), then lets the main looper run. */
    public static void onBridgeThread(Runnable call) throws InterruptedException {
        Thread bridge = new Thread(call, "JavaBridge");
        bridge.start();
        // join() waits for the call to return before the main looper runs what the call posted.
        bridge.join();
        idle();
    }

    /** Runs the main looper until the condition holds (at most 200 rounds, about 5 s); false if it never did. */
    public static boolean await(BooleanSupplier done) {
        // The condition is checked before each round, so a condition that already holds returns
        // true without idling.
        for (int i = 0; !done.getAsBoolean(); i++) {
            // 200 rounds of a 25 ms sleep plus 100 ms of looper time add up to about 5 s of real
            // time and 20 s of app time.
            if (i == 200) {
                return false;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt turns into a test failure.
                throw new AssertionError(e);
            }
            idle();
        }
        return true;
    }

    public static void waitFor(BooleanSupplier done) {
        assertTrue(await(done));
    }

    /** Waits until every request HttpClient sent has its answer, then lets the main looper take the callbacks. */
    public static void answered() {
        // Reads the private field "client" by reflection. Renaming that field breaks this helper.
        OkHttpClient client = ReflectionHelpers.getField(HttpClient.getInstance(), "client");
        // Zero running and zero queued calls means every enqueued call has finished. Their
        // callbacks may still be waiting on the main looper, hence the idle() after.
        waitFor(() -> client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0);
        idle();
    }

    /** The next activity the app starts; null if none within the wait. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent. The await result is ignored, so the value
        // stays null on timeout.
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The view and every view below it. */
    public static List<View> views(View v) {
        List<View> out = new ArrayList<>();
        // The order is pre-order: a view comes before its children.
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Texts of the TextViews below root, only those on screen if shownOnly. */
    public static List<String> texts(View root, boolean shownOnly) {
        List<String> out = new ArrayList<>();
        // Empty texts are kept here, so list positions match the TextViews.
        for (View v : views(root)) if (v instanceof TextView && (v.isShown() || !shownOnly)) out.add(((TextView) v).getText().toString());
        return out;
    }

    public static <T extends View> T find(View root, Class<T> type) {
        // Returns the first match in pre-order, and throws AssertionError if there is none.
        for (View v : views(root)) if (type.isInstance(v)) return type.cast(v);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Clicks every TextView below root that reads text. */
    public static void click(View root, String text) {
        // Clicks every match, not only the first one. If nothing matches, nothing is clicked.
        for (View v : views(root)) if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) v.performClick();
    }
}
