/*
 * Walks the app from SplashActivity to the screen where it comes to rest and saves a picture of
 * that screen; the test asserts nothing, so it fails only on an exception. Each round polls for a
 * started intent every 50 ms for up to three seconds and launches the intent it finds. The walk
 * ends when a round finds no intent or one with no component. The server is stopped in a finally
 * block, so a failure in the walk or in the file write still stops it.
 */
package com.sytaren.ikomiks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import com.sytaren.ikomiks.activities.SplashActivity;
import com.sytaren.ikomiks.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app from its launcher, SplashActivity, against the stand-in server, follows
 * each activity it starts until none is, prints where it landed with the texts on that screen and
 * writes target/start-screen.png. Run by name: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = AppRunner.startServer();
        try {
            // Started as the launcher would start it, with ACTION_MAIN and an explicit class.
            Activity activity = AppRunner.launch(new Intent(Intent.ACTION_MAIN).setClassName(
                    "com.sytaren.ikomiks", SplashActivity.class.getName()));
            while (true) {
                Intent next = null;
                // Three seconds for each step, since a screen may start the next one only after a
                // server reply.
                long end = System.currentTimeMillis() + 3000;
                while (next == null && System.currentTimeMillis() < end) {
                    // The condition is always true, so no state is awaited here.
                    AppRunner.idleUntil("the main looper", () -> true);
                    next = AppRunner.nextStarted();
                    Thread.sleep(50);
                }
                // An intent without a component, such as one matched by action alone, is not
                // followed and ends the walk as well.
                if (next == null || next.getComponent() == null) {
                    break;
                }
                activity = AppRunner.launch(next);
            }
            View screen = activity.getWindow().getDecorView();
            System.out.println("Landed on " + activity.getClass().getSimpleName() + ": " + AppRunner.texts(screen));
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // Measured and laid out at the full display size before drawing, so the view fills the
            // bitmap created below at those same dimensions.
            screen.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
            Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // A relative path, resolved against the working directory; if the target folder is
            // missing, opening the stream throws FileNotFoundException.
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // The quality argument has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
