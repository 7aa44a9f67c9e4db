/*
 * Robolectric runner that starts the app as the launcher would, lets it run for about three
 * seconds of mixed simulated and real time, and then records what is on screen. It prints the
 * non-empty texts of the visible TextViews through ShopFixture. It saves a PNG of the decor view,
 * which needs the native graphics mode set on the class to get real pixels.
 */
package com.pellenia.pellenia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): launches the manifest's MAIN/LAUNCHER activity as Android does, prints
 * the texts its first screen shows and saves a picture of it to target/launch.png. Not a test:
 * run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        // The launcher activity class is taken from the manifest at runtime, so this needs no
        // change when the launcher changes. setup() drives the activity through create, start and
        // resume and makes it visible.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // Replies from the server arrive on other threads; give them a few seconds, moving the
        // clock too, so that delayed messages (the image loader's batches) are delivered.
        for (int i = 0; i < 150; i++) {
            // idleFor moves the paused main looper's clock 20 ms ahead and runs what falls due,
            // while the real sleep lets network threads progress; 150 rounds give about 3 seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("Started " + activity.getClass().getName() + ", showing:");
        for (String text : ShopFixture.shownTexts(decor)) {
            System.out.println("  " + text);
        }
        // The bitmap takes the decor view's laid-out size, which follows the screen qualifiers in
        // @Config.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target/
        // does not exist.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture saved to target/launch.png");
    }
}
