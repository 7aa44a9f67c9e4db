/*
 * Helpers shared by the browsing tests: throughDeepLink lets a test check the screen a tap finally
 * reaches rather than the VIEW intent the screen sends, findAll walks the visible view tree,
 * clickRow taps a list row by adapter position, and shownOf filters shown texts.
 */
package com.pellenia.pellenia.browse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pellenia.pellenia.activities.DeepLinkActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the browsing tests: following a deep link, finding views, tapping list rows. */
final class Browsing {

    private Browsing() {
    }

    /** The screen the activity's last VIEW intent opens, as the manifest's deep-link handler dispatches it. */
    static Intent throughDeepLink(Activity from) {
        // Takes the next started intent off the queue, so each call checks one tap in order.
        Intent view = shadowOf(from).getNextStartedActivity();
        assertEquals(DeepLinkActivity.class.getName(),
                view.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        // Only create() runs, which the caller relies on being enough for the handler to start its
        // target; that intent is returned.
        Activity handler = Robolectric.buildActivity(DeepLinkActivity.class, view).create().get();
        return shadowOf(handler).getNextStartedActivity();
    }

    /** The shown views of the class under the view, in layout order. */
    static <T extends View> List<T> findAll(View view, Class<T> cls) {
        List<T> found = new ArrayList<>();
        // A hidden view and all of its children are skipped, and a matching view is taken without
        // looking inside it.
        if (view.isShown() && cls.isInstance(view)) {
            found.add(cls.cast(view));
        } else if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), cls));
            }
        }
        return found;
    }

    static void clickRow(ListView list, int position) {
        // getChildAt counts only laid-out rows, so the adapter position is shifted by the first
        // visible one: position 3 with first visible 1 gives child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /** The texts in the order shown, keeping only the expected ones. */
    static List<String> shownOf(List<String> shown, List<String> expected) {
        // Works on a copy, so the caller's list is unchanged; repeated texts in shown are all
        // kept.
        List<String> kept = new ArrayList<>(shown);
        kept.retainAll(expected);
        return kept;
    }
}
