/*
 * Runs the sign-in screen under Robolectric with native graphics and saves a picture of it as a
 * PNG, so its look can be checked without a device. When the serverUrl system property is set, it
 * is written into the app's "prefs" store before the activity is built. The activity is then idled
 * and drawn at a fixed size.
 */
package de.brirarex.jskatforandroid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import de.brirarex.jskatforandroid.gui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the app on its host, Robolectric: the launcher activity is created, idled and drawn into
 * target/screenshots/LoginActivity.png. Not a test; run it with `mvn test -Dtest=Launcher`.
 * `-DserverUrl=http://127.0.0.1:8080/` points the app at the stand-in Skat server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        String serverUrl = System.getProperty("serverUrl");
        // The commit happens before buildActivity, so the activity sees the value from its first
        // lifecycle call.
        if (serverUrl != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit()
                    .putString("serverUrl", serverUrl).commit();
        }
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs work that setup posted to the main looper, so its effects appear in the picture.
        shadowOf(getMainLooper()).idle();
        screenshot(activity, new File("target/screenshots/LoginActivity.png"));
    }

    static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // No real window sizes the view, so it is measured and laid out by hand at 480 by 800
        // pixels, the same size as the bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the screenshots folder when it is missing, so the stream can open the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
