/*
 * Registers the product routes on the server, each an anonymous handler that reads or edits
 * product maps held in the shared Store, with most handlers locking the store while they work.
 * Edits and state moves first pass through own, which accepts only the caller's own product, and a
 * state move succeeds only when the current productState is one of the listed source states. The
 * list routes run store.products through a Filter, turn each match into a view and page the
 * result. The city index route also matches kinds through their secondary kinds, then sorts by
 * price or by straight-line gps distance, or reverses the list for order 4.
 */
package server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The product endpoints: publishing and editing a product, its price and its state (on and off
 * the shelf, deleted), its details, praise and collect, the caller's products, the product kinds,
 * the search by name, a circle's products, a user's goods, and the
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
                fill(product, call);
                return HapuServer.Result.ok(product);
            }
        });
        server.route("product/modProduct.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                synchronized (store) {
                    Map<String, String> product = own(store, call);
                    if (product == null) {
                        return HapuServer.Result.fail("只能修改自己的商品");
                    }
                    fill(product, call);
                    return HapuServer.Result.ok(store.productView(product, call.user));
                }
            }
        });
        server.route("product/modProductPrice.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                synchronized (store) {
                    Map<String, String> product = own(store, call);
                    if (product == null) {
                        return HapuServer.Result.fail("只能修改自己的商品");
                    }
                    try {
                        product.put("productPrice", "" + Double.parseDouble(call.get("price")));
                    } catch (NumberFormatException e) {
                        return HapuServer.Result.fail("请输入正确的价格");
                    }
                    return HapuServer.Result.ok(store.productView(product, call.user));
                }
            }
        });
        // the states that the owner's menu reads: 5 on the shelf again, 6 off it, 4 deleted
        state(server, store, "product/sellProduct.html", "6", "5");
        state(server, store, "product/offProduct.html", "25", "6");
        state(server, store, "product/delProduct.html", "12356", "4");
        server.route("product/productDetail.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                Map<String, String> product = store.product(call.get("productId"));
                return product == null ? HapuServer.Result.fail("商品不存在") : HapuServer.Result.ok(store.productView(product, call.user));
            }
        });
        ContentApi.toggle(server, store, "userPraise/praiseProduct.html", store.productPraises, "productId", true);
        ContentApi.toggle(server, store, "userPraise/cancelPraiseProduct.html", store.productPraises, "productId", false);
        ContentApi.toggle(server, store, "userCollect/collectProduct.html", store.productCollects, "productId", true);
        ContentApi.toggle(server, store, "userCollect/cancelCollectProduct.html", store.productCollects, "productId", false);
        list(server, store, "product/myProductList.html", new Filter() {
            @Override
            public boolean keeps(Map<String, String> product, HapuServer.Call call) {
                return call.user != null && product.get("createUserNo").equals(call.user.get("userNo")) && !"4".equals(product.get("productState"));
            }
        });
        server.route("productKind/queryAllKind.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                return HapuServer.Result.ok(store.productKinds);
            }
        });
        list(server, store, "product/selectProductByName.html", new Filter() {
            @Override
            public boolean keeps(Map<String, String> product, HapuServer.Call call) {
                String name = call.get("name");
                return onSale(product) && name.length() > 0 && (product.get("productDes").contains(name) || product.get("productName").contains(name));
            }
        });
        list(server, store, "product/onSellProductList.html", new Filter() {
            @Override
            public boolean keeps(Map<String, String> product, HapuServer.Call call) {
                return onSale(product) && product.get("createUserNo").equals(call.get("userNo"));
            }
        });
        list(server, store, "product/selectProductBySocialId.html", new Filter() {
            @Override
            public boolean keeps(Map<String, String> product, HapuServer.Call call) {
                return onSale(product) && call.get("socialId").equals(product.get("socialId"));
            }
        });
        server.route("index/onSellProductList.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(final HapuServer.Call call) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (store) {
                    for (Map<String, String> product : store.products) {
                        if (onSale(product) && product.get("createUserCity").equals(call.get("city")) && ofKind(store, product.get("kind"), call.get("kind"))) {
                            rows.add(store.productView(product, call.user));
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

    interface Filter {
        boolean keeps(Map<String, String> product, HapuServer.Call call);
    }

    private static void list(HapuServer server, final Store store, String path, final Filter filter) {
        server.route(path, new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (store) {
                    for (Map<String, String> product : store.products) {
                        if (filter.keeps(product, call)) {
                            rows.add(store.productView(product, call.user));
                        }
                    }
                }
                return ContentApi.page(call, rows);
            }
        });
    }

    /** On the shelf: passed review (2) or put on again (5). */
    private static boolean onSale(Map<String, String> product) {
        return "2".equals(product.get("productState")) || "5".equals(product.get("productState"));
    }

    /** The caller's own product of the call's productId, or null. */
    private static Map<String, String> own(Store store, HapuServer.Call call) {
        Map<String, String> product = store.product(call.get("productId"));
        return product != null && call.user != null && product.get("createUserNo").equals(call.user.get("userNo")) ? product : null;
    }

    /**
     * The fields that publishing and editing send, and the cover that the lists read: the master
     * picture's url, else the first.
     */
    private static void fill(Map<String, String> product, HapuServer.Call call) {
        for (String field : new String[]{"productDes", "productName", "productPrice", "productStockNum", "productTransportPrice",
                "productImg", "socialId", "kind"}) {
            product.put(field, call.get(field));
        }
        String cover = "";
        for (Map<?, ?> picture : new Gson().fromJson(call.get("productImg").length() > 0 ? call.get("productImg") : "[]", Map[].class)) {
            cover = cover.length() == 0 || Double.valueOf(1).equals(picture.get("isMaster")) ? String.valueOf(picture.get("url")) : cover;
        }
        product.put("imgUrl", cover);
        product.put("createUserCity", call.get("publishCity"));
        product.put("createUserGps", call.get("publishGps"));
    }

    /** The owner's move of a product from one of the states to another. */
    private static void state(HapuServer server, final Store store, String path, final String from, final String to) {
        server.route(path, new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                synchronized (store) {
                    Map<String, String> product = own(store, call);
                    if (product == null) {
                        return HapuServer.Result.fail("只能操作自己的商品");
                    }
                    if (!from.contains(product.get("productState"))) {
                        return HapuServer.Result.fail("商品状态不允许此操作");
                    }
                    product.put("productState", to);
                    return HapuServer.Result.ok(store.productView(product, call.user));
                }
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
