package dev.kansas.freemp3musicdownload;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import dev.kansas.freemp3musicdownload.activity.StartActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.SiteServer;

/**
 * The README's start command (not part of the test run): starts the site stand-in, launches
 * StartActivity and the screen it opens, and saves a screenshot of that screen as
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SiteServer.start();
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // getNextStartedActivity returns null until a start is recorded, so the result is stored
        // through a one-element array that the lambda can write to; until() fails after 20
        // seconds.
        TestSupport.until(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
        // Robolectric does not launch the next activity by itself, so its class is resolved from
        // the intent's component name and built by hand with that same intent, keeping its extras.
        Class<? extends Activity> screen = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        Activity shown = Robolectric.buildActivity(screen, next[0]).setup().get();
        // Gives the screen's lists time to load from the stand-in.
        long until = System.currentTimeMillis() + 3000;
        // until() keeps pumping the main looper while it waits, so main-thread callbacks that
        // deliver the loaded data run during these 3 seconds.
        TestSupport.until(() -> System.currentTimeMillis() > until);

        View root = shown.getWindow().getDecorView();
        // The size is fixed with EXACTLY specs to the same 480x800 as the bitmap below, so the
        // whole laid-out screen fits the image.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing " + screen.getSimpleName() + " (app status \"" + SiteServer.appStatus
                + "\"); screenshot: " + png.getAbsolutePath());
    }
}
