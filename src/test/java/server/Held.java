package server;

import java.util.List;
import java.util.Map;

/**
 * What the server stand-in holds that no endpoint of the app reads back, for the tests' checks.
 */
public class Held {

    public static List<Map<String, String>> tipOffs(HapuServer server) {
        return server.store.tipOffs;
    }

    public static List<Map<String, String>> qrLogins(HapuServer server) {
        return server.store.qrLogins;
    }

    public static List<Map<String, String>> opinions(HapuServer server) {
        return server.store.opinions;
    }

    public static List<Map<String, String>> powerLog(HapuServer server) {
        return server.store.powerLog;
    }
}
