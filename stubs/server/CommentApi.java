package server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The comment endpoints of posts and products: the comments of a post or product (newest first,
 * each with its replies under childrenComment), commenting and replying, praising a comment,
 * deleting one's own comment of a post with its replies, and reports (tipOff), which are stored as
 * they come.
 */
class CommentApi {

    static void register(HapuServer server) {
        final Store store = server.store;
        comments(server, store, "userComment/getCommentList.html", "userComment/addComment.html", store.comments, "publishId");
        comments(server, store, "userComment/getProductCommentList.html", "userComment/addProductComment.html", store.productComments, "productId");
        ContentApi.toggle(server, store, "userPraise/praiseComment.html", store.commentPraises, "commentId", true);
        ContentApi.toggle(server, store, "userPraise/cancelPraiseComment.html", store.commentPraises, "commentId", false);
        ContentApi.toggle(server, store, "userPraise/praiseProductComment.html", store.commentPraises, "commentId", true);
        ContentApi.toggle(server, store, "userPraise/cancelPraiseProductComment.html", store.commentPraises, "commentId", false);
        server.route("userComment/deleteComment.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                synchronized (store) {
                    for (Map<String, String> comment : store.comments) {
                        if (comment.get("commentId").equals(call.get("commentId"))) {
                            if (!comment.get("userNo").equals(call.user.get("userNo"))) {
                                return HapuServer.Result.fail("只能删除自己的评论");
                            }
                            for (java.util.Iterator<Map<String, String>> it = store.comments.iterator(); it.hasNext(); ) {
                                Map<String, String> row = it.next();
                                if (row == comment || row.get("parentId").equals(comment.get("commentId"))) {
                                    it.remove();
                                }
                            }
                            return HapuServer.Result.ok("删除成功");
                        }
                    }
                }
                return HapuServer.Result.fail("评论不存在");
            }
        });
        server.route("tipOff/createTipOff.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                if (call.get("tipOffContentId").length() == 0 || call.get("reason").length() == 0) {
                    return HapuServer.Result.fail("举报信息不完整");
                }
                Map<String, String> tipOff = new java.util.LinkedHashMap<String, String>(call.params);
                tipOff.put("userNo", call.user.get("userNo"));
                synchronized (store) {
                    store.tipOffs.add(tipOff);
                }
                return HapuServer.Result.ok("举报成功");
            }
        });
    }

    /**
     * The comments of a post or product (its id under the key), newest first, each with its
     * replies under childrenComment; and commenting or replying.
     */
    private static void comments(HapuServer server, final Store store, String listPath, String addPath, final List<Map<String, String>> comments, final String key) {
        server.route(listPath, new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (store) {
                    for (Map<String, String> comment : comments) {
                        if (comment.get(key).equals(call.get(key)) && comment.get("parentId").equals("0")) {
                            List<Map<String, String>> replies = new ArrayList<Map<String, String>>();
                            for (Map<String, String> reply : comments) {
                                if (reply.get("parentId").equals(comment.get("commentId"))) {
                                    replies.add(0, store.commentView(reply, call.user));
                                }
                            }
                            Map<String, String> row = store.commentView(comment, call.user);
                            row.put("childrenComment", new Gson().toJson(replies));
                            rows.add(row);
                        }
                    }
                }
                return ContentApi.page(call, rows);
            }
        });
        server.route(addPath, new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                if (call.get("content").trim().length() == 0) {
                    return HapuServer.Result.fail("请输入评论内容");
                }
                Map<String, String> comment = store.addComment(comments, key, call.user, call.get(key), call.get("commentId"), call.get("content"));
                if (comment == null) {
                    return HapuServer.Result.fail("评论不存在");
                }
                Map<String, String> post = key.equals("publishId") ? store.row(store.posts, "publishId", call.get(key)) : null;
                if (post != null) {
                    store.notice(post.get("userNo"), "2", call.user, "评论了你的动态", call.get("content"), post, null);
                }
                Map<String, String> reply = new java.util.LinkedHashMap<String, String>();
                reply.put("id", comment.get("commentId"));
                return HapuServer.Result.ok(reply);
            }
        });
    }
}
