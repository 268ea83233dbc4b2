/*
 * Launches the manifest's launcher activity under Robolectric and prints its visible views. If
 * that activity started another one, the test builds that one from its intent, lets the main
 * looper run its pending work, and prints it too. Printing walks the view tree down from the
 * content frame and writes one line for each visible view that has an app id or text.
 */
package com.dorvofen.app.hapu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: does the host's part. The server stand-in is already up (the
 * ServerStandIn listener); this starts the launcher activity of the manifest, prints what its screen
 * shows, follows it to the screen it opens and prints that too.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the launch intent's component and is built with that intent, so the
        // intent's extras reach it.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        print(activity);
        // Only the next intent the launcher started is followed, so the walk goes at most one
        // screen deep.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Runs work posted to the main thread during setup, so the printed screen shows what
            // those callbacks filled in.
            shadowOf(Looper.getMainLooper()).idle();
            print(opened);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Names only ids whose top byte is 0x7f, the app's own package in Android's resource id
        // layout; framework ids and unset ids print no id.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // A view with neither an id nor text prints nothing, but its children are still walked.
        if (id.length() > 0 || text.length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.length() > 0 ? " #" + id : "") + (text.length() > 0 ? " \"" + text + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list rather than a nested
                // tree.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
