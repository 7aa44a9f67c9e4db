/*
 * Shared test helpers. server() starts one ShopServer on a loopback port and points the app at it
 * through the shop.scheme and shop.host system properties. waitFor() pumps the main looper until a
 * condition holds. shownTexts() collects the visible, non-empty texts of a view tree.
 */
package com.pellenia.pellenia;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.ShopServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the shop's server stand-in on a loopback port, with the app pointed at it through
 * the shop.scheme/shop.host settings, and waits for replies that arrive on other threads.
 */
public final class ShopFixture {

    /**
     * Shared by every test in the JVM; it is started once and never stopped.
     */
    private static ShopServer sServer;

    private ShopFixture() {
    }

    /**
     * synchronized so concurrent callers cannot start two servers. Port 0 lets the system pick a
     * free port, which getAddress() then reports.
     */
    public static synchronized ShopServer server() throws Exception {
        if (sServer == null) {
            sServer = ShopServer.start(0);
            System.setProperty("shop.scheme", "http");
            System.setProperty("shop.host", sServer.getAddress());
        }
        return sServer;
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline uses wall-clock time, because replies arrive on real threads.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idle() runs only the tasks already due and does not move the looper clock, so
            // delayed messages stay queued.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Reached only after ten seconds with the condition still false, which fails the calling
        // test.
        fail("condition not met in time");
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown() needs the view and all its ancestors visible, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        // Subclasses such as Button and EditText count as TextViews. The recursion is depth-first,
        // so texts come out in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
