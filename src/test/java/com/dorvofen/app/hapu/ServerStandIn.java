package com.dorvofen.app.hapu;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.HapuServer;
import server.Held;

/**
 * Does the host's part for the tests: before any test runs it starts the server stand-in on a
 * free loopback port and points the app's settings at it. smsCode reads the SMS code that the
 * server prints to its log.
 */
public class ServerStandIn extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        // Port 0 lets the system choose a free port.
        HapuServer server = HapuServer.start(0);
        server.point();
        // what the server holds that no endpoint of the app reads back (the reports, the power log,
        // the feedback, and the QR logins that a web page starts), for the tests' checks (tests run
        // in Robolectric's class loader, where this class is another one)
        System.getProperties().put("hapu.server.tipOffs", Held.tipOffs(server));
        System.getProperties().put("hapu.server.powerLog", Held.powerLog(server));
        System.getProperties().put("hapu.server.opinions", Held.opinions(server));
        System.getProperties().put("hapu.server.qrLogins", Held.qrLogins(server));
        // and what makes it begin again from its seed, which each job test runs first
        System.getProperties().put("hapu.server.fresh", Held.fresh(server));
    }

    /**
     * Runs the action with System.out captured and returns the code of the last "SMS to mobile"
     * line it printed.
     */
    public static String smsCode(String mobile, Runnable action) {
        // Kept so System.out is restored in the finally block even when the action throws.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        // Everything printed to System.out during the action is searched, from any thread.
        Matcher matcher = Pattern.compile("SMS to " + mobile + ": (\\d+)").matcher(log.toString());
        String code = null;
        // The last match wins, so a code that was sent again replaces the first one. Returns null
        // if no line matched.
        while (matcher.find()) {
            code = matcher.group(1);
        }
        return code;
    }
}
