package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The server stand-in's state, in memory: users (by userNo, each a map of its profile fields),
 * login tokens, SMS codes, OSS credentials and objects, the circle themes, the posts, and the
 * circles with their members (one row a member).
 */
class Store {
    final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    final Map<String, String> smsCodes = new HashMap<String, String>();
    private final List<String> ossTokens = new ArrayList<String>();
    private final Map<String, byte[]> objects = new HashMap<String, byte[]>();
    final List<Map<String, String>> themes = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> posts = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> socials = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> members = new ArrayList<Map<String, String>>();
    private int nextSocialId = 1;
    private int nextPublishId = 1;
    private int nextUserNo = 10001;

    Store() {
        String[][] seed = {{"1", "美食", "FF7A45"}, {"2", "旅行", "36CFC9"}, {"3", "萌宠", "FFC53D"},
                {"4", "数码", "597EF7"}, {"5", "穿搭", "F759AB"}, {"6", "运动", "73D13D"}};
        for (String[] theme : seed) {
            Map<String, String> row = new LinkedHashMap<String, String>();
            row.put("themeId", theme[0]);
            row.put("id", theme[0]);
            row.put("themeName", theme[1]);
            row.put("themeColor", theme[2]);
            row.put("themeIco", "");
            themes.add(row);
        }
    }

    synchronized Map<String, String> userByToken(String token) {
        String userNo = token == null ? null : tokens.get(token);
        return userNo == null ? null : users.get(userNo);
    }

    synchronized Map<String, String> userBy(String field, String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        for (Map<String, String> user : users.values()) {
            if (value.equals(user.get(field))) {
                return user;
            }
        }
        return null;
    }

    synchronized Map<String, String> createUser(String mobile) {
        Map<String, String> user = new LinkedHashMap<String, String>();
        user.put("userNo", "" + nextUserNo++);
        user.put("mobile", mobile);
        users.put(user.get("userNo"), user);
        return user;
    }

    /**
     * A copy of the user with a new login token.
     */
    synchronized Map<String, String> login(Map<String, String> user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("userNo"));
        Map<String, String> copy = new LinkedHashMap<String, String>(user);
        copy.put("token", token);
        return copy;
    }

    /**
     * A new post by the user, newest first.
     */
    synchronized Map<String, String> addPost(Map<String, String> user, String kind) {
        Map<String, String> post = new LinkedHashMap<String, String>();
        post.put("publishId", "" + nextPublishId++);
        post.put("publishKind", kind);
        post.put("userNo", user.get("userNo"));
        post.put("userName", user.get("nickName"));
        post.put("userImg", user.get("headPortrait"));
        post.put("authorUserNo", user.get("userNo"));
        post.put("authorUserName", user.get("nickName"));
        post.put("authorUserImg", user.get("headPortrait"));
        post.put("crtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        for (String counter : new String[]{"praiseNum", "collectNum", "commentNum", "hasPraise", "hasCollect"}) {
            post.put(counter, "0");
        }
        posts.add(0, post);
        return post;
    }

    /**
     * A new circle made by the user, who is its first member; newest first.
     */
    synchronized Map<String, String> addSocial(Map<String, String> user) {
        Map<String, String> social = new LinkedHashMap<String, String>();
        social.put("socialId", "" + nextSocialId++);
        social.put("createUserNo", user.get("userNo"));
        social.put("createUserName", user.get("nickName"));
        socials.add(0, social);
        join(social.get("socialId"), user.get("userNo"));
        return social;
    }

    synchronized String themeOfSocial(String socialId) {
        for (Map<String, String> social : socials) {
            if (social.get("socialId").equals(socialId)) {
                return social.get("themeId");
            }
        }
        return "";
    }

    synchronized void join(String socialId, String userNo) {
        if (!isMember(socialId, userNo)) {
            Map<String, String> member = new LinkedHashMap<String, String>();
            member.put("socialId", socialId);
            member.put("userNo", userNo);
            members.add(member);
        }
    }

    synchronized boolean isMember(String socialId, String userNo) {
        for (Map<String, String> member : members) {
            if (member.get("socialId").equals(socialId) && member.get("userNo").equals(userNo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A copy of the circle with its counts of members and posts as they stand.
     */
    synchronized Map<String, String> socialView(Map<String, String> social) {
        int users = 0, published = 0;
        for (Map<String, String> member : members) {
            users += member.get("socialId").equals(social.get("socialId")) ? 1 : 0;
        }
        for (Map<String, String> post : posts) {
            published += social.get("socialId").equals(post.get("socialId")) ? 1 : 0;
        }
        Map<String, String> copy = new LinkedHashMap<String, String>(social);
        copy.put("totalUser", "" + users);
        copy.put("totalPublish", "" + published);
        return copy;
    }

    synchronized String issueOssToken() {
        String token = UUID.randomUUID().toString();
        ossTokens.add(token);
        return token;
    }

    synchronized boolean ossTokenValid(String token) {
        return token != null && ossTokens.contains(token);
    }

    synchronized void putObject(String key, byte[] bytes) {
        objects.put(key, bytes);
    }

    synchronized byte[] getObject(String key) {
        return objects.get(key);
    }
}
