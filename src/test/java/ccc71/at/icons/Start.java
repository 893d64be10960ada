/*
 * Renders the launcher activity's full window into a PNG after ticking the graph box, as a picture
 * to look at rather than a set of assertions.
 */
package ccc71.at.icons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would: the launcher activity named in the manifest, through its
 * lifecycle to resumed, then draws its window, on a screen tall enough to hold all of it, into
 * target/start.png. Run it with
 * mvn test -Dtest=Start (a plain mvn test leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp")
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name comes from the launch intent's component, so the test follows whichever
        // activity the manifest makes the launcher. The cast is unchecked because Class.forName
        // returns Class<?>.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Ticked as a first user would, so that the picture shows the graph preview.
        activity.findViewById(R.id.cb_enable_graphics).performClick();
        View window = activity.getWindow().getDecorView();
        // Ends any running drawable state animations, so the picture shows their final state.
        window.jumpDrawablesToCurrentState();
        // setup() has made the window visible and laid it out, so its width and height are nonzero
        // and come from the screen set in @Config.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // A relative path resolves against the working directory, and the absolute form makes the
        // printed path complete.
        File file = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drew the started app into " + file);
    }
}
