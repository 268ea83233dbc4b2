package server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Mine tab's endpoints: the caller's praise and collect counts, the notice settings, feedback,
 * the help desk's questions, editing the profile and the homepage background, a user's posts,
 * charging a user's homepage (which raises their power) and the power record, the visits both
 * ways, the caller's follows, fans and friends, the posts the caller praised or collected (and
 * taking a selection of them back), and the log of viewed posts.
 */
class UserApi {

    /** The profile fields that the user edits; the number, token and mobile stay. */
    private static final List<String> EDITABLE = Arrays.asList("nickName", "headPortrait", "sex", "birthday", "personalProfile",
            "province", "city", "cityName", "commentSettings", "locationSettings", "voiceSettings", "videoSettings",
            "personalizedRecommendation", "privateMessageSettings", "hapuNo");

    /** The notices that the user lets through, each "1" (on, as they start) or "0". */
    private static final List<String> NOTICES = Arrays.asList("comment", "contentRecommend", "newContent", "newFollow",
            "praiseCollect", "privateLetter", "serviceNotice", "shopNotice", "sysMessageNotice");

    static void register(HapuServer server) {
        final Store store = server.store;
        server.route("userPersonalization/queryByUserNo.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                return HapuServer.Result.ok(notices(store, call.user));
            }
        });
        server.route("userPersonalization/modifyUserPersonalization.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                synchronized (store) {
                    Map<String, String> notices = notices(store, call.user);
                    for (String field : NOTICES) {
                        if ("1".equals(call.params.get(field)) || "0".equals(call.params.get(field))) {
                            notices.put(field, call.params.get(field));
                        }
                    }
                }
                return HapuServer.Result.ok("设置成功");
            }
        });
        server.route("userPraise/likeAndCollection.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                int published = 0, praised = 0, collected = 0;
                synchronized (store) {
                    for (Map<String, String> post : store.posts) {
                        if (post.get("userNo").equals(call.user.get("userNo"))) {
                            published++;
                            praised += store.count(store.praises, "publishId", post.get("publishId"));
                            collected += store.count(store.collects, "publishId", post.get("publishId"));
                        }
                    }
                }
                Map<String, String> counts = new LinkedHashMap<String, String>();
                counts.put("numOfCurrentlyPublishedContent", "" + published);
                counts.put("numOfLightsCurrentlyAcquired", "" + praised);
                counts.put("numOfFavoritesCurrentlyObtained", "" + collected);
                return HapuServer.Result.ok(counts);
            }
        });
        server.route("user/updateUser.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                synchronized (store) {
                    Map<String, String> other = store.userBy("nickName", call.params.get("nickName"));
                    if (other != null && other != call.user) {
                        return HapuServer.Result.fail("该昵称已被使用");
                    }
                    for (String field : EDITABLE) {
                        if (call.params.containsKey(field)) {
                            call.user.put(field, call.params.get(field));
                        }
                    }
                }
                return HapuServer.Result.ok("修改成功");
            }
        });
        server.route("opinion/createOpinion.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                if (!call.get("feedbackType").matches("[12]") || call.get("feedbackContent").trim().length() < 5) {
                    return HapuServer.Result.fail("反馈信息不能少于5个字");
                }
                Map<String, String> opinion = new LinkedHashMap<String, String>();
                opinion.put("userNo", call.user.get("userNo"));
                opinion.put("feedbackType", call.get("feedbackType"));
                opinion.put("feedbackContent", call.get("feedbackContent"));
                opinion.put("feedbackImg", call.get("feedbackImg"));
                opinion.put("appVersion", call.get("appVersion"));
                opinion.put("crtime", Store.now());
                synchronized (store) {
                    store.opinions.add(opinion);
                }
                return HapuServer.Result.ok("提交成功");
            }
        });
        server.route("customer/dictItemDetails.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (Map<String, String> type : store.helpTypes) {
                    if (type.get("dictCode").equals(call.get("dictCode"))) {
                        rows.add(type);
                    }
                }
                return HapuServer.Result.ok(rows);
            }
        });
        server.route("customer/queryCustomer.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (Map<String, String> question : store.helpQuestions) {
                    boolean ofType = question.get("businessType").equals(call.get("businessType")) && question.get("questionType").equals(call.get("questionType"));
                    boolean asked = call.get("title").trim().length() > 0 && question.get("title").contains(call.get("title").trim());
                    if (ofType || asked) {
                        rows.add(question);
                    }
                }
                return HapuServer.Result.ok(rows);
            }
        });
        server.route("userBackground/defaultBackgroundList.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                return HapuServer.Result.ok(store.backgrounds);
            }
        });
        server.route("userBackground/modifyUserBackground.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                if (call.get("imgUrl").length() == 0) {
                    return HapuServer.Result.fail("请选择背景");
                }
                call.user.put("background", call.get("imgUrl"));
                return HapuServer.Result.ok("设置成功");
            }
        });
        ContentApi.posts(server, store, "userPublish/getMyPublic.html", new ContentApi.Filter() {
            @Override
            public boolean keeps(Map<String, String> post, HapuServer.Call call) {
                String userNo = call.get("userNo").length() == 0 || call.get("userNo").equals("0") ? call.user == null ? "" : call.user.get("userNo") : call.get("userNo");
                String kind = call.get("kind");
                return post.get("userNo").equals(userNo) && (kind.length() == 0 || kind.equals("0") || kind.equals(post.get("publishKind")));
            }
        });
        server.route("userPraiseHomepage/createPraiseHomepage.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                Map<String, String> owner = store.users.get(call.get("userNoHomepage"));
                if (owner == null || owner == call.user) {
                    return HapuServer.Result.fail("不能为自己充电");
                }
                Map<String, String> change = new LinkedHashMap<String, String>();
                change.put("userNo", owner.get("userNo"));
                change.put("power", "1");
                change.put("fromUserNo", call.user.get("userNo"));
                change.put("userName", call.user.get("nickName"));
                change.put("userImg", call.user.get("headPortrait"));
                // a record shows as a text card
                change.put("kind", "1");
                change.put("title", "充电");
                change.put("content", call.user.get("nickName") + "为你充电");
                change.put("crtime", Store.now());
                synchronized (store) {
                    store.powerLog.add(0, change);
                }
                return HapuServer.Result.ok(Collections.singletonMap("power", "" + store.power(owner.get("userNo"))));
            }
        });
        server.route("userPowerChangeRecord/queryUserPowerChangeRecord.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (store) {
                    for (Map<String, String> change : store.powerLog) {
                        if (call.user != null && call.user.get("userNo").equals(change.get("userNo"))) {
                            rows.add(change);
                        }
                    }
                }
                return ContentApi.page(call, rows);
            }
        });
        server.route("Visitor/createVisitRecord.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null || store.users.get(call.get("userNo")) == null || call.get("userNo").equals(call.user.get("userNo"))) {
                    return HapuServer.Result.fail("访问记录无效");
                }
                synchronized (store) {
                    store.relate(store.visits, "visitorUserNo", call.get("userNo"), call.user.get("userNo"), false);
                    store.relate(store.visits, "visitorUserNo", call.get("userNo"), call.user.get("userNo"), true);
                    store.visits.get(store.visits.size() - 1).put("visitTime", Store.now());
                }
                return HapuServer.Result.ok("操作成功");
            }
        });
        visitors(server, store, "Visitor/whoSawMe.html", "userNo", "visitorUserNo");
        visitors(server, store, "Visitor/whoIHaveSeen.html", "visitorUserNo", "userNo");
        follows(server, store, "userFollow/queryMyFollows.html", true, false);
        follows(server, store, "userFollow/queryMyFans.html", false, true);
        follows(server, store, "userFollow/queryMyFriends.html", true, true);
        liked(server, store, "userPraise/userpraisePublishList.html", store.praises);
        liked(server, store, "userCollect/userCollectList.html", store.collects);
        takeBack(server, store, "userPraise/cancelPraisePublishes.html", store.praises);
        takeBack(server, store, "userCollect/cancelCollectPublishes.html", store.collects);
        server.route("UserLog/createUserLog.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                Map<String, String> post = store.row(store.posts, "publishId", call.get("publishId"));
                if (call.user == null || post == null) {
                    return HapuServer.Result.fail("内容不存在");
                }
                Map<String, String> log = new LinkedHashMap<String, String>();
                log.put("userNo", call.user.get("userNo"));
                log.put("publishId", post.get("publishId"));
                log.put("kind", call.get("kind"));
                // a news article has no theme
                Map<String, String> theme = post.get("themeId") == null ? null : store.row(store.themes, "themeId", post.get("themeId"));
                log.put("colorValue", theme == null ? "" : theme.get("themeColor"));
                log.put("crtime", Store.now());
                synchronized (store) {
                    store.userLog.add(0, log);
                }
                return HapuServer.Result.ok("操作成功");
            }
        });
        server.route("UserLog/queryUserLogByUserNo.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (store) {
                    for (Map<String, String> log : store.userLog) {
                        if (log.get("userNo").equals(call.get("userNo"))) {
                            rows.add(log);
                        }
                    }
                }
                HapuServer.Result page = ContentApi.page(call, rows);
                page.more.put("sum", "" + rows.size());
                return page;
            }
        });
    }

    /** The user's notice settings, made with every notice on at the first ask. */
    private static Map<String, String> notices(Store store, Map<String, String> user) {
        synchronized (store) {
            Map<String, String> notices = store.row(store.personalizations, "userNo", user.get("userNo"));
            if (notices == null) {
                notices = new LinkedHashMap<String, String>();
                notices.put("userNo", user.get("userNo"));
                for (String field : NOTICES) {
                    notices.put(field, "1");
                }
                store.personalizations.add(notices);
            }
            return notices;
        }
    }

    /** The users on the other side of the caller's visits, each with the time of the visit. */
    private static void visitors(HapuServer server, final Store store, String path, final String mine, final String theirs) {
        server.route(path, new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (store) {
                    for (int i = store.visits.size() - 1; i >= 0; i--) {
                        Map<String, String> visit = store.visits.get(i);
                        if (visit.get(mine).equals(call.user.get("userNo"))) {
                            Map<String, String> row = store.userView(store.users.get(visit.get(theirs)), call.user);
                            row.put("visitTime", visit.get("visitTime"));
                            rows.add(row);
                        }
                    }
                }
                HapuServer.Result page = ContentApi.page(call, rows);
                return new HapuServer.Result(true, null, Collections.singletonMap("visitor", new Gson().toJson(page.result)), page.total);
            }
        });
    }

    /** The users whom the caller follows, who follow the caller, or both. */
    private static void follows(HapuServer server, final Store store, String path, final boolean followed, final boolean following) {
        server.route(path, new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                String me = call.user.get("userNo");
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (store) {
                    for (Map<String, String> user : store.users.values()) {
                        String other = user.get("userNo");
                        if (!other.equals(me) && (!followed || store.follows(me, other)) && (!following || store.follows(other, me))) {
                            rows.add(store.userView(user, call.user));
                        }
                    }
                }
                return ContentApi.page(call, rows);
            }
        });
    }

    /** The posts that the caller praised (or collected), the latest first. */
    private static void liked(HapuServer server, final Store store, String path, final List<Map<String, String>> relation) {
        server.route(path, new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (store) {
                    for (int i = relation.size() - 1; i >= 0; i--) {
                        Map<String, String> post = store.row(store.posts, "publishId", relation.get(i).get("publishId"));
                        if (call.user != null && relation.get(i).get("userNo").equals(call.user.get("userNo")) && post != null) {
                            rows.add(store.postView(post, call.user));
                        }
                    }
                }
                return ContentApi.page(call, rows);
            }
        });
    }

    /** Takes back the caller's praise (or collect) of each post in "pubIds", comma separated. */
    private static void takeBack(HapuServer server, final Store store, String path, final List<Map<String, String>> relation) {
        server.route(path, new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                if (call.get("pubIds").length() == 0) {
                    return HapuServer.Result.fail("请选择内容");
                }
                for (String id : call.get("pubIds").split(",")) {
                    store.relate(relation, "publishId", call.user.get("userNo"), id.trim(), false);
                }
                return HapuServer.Result.ok("删除成功");
            }
        });
    }
}
