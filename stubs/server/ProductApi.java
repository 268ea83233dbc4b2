package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The product endpoints: publishing a product, the product kinds, the search by name, a circle's
 * products, and the
 * products on sale in a city by kind, sorted by price, distance or time.
 */
class ProductApi {

    static void register(HapuServer server) {
        final Store store = server.store;
        server.route("product/addProduct.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                if (call.get("productDes").trim().length() == 0) {
                    return HapuServer.Result.fail("请输入商品描述");
                }
                Map<String, String> product = store.addProduct(call.user);
                for (String field : new String[]{"productDes", "productName", "productPrice", "productStockNum", "productTransportPrice",
                        "productImg", "socialId", "kind"}) {
                    product.put(field, call.get(field));
                }
                // the cover, as the lists read it: the first picture's url
                java.util.regex.Matcher first = java.util.regex.Pattern.compile("\"url\"\\s*:\\s*\"([^\"]*)\"").matcher(call.get("productImg"));
                product.put("imgUrl", first.find() ? first.group(1) : "");
                product.put("createUserCity", call.get("publishCity"));
                product.put("createUserGps", call.get("publishGps"));
                return HapuServer.Result.ok(product);
            }
        });
        server.route("productKind/queryAllKind.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                return HapuServer.Result.ok(store.productKinds);
            }
        });
        server.route("product/selectProductByName.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                String name = call.get("name");
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (store) {
                    for (Map<String, String> product : store.products) {
                        if (name.length() > 0 && (product.get("productDes").contains(name) || product.get("productName").contains(name))) {
                            rows.add(product);
                        }
                    }
                }
                return ContentApi.page(call, rows);
            }
        });
        server.route("product/selectProductBySocialId.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (store) {
                    for (Map<String, String> product : store.products) {
                        if (call.get("socialId").equals(product.get("socialId"))) {
                            rows.add(product);
                        }
                    }
                }
                return ContentApi.page(call, rows);
            }
        });
        server.route("index/onSellProductList.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(final HapuServer.Call call) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (store) {
                    for (Map<String, String> product : store.products) {
                        if ("2".equals(product.get("productState")) && product.get("createUserCity").equals(call.get("city"))
                                && ofKind(store, product.get("kind"), call.get("kind"))) {
                            rows.add(product);
                        }
                    }
                }
                Comparator<Map<String, String>> order = null;
                if (call.get("orderBy").equals("2")) {
                    order = new Comparator<Map<String, String>>() {
                        @Override
                        public int compare(Map<String, String> a, Map<String, String> b) {
                            return Double.compare(Double.parseDouble(a.get("productPrice")), Double.parseDouble(b.get("productPrice")));
                        }
                    };
                } else if (call.get("orderBy").equals("3")) {
                    order = new Comparator<Map<String, String>>() {
                        @Override
                        public int compare(Map<String, String> a, Map<String, String> b) {
                            return Double.compare(distance(a.get("createUserGps"), call.get("location")), distance(b.get("createUserGps"), call.get("location")));
                        }
                    };
                }
                if (order != null) {
                    // condition "2" ascending, "1" descending
                    Collections.sort(rows, call.get("condition").equals("1") ? Collections.reverseOrder(order) : order);
                } else if (call.get("orderBy").equals("4") && call.get("condition").equals("2")) {
                    Collections.reverse(rows);
                }
                return ContentApi.page(call, rows);
            }
        });
    }

    /**
     * Kind "" or "0" is every kind; a top kind holds its secondary kinds.
     */
    private static boolean ofKind(Store store, String kind, String wanted) {
        if (wanted.length() == 0 || wanted.equals("0") || wanted.equals(kind)) {
            return true;
        }
        for (Map<String, String> top : store.productKinds) {
            if (top.get("id").equals(wanted) && top.get("secondaryKind").contains("\"" + kind + "\"")) {
                return true;
            }
        }
        return false;
    }

    private static double distance(String gps, String from) {
        try {
            String[] a = gps.split(","), b = from.split(",");
            return Math.hypot(Double.parseDouble(a[0]) - Double.parseDouble(b[0]), Double.parseDouble(a[1]) - Double.parseDouble(b[1]));
        } catch (RuntimeException e) {
            return Double.MAX_VALUE;
        }
    }
}
