package com.galveto.birthdaycalendar.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Circular reveals for showing and hiding views. A view that is not attached to a window yet (for
 * example during the activity's onCreate) gets its end state at once, since a reveal can only run
 * on an attached view.
 */
public class AnimationUtils {

    /**
     * The reveal running on each view. A new reveal cancels the old one, so a hide that is still
     * running cannot hide the view again after it was shown.
     */
    private static final Map<View, Animator> running = new WeakHashMap<>();

    /**
     * Shows the view with a circle growing from its centre.
     */
    public static void enterReveal(View view) {
        cancel(view);
        view.setVisibility(View.VISIBLE);
        if (!view.isAttachedToWindow()) {
            return;
        }
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        float finalRadius = (float) Math.hypot(cx, cy);
        start(view, ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius));
    }

    /**
     * Hides the view with a circle shrinking into its centre. The view ends INVISIBLE.
     */
    public static void exitReveal(View view) {
        cancel(view);
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (!view.isAttachedToWindow()) {
            view.setVisibility(View.INVISIBLE);
            return;
        }
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        float initialRadius = (float) Math.hypot(cx, cy);
        Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, initialRadius, 0);
        anim.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
        start(view, anim);
    }

    /**
     * Reveals the view with a circle growing from the middle of its right edge to the left.
     */
    public static void enterRevealRightToLeft(View view) {
        cancel(view);
        view.setVisibility(View.VISIBLE);
        if (!view.isAttachedToWindow()) {
            return;
        }
        int cx = view.getWidth();
        int cy = view.getHeight() / 2;
        float finalRadius = (float) Math.hypot(cx, cy);
        start(view, ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius));
    }

    /**
     * Shrinks the view into the middle of its right edge, then shows it again whole with the given
     * background colour.
     */
    public static void exitRevealRightToLeft(View view, int color) {
        cancel(view);
        if (!view.isAttachedToWindow()) {
            view.setBackgroundColor(color);
            return;
        }
        int cx = view.getWidth();
        int cy = view.getHeight() / 2;
        float initialRadius = (float) Math.hypot(cx, cy);
        Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, initialRadius, 0);
        // Also runs on cancel, so the colour is set however the reveal ends.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setBackgroundColor(color);
            }
        });
        start(view, anim);
    }

    private static void start(View view, Animator anim) {
        running.put(view, anim);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (running.get(view) == animation) {
                    running.remove(view);
                }
            }
        });
        anim.start();
    }

    private static void cancel(View view) {
        Animator anim = running.remove(view);
        if (anim != null) {
            anim.cancel();
        }
    }
}
