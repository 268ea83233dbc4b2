package com.dorvofen.app.hapu.activity;

import android.os.Looper;

import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.AsyncTask;
import com.hyphenate.chat.EMClient;

import org.junit.Before;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each job test begins as the app does on a new phone, so that a rerun is a real rerun: the server
 * stand-in begins again from its seed, there is no user in the app or in the chat stand-in, and no
 * session is kept from an earlier test (Robolectric gives each test new stored data).
 */
public abstract class JobTest {

    @Before
    public void startFresh() throws InterruptedException {
        // what an earlier test's screens still ask the server ends first, and their answers come
        // now, before this test's user is set
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof AsyncTask) {
                // Each thread gets at most five seconds, so one that never ends slows the start of
                // the test but does not hang it.
                thread.join(5000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ((Runnable) System.getProperties().get("hapu.server.fresh")).run();
        SysConstant.userInfo = null;
        SysConstant.ACCESS_TOKEN = "";
        // The chat client is signed out as well, because the chat tests sign in on it apart from
        // the app's session.
        EMClient.getInstance().logout(true);
        PublishJobTest.sessions.clear();
    }
}
