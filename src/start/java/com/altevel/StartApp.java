/*
 * Builds LoginAction under Robolectric on a 360x640dp xhdpi screen with native graphics, after
 * StandInServer.fresh prepares the server the app talks to. It then draws the window's decor view
 * into a bitmap and writes it to target/screen.png.
 */
package com.altevel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (`mvn -Pstart test`): with the web service stand-in running, Robolectric, the host,
 * launches LoginAction as a phone would, and the screen is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer.fresh(RuntimeEnvironment.getApplication());
        LoginAction activity = Robolectric.buildActivity(LoginAction.class).setup().get();
        // Runs work still posted to the main looper, so changes queued during setup are in the
        // view tree before it is drawn.
        ShadowLooper.idleMainLooper();

        View decor = activity.getWindow().getDecorView();
        // The decor view has a size only once setup has laid it out. If its width or height were
        // still zero, createBitmap would throw IllegalArgumentException.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The relative path resolves against the working directory, and FileOutputStream throws
        // FileNotFoundException if target/ is missing.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("LoginAction started; its screen is in " + out.getAbsolutePath());
    }
}
