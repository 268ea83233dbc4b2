package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The region endpoints, from the seed's regions (those of the app's assets/regions.json): the hot
 * cities, the provinces, a province's cities and a city's districts.
 */
class AreaApi {

    static void register(HapuServer server) {
        final Store store = server.store;
        server.route("index/getHotCities.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (String id : store.hotCities) {
                    for (Map<String, String> region : store.regions) {
                        if (region.get("id").equals(id)) {
                            rows.add(region);
                        }
                    }
                }
                return HapuServer.Result.ok(rows);
            }
        });
        children(server, store, "regions/getAllProvincesInfo.html");
        children(server, store, "regions/getCitysInfo.html");
        children(server, store, "regions/getCountriesInfo.html");
    }

    /**
     * The regions under "regionsId" (the provinces when none is given), named as the pickers read
     * them.
     */
    private static void children(HapuServer server, final Store store, String path) {
        server.route(path, new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                String parent = call.get("regionsId").length() > 0 ? call.get("regionsId") : "0";
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (Map<String, String> region : store.regions) {
                    if (region.get("parent_id").equals(parent)) {
                        Map<String, String> row = new java.util.LinkedHashMap<String, String>();
                        row.put("regionsId", region.get("id"));
                        row.put("regionname", region.get("name"));
                        row.put("parentId", region.get("parent_id"));
                        rows.add(row);
                    }
                }
                return HapuServer.Result.ok(rows);
            }
        });
    }
}
