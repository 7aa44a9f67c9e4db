/*
 * Animates a view into or out of sight by moving its height between one pixel and WRAP_CONTENT
 * under a ChangeBounds transition on a scene root. It falls back to LegacyViewUtils below KitKat
 * or when no root is given. The caller hears about the end through OnEndTransitionListener. It
 * also reports whether a view shows inside a ScrollView, and sums parent tops to get a view's
 * offset within an ancestor.
 */
package com.pellenia.pellenia.utils;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.transition.ChangeBounds;
import android.transition.Scene;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

public class ViewUtils {

    /**
     * Throwing here means even reflective construction fails, so only the static helpers are
     * usable.
     */
    private ViewUtils() {
        throw new AssertionError(getClass().toString() + " cannot be instantiated.");
    }

    public static void makeViewVisibleAnimated(@Nullable ViewGroup sceneRoot, @NonNull View animatedView, @Nullable OnEndTransitionListener listener) {
        // The transition path needs both KitKat and a scene root, and a null root alone is enough
        // to take the legacy path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && sceneRoot != null) {
            doMakeViewVisibleAnimated(sceneRoot, animatedView, listener);
        } else {
            LegacyViewUtils.legacyMakeViewVisibleAnimated(animatedView, listener);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void doMakeViewVisibleAnimated(@Nullable ViewGroup sceneRoot, @NonNull final View animatedView, @Nullable final OnEndTransitionListener listener) {
        // The one-pixel height is in place before TransitionManager.go takes its starting
        // snapshot, so the animation grows from that height.
        animatedView.getLayoutParams().height = 1;
        animatedView.setVisibility(View.VISIBLE);

        ChangeBounds collapse = new ChangeBounds();

        collapse.addListener(new EndTransactionListener() {
            @Override
            public void onTransitionEnd(Transition transition) {
                if (listener != null) {
                    listener.onTransitionEnd();
                }
            }
        });

        // go captures the start bounds now and the end bounds on the next layout, so the height
        // change made after this call becomes the animated end state.
        TransitionManager.go(new Scene(sceneRoot), collapse);

        animatedView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public static void makeViewGoneAnimated(@Nullable ViewGroup sceneRoot, @NonNull View animatedView, @Nullable OnEndTransitionListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && sceneRoot != null) {
            doMakeViewGoneAnimated(sceneRoot, animatedView, listener);
        } else {
            LegacyViewUtils.legacyMakeViewGoneAnimated(animatedView, listener);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void doMakeViewGoneAnimated(@Nullable ViewGroup sceneRoot, @NonNull final View animatedView, @Nullable final OnEndTransitionListener listener) {
        ChangeBounds collapse = new ChangeBounds();
        collapse.addListener(new EndTransactionListener() {
            @Override
            public void onTransitionEnd(Transition transition) {
                // Height goes back to WRAP_CONTENT only once the view is GONE, so the view is full
                // size again for its next show without a visible jump.
                animatedView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                animatedView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onTransitionEnd();
                }
            }
        });

        TransitionManager.go(new Scene(sceneRoot), collapse);

        // Set after go so the end state is one pixel and the view shrinks from its current height;
        // GONE is applied only when the transition ends.
        animatedView.getLayoutParams().height = 1;
    }

    public static boolean isViewVisible(@NonNull ScrollView scrollView, @NonNull View view) {
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);

        // getLocalVisibleRect writes the view's own visible area into the rect and returns true
        // when some part of the view is on screen.
        return view.getLocalVisibleRect(scrollBounds);
    }

    public static int getRelativeTopOnScroll(@NonNull ScrollView scrollView, @NonNull View child) {
        // A ScrollView holds one direct child, so the offset is measured within the scrolled
        // content rather than the ScrollView itself.
        return getRelativeTop(scrollView.getChildAt(0), child);
    }

    public static int getRelativeTop(@NonNull View rootView, @NonNull View descendant) {
        ViewParent parent = descendant.getParent();
        int top = descendant.getTop();

        // rootView must be an ancestor of descendant, and its own top is not added. For example, a
        // descendant at top 10 inside a layout at top 40 under root gives 10 + 40 = 50.
        while (parent != rootView) {
            // A ViewParent need not be a View, and such a parent adds nothing.
            if (parent instanceof View) {
                top += ((View) parent).getTop();
            }

            parent = parent.getParent();
        }

        return top;
    }

    public interface OnEndTransitionListener {
        void onTransitionEnd();
    }

    /**
     * Leaves every callback but the end one empty, so the anonymous listeners above only implement
     * onTransitionEnd.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static abstract class EndTransactionListener implements Transition.TransitionListener {

        @Override
        public void onTransitionStart(Transition transition) {
        }

        @Override
        public void onTransitionCancel(Transition transition) {
        }

        @Override
        public void onTransitionPause(Transition transition) {
        }

        @Override
        public void onTransitionResume(Transition transition) {
        }

    }
}
