package com.dorvofen.app.hapu.activity;

import com.dorvofen.app.hapu.pub.SysConstant;
import com.hyphenate.chat.EMClient;

import org.junit.Before;

/**
 * Each job test begins as the app does on a new phone, so that a rerun is a real rerun: no user in
 * the app or in the chat stand-in, and no session kept from an earlier test (the server stand-in
 * begins again from its seed, ServerStandIn, and Robolectric gives each test new stored data).
 */
public abstract class JobTest {

    @Before
    public void startFresh() {
        SysConstant.userInfo = null;
        SysConstant.ACCESS_TOKEN = "";
        EMClient.getInstance().logout(true);
        PublishJobTest.sessions.clear();
    }
}
