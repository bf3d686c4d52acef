/*
 * Follows the chain of activities the app starts, beginning with its launcher intent. start
 * creates each activity and waits for the next intent, show records the screen, and collect walks
 * the view tree for texts. Screens are numbered in the order they are reached.
 */
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the app as Android does under Robolectric, its host here. Starts the stub
 * server, lets Robolectric create the Application named in the manifest, starts the activity of the
 * MAIN/LAUNCHER filter, lets time pass as a user waits, and for every activity that comes to the front
 * prints its visible texts and writes target/screens/NN-Name.png.
 * Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {

    @Test
    public void start() throws Exception {
        // Started first, so requests made while the Application or the first activity is set up
        // find the server.
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // This is null if the manifest has no launcher activity, and then the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        int screen = 0;
        // Stops when an activity starts nothing within the wait, or after 6 screens, so a cycle of
        // screens cannot run forever.
        while (intent != null && screen < 6) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives create, start, resume and visible, so the window has a laid-out decor
            // view to draw.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Cleared so the wait below only picks up intents that this activity starts.
            intent = null;
            // Up to 100 rounds. Each round sleeps 50 ms of real time for background threads and
            // advances the looper clock by 100 ms, giving about 5 s of real time and 10 s of app
            // time per screen.
            for (int waited = 0; waited < 100 && intent == null; waited++) {
                Thread.sleep(50);
                shadowOf(app.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                // Takes the oldest started intent off the queue; any further starts stay queued
                // for later screens.
                intent = shadowOf(app).getNextStartedActivity();
            }
            // The screen is recorded after the wait, so it shows the state after its work settled.
            // n counts from 1.
            show(++screen, activity);
        }
    }

    private static void show(int n, Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        View root = activity.getWindow().getDecorView();
        // This is the latest dialog of the whole run and may belong to an earlier screen, so it is
        // printed only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + n + " " + name + ": " + texts);
        if (dialog != null && dialog.isShowing()) {
            List<String> dialogTexts = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("   dialog: " + dialogTexts);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // Math.max(1, ...) keeps createBitmap from throwing when the decor view has zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // %02d pads the number, so screen 3 of class Foo becomes 03-Foo.png and the files sort in
        // visit order.
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", n, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out. Buttons and edit fields are TextViews too, so their texts are
        // included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
