/*
 * Inflates every layout file in the app's source layout directory inside a Robolectric activity.
 * When a layout throws while inflating, the test fails with that layout's name.
 */
package com.dorvofen.app.hapu;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvofen.app.hapu.activity.common.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The path is relative to the working directory, so the run has to start where
        // src/main/res is reachable.
        String[] files = new File("src/main/res/layout").list();
        assertTrue(files.length > 300);
        for (String file : files) {
            // Drops the four-character extension, e.g. item_row.xml becomes item_row, which is the
            // name getIdentifier looks up.
            String name = file.substring(0, file.length() - 4);
            try {
                // The FrameLayout only supplies layout params; false keeps the inflated view
                // unattached.
                View view = inflater.inflate(activity.getResources().getIdentifier(name, "layout", activity.getPackageName()), new FrameLayout(activity), false);
                assertNotNull(view);
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + name + " does not inflate", e);
            }
        }
    }
}
