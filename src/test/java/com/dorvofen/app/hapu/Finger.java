package com.dorvofen.app.hapu;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user's finger can do in the job tests: tap a view only when it is shown, has a size and
 * lies inside its window, and wait on the main looper for what the app does next.
 */
public class Finger {

    public static void tap(View view) throws Exception {
        idle();
        Rect onScreen = new Rect();
        assertTrue(name(view) + " is not shown", view.isShown());
        assertTrue(name(view) + " has no size: " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(name(view) + " lies outside the window", view.getGlobalVisibleRect(onScreen));
        // the touch goes to the view, or else to the nearest ancestor that takes clicks
        View touched = view;
        while (!touched.isClickable() && touched.getParent() instanceof View) {
            touched = (View) touched.getParent();
        }
        touched.performClick();
        idle();
    }

    /** The shown text view of the screen that reads exactly this text. */
    public static View text(Activity activity, String text) {
        return text(activity.getWindow().getDecorView(), text);
    }

    public static View text(View screen, String text) {
        View found = find(screen, text);
        assertNotNull("no \"" + text + "\" on screen", found);
        return found;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper, a frame at a time, until the condition holds (5 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("waited in vain");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    private static String name(View view) {
        return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
    }
}
