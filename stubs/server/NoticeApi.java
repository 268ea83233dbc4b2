package server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The message endpoints: the caller's notices of one kind (1 praise, 2 comment, 3 new fan), or
 * the system notices (4 news, 5 circle, 6 trade, 7 other; 0 all of them), each with who did it and
 * whether the caller follows them back.
 */
class NoticeApi {

    static void register(HapuServer server) {
        final Store store = server.store;
        server.route("messageNotice/queryList.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                String kind = call.get("kind");
                synchronized (store) {
                    for (Map<String, String> notice : store.notices) {
                        boolean mine = notice.get("userNo").equals("0") || call.user != null && notice.get("userNo").equals(call.user.get("userNo"));
                        boolean ofKind = kind.equals(notice.get("kind")) || kind.equals("0") && "4567".contains(notice.get("kind"));
                        if (mine && ofKind) {
                            Map<String, String> row = new LinkedHashMap<String, String>(notice);
                            Map<String, String> from = store.users.get(notice.get("fromUserNo"));
                            if (from != null) {
                                Map<String, String> who = new LinkedHashMap<String, String>();
                                who.put("userNo", from.get("userNo"));
                                who.put("nickName", from.get("nickName"));
                                who.put("headPortrait", from.get("headPortrait"));
                                who.put("hasFollowed", call.user != null && store.follows(call.user.get("userNo"), from.get("userNo")) ? "1" : "0");
                                row.put("userFollowDTO", new Gson().toJson(who));
                            }
                            rows.add(row);
                        }
                    }
                }
                return ContentApi.page(call, rows);
            }
        });
    }
}
