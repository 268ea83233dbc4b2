package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The follow endpoints: following and unfollowing a user, the blacklist (adding, removing, the
 * caller's blacklisted users), the caller's followed users, the posts
 * of the followed users, the recommended users (everyone but the caller and those the caller has
 * marked 不推荐, each with hasFollowed and recent pictures), 不推荐 itself, and the registered users
 * among a list of mobiles (the phone's contacts).
 */
class FollowApi {

    static void register(HapuServer server) {
        final Store store = server.store;
        server.route("userFollow/discover.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (store) {
                    for (String mobile : call.get("mobile").split(",")) {
                        Map<String, String> user = store.userBy("mobile", mobile.trim());
                        if (user != null && (call.user == null || !user.get("userNo").equals(call.user.get("userNo")))) {
                            rows.add(store.userView(user, call.user));
                        }
                    }
                }
                return HapuServer.Result.ok(rows);
            }
        });
        follow(server, store, "userFollow/addFollow.html", true);
        follow(server, store, "userFollow/delFollow.html", false);
        ContentApi.toggle(server, store, "userBlacklist/addBlacklist.html", store.blacklists, "blacklistUserNo", true);
        ContentApi.toggle(server, store, "userBlacklist/delBlacklist.html", store.blacklists, "blacklistUserNo", false);
        users(server, store, "userBlacklist/myBlacklist.html", store.blacklists, "blacklistUserNo");
        users(server, store, "userFollow/queryMyFollowsIndex.html", store.follows, "followUserNo");
        ContentApi.posts(server, store, "index/queryIndexFollowList.html", new ContentApi.Filter() {
            @Override
            public boolean keeps(Map<String, String> post, HapuServer.Call call) {
                return call.user != null && store.follows(call.user.get("userNo"), post.get("userNo"));
            }
        });
        server.route("userFollow/recommendUser.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                String me = call.user.get("userNo");
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (store) {
                    for (Map<String, String> user : store.users.values()) {
                        if (!user.get("userNo").equals(me) && !store.related(store.notRecommended, "otherUserNo", me, user.get("userNo"))) {
                            Map<String, String> row = new java.util.LinkedHashMap<String, String>(user);
                            row.put("hasFollowed", store.follows(me, user.get("userNo")) ? "1" : "0");
                            List<Map<String, String>> pictures = new ArrayList<Map<String, String>>();
                            for (Map<String, String> post : store.posts) {
                                if (user.get("userNo").equals(post.get("userNo")) && post.get("publishImg") != null) {
                                    pictures.add(java.util.Collections.singletonMap("imgUrl", post.get("publishImg")));
                                }
                            }
                            row.put("publishes", new com.google.gson.Gson().toJson(pictures));
                            rows.add(row);
                        }
                    }
                }
                return ContentApi.page(call, rows);
            }
        });
        server.route("index/createUserRecommend.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                store.relate(store.notRecommended, "otherUserNo", call.user.get("userNo"), call.get("otherUserNo"), true);
                return HapuServer.Result.ok("操作成功");
            }
        });
    }

    /**
     * The users that the caller relates to in the list (whom the caller follows, or blacklisted).
     */
    private static void users(HapuServer server, final Store store, String path, final List<Map<String, String>> relation, final String key) {
        server.route(path, new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (store) {
                    for (Map<String, String> user : store.users.values()) {
                        if (call.user != null && store.related(relation, key, call.user.get("userNo"), user.get("userNo"))) {
                            rows.add(user);
                        }
                    }
                }
                return ContentApi.page(call, rows);
            }
        });
    }

    private static void follow(HapuServer server, final Store store, String path, final boolean on) {
        server.route(path, new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                if (store.users.get(call.get("followUserNo")) == null || call.get("followUserNo").equals(call.user.get("userNo"))) {
                    return HapuServer.Result.fail("用户不存在");
                }
                if (on && !store.follows(call.user.get("userNo"), call.get("followUserNo"))) {
                    store.notice(call.get("followUserNo"), "3", call.user, "关注了你", "", null, null);
                }
                store.relate(store.follows, "followUserNo", call.user.get("userNo"), call.get("followUserNo"), on);
                return HapuServer.Result.ok(on ? "关注成功" : "已取消关注");
            }
        });
    }
}
