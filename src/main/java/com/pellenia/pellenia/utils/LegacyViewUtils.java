/*
 * Alpha animations that show or hide a view, each reporting its end to an optional ViewUtils
 * listener.
 */
package com.pellenia.pellenia.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Fallback of ViewUtils when no transition can run: the view fades in or out instead of changing
 * its bounds.
 */
public class LegacyViewUtils {

    private LegacyViewUtils() {
        throw new AssertionError(getClass().toString() + " cannot be instantiated.");
    }

    public static void legacyMakeViewVisibleAnimated(@NonNull View animatedView, @Nullable final ViewUtils.OnEndTransitionListener listener) {
        // The view turns transparent before it becomes VISIBLE, so the first frame does not flash
        // at full opacity.
        animatedView.setAlpha(0f);
        animatedView.setVisibility(View.VISIBLE);
        // setListener replaces any listener still set on the view's shared ViewPropertyAnimator,
        // including one left by an earlier hide.
        animatedView.animate().alpha(1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onTransitionEnd();
                }
            }
        });
    }

    /**
     * The view ends GONE with its alpha restored, so a later show starts from a visible state.
     */
    public static void legacyMakeViewGoneAnimated(@NonNull final View animatedView, @Nullable final ViewUtils.OnEndTransitionListener listener) {
        // The fade starts from the view's current alpha, so a view that is already partly faded
        // continues from there.
        animatedView.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animatedView.setVisibility(View.GONE);
                animatedView.setAlpha(1f);
                if (listener != null) {
                    listener.onTransitionEnd();
                }
            }
        });
    }
}
