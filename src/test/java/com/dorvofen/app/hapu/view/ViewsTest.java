/*
 * Checks three custom views inside an activity built by Robolectric. PasswordInputView cuts its
 * text at its maxLength and tells its listener about each change. SwipeMenuListView builds a menu
 * for each row from a SwipeMenuCreator and reports the row and item tapped.
 * AppBarStateChangeListener turns raw offsets into state changes and reports only when the state
 * differs from the last one.
 */
package com.dorvofen.app.hapu.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.dorvofen.app.hapu.view.listener.AppBarStateChangeListener;
import com.dorvofen.app.hapu.view.swipeListview.SwipeMenu;
import com.dorvofen.app.hapu.view.swipeListview.SwipeMenuCreator;
import com.dorvofen.app.hapu.view.swipeListview.SwipeMenuItem;
import com.dorvofen.app.hapu.view.swipeListview.SwipeMenuListView;
import com.dorvofen.app.hapu.widget.PasswordInputView;
import com.google.android.material.appbar.AppBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @Test
    public void passwordInputViewStopsAtItsLengthAndReportsEveryChange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // maxLength is passed in as an XML attribute of 4, the same way a layout file would set
        // it.
        PasswordInputView input = new PasswordInputView(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.maxLength, "4").build());
        final List<String> seen = new ArrayList<>();
        input.setInputListener(new PasswordInputView.InputListener() {
            @Override
            public void onInputCompleted(String text) {
                seen.add(text);
            }
        });
        // Despite its name, onInputCompleted is expected to fire here for "12", so it is called on
        // every change and not only when all 4 characters are filled.
        input.setText("12");
        // "123456" is cut to "1234" before the listener is called, so it sees "1234" once and
        // never "123456".
        input.setText("123456");
        assertEquals("1234", input.getText().toString());
        assertEquals(Arrays.asList("12", "1234"), seen);
    }

    @Test
    public void swipeMenuListViewReportsTheRowAndTheMenuItemTapped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeMenuListView list = new SwipeMenuListView(activity, null);
        // Each row gets two menu items of width 90, so every menu built must have 2 children.
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu, int position) {
                for (String title : new String[]{"置顶", "删除"}) {
                    SwipeMenuItem item = new SwipeMenuItem(null);
                    item.setTitle(title);
                    item.setWidth(90);
                    item.setBackground(new ColorDrawable(0xFF2B72FD));
                    menu.addMenuItem(item);
                }
            }
        });
        final int[] tapped = new int[2];
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                tapped[0] = position;
                tapped[1] = index;
                return false;
            }
        });
        // The list wraps this adapter, so getAdapter returns a wrapper whose views are rows with
        // the menu attached.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        // Asks for the view of row 2 ("c") directly instead of laying out the list and swiping it.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(2, null, new FrameLayout(activity));
        // Child 1 of the row is the menu layout, holding one view per menu item in the order they
        // were added.
        ViewGroup menu = (ViewGroup) row.getChildAt(1);
        assertEquals(2, menu.getChildCount());
        // Tapping the second item ("删除") should report position 2 and index 1.
        menu.getChildAt(1).performClick();
        assertEquals(2, tapped[0]);
        assertEquals(1, tapped[1]);
    }

    @Test
    public void appBarStateIsReportedOncePerChange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before the AppBarLayout is built because that Material widget checks
        // the context's theme when it is created.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        AppBarLayout bar = new AppBarLayout(activity);
        final List<AppBarStateChangeListener.State> states = new ArrayList<>();
        AppBarStateChangeListener listener = new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                states.add(state);
            }
        };
        // The first offset 0 reports EXPANDED; the second 0 adds nothing because the state did not
        // change.
        listener.onOffsetChanged(bar, 0);
        listener.onOffsetChanged(bar, 0);
        // The bar is never laid out, and the test expects offset -1 to report COLLAPSED.
        listener.onOffsetChanged(bar, -1);
        assertEquals(Arrays.asList(AppBarStateChangeListener.State.EXPANDED, AppBarStateChangeListener.State.COLLAPSED), states);
    }
}
