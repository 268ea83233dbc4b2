package server;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * What the server stand-in holds that no endpoint of the app reads back, for the tests' checks.
 */
public class Held {

    /**
     * Makes the server begin again from its seed, as before the first test: what users made is gone
     * (the lists stay the same objects, so what the tests hold still reads them), and the ids go on
     * counting, so that no new user takes an earlier user's number in the chat stand-in.
     */
    public static Runnable fresh(final HapuServer server) {
        return new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                // A new Store holds only the seed, and it is copied into the live one.
                Store seeded = new Store();
                try {
                    // Only Map and List fields are refilled. Any other field keeps its value,
                    // which is how ids go on counting.
                    for (Field field : Store.class.getDeclaredFields()) {
                        field.setAccessible(true);
                        Object now = field.get(server.store);
                        // Clearing and refilling the same object keeps references the tests
                        // already hold pointing at current data.
                        if (now instanceof Map) {
                            ((Map<Object, Object>) now).clear();
                            ((Map<Object, Object>) now).putAll((Map<Object, Object>) field.get(seeded));
                        } else if (now instanceof List) {
                            ((List<Object>) now).clear();
                            ((List<Object>) now).addAll((List<Object>) field.get(seeded));
                        }
                    }
                } catch (IllegalAccessException e) {
                    // run cannot throw a checked exception, so a reflection failure fails the test
                    // unchecked.
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /**
     * This returns the live list: it grows as the server records, and fresh empties it in place.
     */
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
