package server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The circle endpoints: creating a circle and its owner's changes to it, its details, members,
 * products and newest and hottest posts, joining and quitting, and the circle lists (the
 * recommended and the picked circles, a theme's circles, the caller's circles, those the caller made
 * and those the caller joined, a user's circles, a search by title), each row with the caller's
 * hasJoined.
 */
class SocialApi {

    interface Filter {
        boolean keeps(Map<String, String> social, HapuServer.Call call);
    }

    static void register(HapuServer server) {
        final Store store = server.store;
        server.route("social/createSocial.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                if (call.get("socialTitle").trim().length() == 0) {
                    return HapuServer.Result.fail("请输入圈圈名称");
                }
                Map<String, String> social = store.addSocial(call.user);
                for (String field : new String[]{"socialTitle", "socialDesc", "socialIco", "themeId", "addresCity", "addresGps"}) {
                    social.put(field, call.get(field));
                }
                return HapuServer.Result.ok(store.socialView(social));
            }
        });
        server.route("social/updateSocial.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                synchronized (store) {
                    Map<String, String> social = store.social(call.get("socialId"));
                    if (social == null || call.user == null || !social.get("createUserNo").equals(call.user.get("userNo"))) {
                        return HapuServer.Result.fail("只有圈主可以修改圈圈");
                    }
                    for (String field : new String[]{"socialTitle", "socialDesc"}) {
                        if (call.get(field).trim().length() > 0) {
                            social.put(field, call.get(field));
                        }
                    }
                    return HapuServer.Result.ok(store.socialView(social));
                }
            }
        });
        server.route("social/getSocialDetails.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                synchronized (store) {
                    Map<String, String> social = store.social(call.get("socialId"));
                    if (social == null) {
                        return HapuServer.Result.fail("圈圈不存在");
                    }
                    Map<String, String> details = store.socialView(social);
                    details.put("socialUser", new Gson().toJson(store.memberCards(social, call.user)));
                    details.put("hasJoin", call.user != null && store.related(store.members, "socialId", call.user.get("userNo"), social.get("socialId")) ? "1" : "0");
                    return HapuServer.Result.ok(details);
                }
            }
        });
        server.route("social/querySocialUserList.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                Map<String, String> social = store.social(call.get("socialId"));
                return ContentApi.page(call, social == null ? new ArrayList<Map<String, String>>() : store.memberCards(social, call.user));
            }
        });
        server.route("social/queryHotPublishList.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (store) {
                    for (Map<String, String> post : store.posts) {
                        if (call.get("socialId").equals(post.get("socialId"))) {
                            rows.add(store.postView(post, call.user));
                        }
                    }
                }
                // the most praised first
                Collections.sort(rows, new Comparator<Map<String, String>>() {
                    @Override
                    public int compare(Map<String, String> a, Map<String, String> b) {
                        return Integer.parseInt(b.get("praiseNum")) - Integer.parseInt(a.get("praiseNum"));
                    }
                });
                return ContentApi.page(call, rows);
            }
        });
        list(server, store, "socialRecommend/socialRec.html", new Filter() {
            @Override
            public boolean keeps(Map<String, String> social, HapuServer.Call call) {
                return true;
            }
        });
        list(server, store, "social/getSocialByTheme.html", new Filter() {
            @Override
            public boolean keeps(Map<String, String> social, HapuServer.Call call) {
                return call.get("themeId").equals(social.get("themeId"));
            }
        });
        list(server, store, "social/getMySocial.html", new Filter() {
            @Override
            public boolean keeps(Map<String, String> social, HapuServer.Call call) {
                return call.user != null && store.related(store.members, "socialId", call.user.get("userNo"), social.get("socialId"));
            }
        });
        list(server, store, "social/pickedSocialList.html", new Filter() {
            @Override
            public boolean keeps(Map<String, String> social, HapuServer.Call call) {
                return true;
            }
        });
        ContentApi.posts(server, store, "social/queryNewPublishList.html", new ContentApi.Filter() {
            @Override
            public boolean keeps(Map<String, String> post, HapuServer.Call call) {
                return call.get("socialId").equals(post.get("socialId"));
            }
        });
        member(server, store, "social/joinSocial.html", true);
        member(server, store, "social/quitSocial.html", false);
        list(server, store, "social/getMyCreateSocial.html", new Filter() {
            @Override
            public boolean keeps(Map<String, String> social, HapuServer.Call call) {
                return call.user != null && social.get("createUserNo").equals(call.user.get("userNo"));
            }
        });
        list(server, store, "social/getMyJoinSocial.html", new Filter() {
            @Override
            public boolean keeps(Map<String, String> social, HapuServer.Call call) {
                return call.user != null && !social.get("createUserNo").equals(call.user.get("userNo"))
                        && store.related(store.members, "socialId", call.user.get("userNo"), social.get("socialId"));
            }
        });
        list(server, store, "userPublish/querySocials.html", new Filter() {
            @Override
            public boolean keeps(Map<String, String> social, HapuServer.Call call) {
                return store.related(store.members, "socialId", call.get("userNo"), social.get("socialId"));
            }
        });
        list(server, store, "social/getSocialByTitle.html", new Filter() {
            @Override
            public boolean keeps(Map<String, String> social, HapuServer.Call call) {
                return call.get("socialTitle").length() > 0 && social.get("socialTitle").contains(call.get("socialTitle"));
            }
        });
    }

    private static void list(HapuServer server, final Store store, String path, final Filter filter) {
        server.route(path, new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (store) {
                    for (Map<String, String> social : store.socials) {
                        if (filter.keeps(social, call)) {
                            Map<String, String> row = store.socialView(social);
                            row.put("hasJoined", call.user != null && store.related(store.members, "socialId", call.user.get("userNo"), social.get("socialId")) ? "1" : "0");
                            rows.add(row);
                        }
                    }
                }
                return ContentApi.page(call, rows);
            }
        });
    }

    /**
     * Joining or quitting: the caller becomes or stops being a member; the owner can't quit.
     */
    private static void member(HapuServer server, final Store store, String path, final boolean join) {
        server.route(path, new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                synchronized (store) {
                    Map<String, String> social = store.social(call.get("socialId"));
                    if (social == null) {
                        return HapuServer.Result.fail("圈圈不存在");
                    }
                    if (join) {
                        store.relate(store.members, "socialId", call.user.get("userNo"), social.get("socialId"), true);
                    } else if (social.get("createUserNo").equals(call.user.get("userNo"))) {
                        return HapuServer.Result.fail("圈主不能退出圈圈");
                    } else {
                        store.relate(store.members, "socialId", call.user.get("userNo"), social.get("socialId"), false);
                    }
                    return HapuServer.Result.ok(store.socialView(social));
                }
            }
        });
    }
}
