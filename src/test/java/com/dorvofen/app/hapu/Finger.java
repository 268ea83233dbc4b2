package com.dorvofen.app.hapu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user's finger can do in the job tests: tap a view only when it is shown, has a size and
 * lies inside its window, see what a screen shows, and wait on the main looper for what the app
 * does next.
 */
public class Finger {

    public static void tap(View view) throws Exception {
        touch(view, false);
    }

    public static void longPress(View view) throws Exception {
        touch(view, true);
    }

    private static void touch(View view, boolean longPress) throws Exception {
        // Pending layout and posted work run first, so the checks below see the current screen.
        idle();
        Rect onScreen = new Rect();
        if (!view.getGlobalVisibleRect(onScreen)) {
            // a finger first scrolls the screen to the view, where a scroller holds it
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            idle();
        }
        // These are the conditions a real finger needs. Failures name the view by its id where it
        // has one.
        assertTrue(name(view) + " is not shown", view.isShown());
        assertTrue(name(view) + " has no size: " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(name(view) + " lies outside the window", view.getGlobalVisibleRect(onScreen));
        // the touch goes to the view, or else to the nearest ancestor that takes it
        View touched = view;
        while (!(longPress ? touched.isLongClickable() : touched.isClickable()) && touched.getParent() instanceof View) {
            touched = (View) touched.getParent();
        }
        if (longPress) {
            assertTrue("nothing takes a long press on " + name(view), touched.isLongClickable());
            touched.performLongClick();
        } else if (touched instanceof android.widget.AdapterView && touched != view) {
            // a list or grid takes the tap on one of its items
            android.widget.AdapterView<?> items = (android.widget.AdapterView<?>) touched;
            // Climbs to the list's direct child, the row that performItemClick is given.
            View item = view;
            while (item.getParent() != items) {
                item = (View) item.getParent();
            }
            int position = items.getPositionForView(item);
            items.performItemClick(item, position, items.getItemIdAtPosition(position));
        } else {
            assertTrue("nothing takes a tap on " + name(view), touched.isClickable());
            touched.performClick();
        }
        idle();
        // Robolectric draws no frames: the scrolls that a tap starts (a pager turning to its page)
        // are run to their end here, as the frames of the next half second would
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // computeScroll over the whole tree moves each running scroller to where the elapsed
        // looper time puts it.
        scroll(view.getRootView());
    }

    private static void scroll(View view) {
        view.computeScroll();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            scroll(((ViewGroup) view).getChildAt(i));
        }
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
        // A hidden or gone view is skipped with everything under it. The search is depth first,
        // the first exact match wins, and unlike shows() it needs the whole text.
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

    /** Runs the main looper, a frame at a time, until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 1000 rounds. Each round moves the looper clock on 20 ms and sleeps 10 ms
        // of real time so work on other threads can finish.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("waited in vain");
    }

    /**
     * Runs the main looper until the activity has started another one, as the app does after a
     * server reply.
     */
    public static Intent started(Activity activity) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadow.getNextStartedActivity();
                // A start without a component is consumed and passed over, and waiting goes on.
                return next[0] != null && next[0].getComponent() != null;
            }
        });
        return next[0];
    }

    /** Whether the view, or a row of a list in it, shows the text. */
    public static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // A partial match is enough here, unlike text().
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // Every adapter row is built afresh and checked, so rows scrolled out of view count too.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (shows(list.getAdapter().getView(i, null, list), text)) {
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void idle() {
        // Moves the main looper clock on by 20 ms, about one frame, and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    private static String name(View view) {
        // Views with an app id are named by their resource entry name, and others by toString.
        return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
    }
}
