package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The content endpoints: publishing a mood (kind 1), pictures (2) or a short video (3), deleting
 * one's own post, praising and collecting a post, the home feed by theme (a post is of its
 * circle's theme), the posts of a city, the caller's chosen themes in their order and their
 * change, a post's details, the suggested videos and news articles, the 圈圈 video feed, a user's
 * video collection and its videos, the hot searches, the current app version, and the user search.
 */
class ContentApi {

    interface Filter {
        boolean keeps(Map<String, String> post, HapuServer.Call call);
    }

    static void register(HapuServer server) {
        final Store store = server.store;
        publish(server, store, "publish/publishMood.html", "1");
        publish(server, store, "publish/publishPicture.html", "2");
        publish(server, store, "publish/publishShortVideo.html", "3");
        toggle(server, store, "userPraise/praisePublish.html", store.praises, "publishId", true);
        toggle(server, store, "userPraise/cancelPraisePublish.html", store.praises, "publishId", false);
        toggle(server, store, "userCollect/collectPublish.html", store.collects, "publishId", true);
        toggle(server, store, "userCollect/cancelCollectPublish.html", store.collects, "publishId", false);
        posts(server, store, "index/queryIndexPublishList.html", new Filter() {
            @Override
            public boolean keeps(Map<String, String> post, HapuServer.Call call) {
                return call.get("themeId").length() == 0 || call.get("themeId").equals("0") || call.get("themeId").equals(post.get("themeId"));
            }
        });
        posts(server, store, "index/indexPublishByGps.html", new Filter() {
            @Override
            public boolean keeps(Map<String, String> post, HapuServer.Call call) {
                return call.get("city").equals(post.get("addressCity"));
            }
        });
        posts(server, store, "index/queryIndexSuggestPublisVideohList.html", new Filter() {
            @Override
            public boolean keeps(Map<String, String> post, HapuServer.Call call) {
                return "3".equals(post.get("publishKind")) || "4".equals(post.get("publishKind"));
            }
        });
        server.route("index/RecommendedShortVideoList.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (store) {
                    for (Map<String, String> post : store.posts) {
                        if ("3".equals(post.get("publishKind"))) {
                            Map<String, String> view = store.postView(post, call.user);
                            // the names that the 圈圈 feed reads
                            view.put("title", post.get("publishContent"));
                            view.put("hasFollow", view.get("hasFollowed"));
                            rows.add(view);
                        }
                    }
                }
                return page(call, rows);
            }
        });
        server.route("index/getIndexAll.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                if (call.user != null && call.user.get("themeIds") != null) {
                    for (String themeId : call.user.get("themeIds").split(",")) {
                        for (Map<String, String> theme : store.themes) {
                            if (theme.get("themeId").equals(themeId)) {
                                rows.add(theme);
                            }
                        }
                    }
                }
                return HapuServer.Result.ok(rows);
            }
        });
        server.route("publish/getPublishDetails.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                synchronized (store) {
                    for (Map<String, String> post : store.posts) {
                        if (post.get("publishId").equals(call.get("publishId"))) {
                            return HapuServer.Result.ok(store.postView(post, call.user));
                        }
                    }
                }
                return HapuServer.Result.fail("内容不存在");
            }
        });
        server.route("index/popularSearches.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                return HapuServer.Result.ok(store.hotSearches);
            }
        });
        server.route("publish/deleteActivity.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                synchronized (store) {
                    for (Map<String, String> post : store.posts) {
                        if (post.get("publishId").equals(call.get("publishId"))) {
                            if (!post.get("userNo").equals(call.user.get("userNo"))) {
                                return HapuServer.Result.fail("只能删除自己的内容");
                            }
                            store.deletePost(post);
                            return HapuServer.Result.ok("删除成功");
                        }
                    }
                }
                return HapuServer.Result.fail("内容不存在");
            }
        });
        server.route("userPublish/getMyVideoPackage.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                if (store.users.get(call.get("userNo")) != null && !store.videosOf(call.get("userNo")).isEmpty()) {
                    rows.add(store.collection(call.get("userNo")));
                }
                return page(call, rows);
            }
        });
        server.route("userPublish/queryPublishList.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (store.users.get(call.get("packageId")) == null) {
                    return HapuServer.Result.fail("合集不存在");
                }
                Map<String, String> collection = store.collection(call.get("packageId"));
                collection.put("publishList", new com.google.gson.Gson().toJson(episodes(store, call)));
                return HapuServer.Result.ok(collection);
            }
        });
        server.route("publish/getPackageVideoList.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                return page(call, store.users.get(call.get("videoPackageId")) == null ? new ArrayList<Map<String, String>>() : episodes(store, call));
            }
        });
        server.route("appVersion/remindToUpdate.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                return HapuServer.Result.ok(store.appVersion);
            }
        });
        server.route("index/getIndexSocialTheme.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                return HapuServer.Result.ok(store.themes);
            }
        });
        server.route("userInterests/modifyAll.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                call.user.put("themeIds", call.get("themeIds"));
                return HapuServer.Result.ok("修改成功");
            }
        });
        server.route("user/getUserInfoByNickName.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                String nickName = call.get("nickName");
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (store) {
                    for (Map<String, String> user : store.users.values()) {
                        if (nickName.length() > 0 && user.get("nickName") != null && user.get("nickName").contains(nickName)) {
                            rows.add(store.userView(user, call.user));
                        }
                    }
                }
                return page(call, rows);
            }
        });
    }

    /**
     * The videos of the collection named by packageId or videoPackageId, oldest first, as the
     * caller sees them.
     */
    private static List<Map<String, String>> episodes(Store store, HapuServer.Call call) {
        String userNo = call.get("packageId").length() > 0 ? call.get("packageId") : call.get("videoPackageId");
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> video : store.videosOf(userNo)) {
            Map<String, String> row = store.postView(video, call.user);
            row.put("createTime", video.get("crtime"));
            rows.add(row);
        }
        return rows;
    }

    /**
     * A list of posts: those the filter keeps, newest first, each as the caller sees it, paged.
     */
    static void posts(HapuServer server, final Store store, String path, final Filter filter) {
        server.route(path, new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (store) {
                    for (Map<String, String> post : store.posts) {
                        if (filter.keeps(post, call)) {
                            rows.add(store.postView(post, call.user));
                        }
                    }
                }
                return page(call, rows);
            }
        });
    }

    /**
     * Turning the caller's relation to a row on or off (a praise, a collect): the row's id comes
     * in under the key.
     */
    static void toggle(HapuServer server, final Store store, String path, final List<Map<String, String>> relation, final String key, final boolean on) {
        server.route(path, new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                if (call.get(key).length() == 0) {
                    return HapuServer.Result.fail("参数错误");
                }
                store.relate(relation, key, call.user.get("userNo"), call.get(key), on);
                Map<String, String> post = relation == store.praises ? store.row(store.posts, "publishId", call.get(key)) : null;
                if (on && post != null) {
                    store.notice(post.get("userNo"), "1", call.user, "赞了你的动态", "", post, null);
                }
                return HapuServer.Result.ok("操作成功");
            }
        });
    }

    private static void publish(HapuServer server, final Store store, String path, final String kind) {
        server.route(path, new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                String text = call.get("text");
                if (kind.equals("1") && text.trim().length() == 0) {
                    return HapuServer.Result.fail("请输入内容");
                }
                Map<String, String> post = store.addPost(call.user, kind);
                post.put("publishContent", text);
                post.put("publishTitle", text);
                post.put("socialId", call.get("socialId"));
                post.put("themeId", store.themeOfSocial(call.get("socialId")));
                post.put("addressCity", call.get("addressCity"));
                post.put("addressGps", call.get("addressGPS"));
                if (kind.equals("2")) {
                    post.put("publishImg", call.get("picture"));
                } else if (kind.equals("3")) {
                    post.put("publishImg", call.get("picture"));
                    post.put("imgUrl", call.get("picture"));
                    post.put("videoUrl", call.get("video"));
                }
                return HapuServer.Result.ok(post);
            }
        });
    }

    /**
     * The rows of page "page" (from 1) of "row" (or "pageSize") rows, with the total.
     */
    static HapuServer.Result page(HapuServer.Call call, List<Map<String, String>> rows) {
        int row = parse(call.get("row").length() > 0 ? call.get("row") : call.get("pageSize"), 20);
        int page = Math.max(parse(call.get("page"), 1), 1);
        int from = Math.min((page - 1) * row, rows.size());
        return HapuServer.Result.page(new ArrayList<Map<String, String>>(rows.subList(from, Math.min(from + row, rows.size()))), rows.size());
    }

    private static int parse(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
