package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The server stand-in's state, in memory, begun from the seed file: users (by userNo, each a map
 * of its profile fields), login tokens, SMS codes, OSS credentials and objects, the circle themes,
 * the posts (the seeded news articles among them), the circles with their members (one row a
 * member), the products, who follows and who blacklisted whom, who praised or collected which post,
 * the comments and their praises, who praised or collected which product and its comments, the
 * shipping addresses, the orders with their refunds and ratings, the wallet history and pay
 * passwords, the notices, the reports, whom each user marked 不推荐, the power log, the homepage visits,
 * the log of viewed posts, and the operator's app version, product kinds, hot searches, regions, hot
 * cities, pay methods, cancel reasons, couriers, homepage backgrounds and help questions.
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

    final Map<String, String> appVersion = new LinkedHashMap<String, String>();
    final List<Map<String, String>> productKinds = new ArrayList<Map<String, String>>();
    final List<String> hotSearches = new ArrayList<String>();
    final List<Map<String, String>> regions = new ArrayList<Map<String, String>>();
    final List<String> hotCities = new ArrayList<String>();
    final List<Map<String, String>> products = new ArrayList<Map<String, String>>();
    private int nextProductId = 1;
    final List<Map<String, String>> follows = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> blacklists = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> praises = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> collects = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> comments = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> commentPraises = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> productPraises = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> productCollects = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> productComments = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> tipOffs = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> payMethods = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> cancelReasons = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> couriers = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> addresses = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> refunds = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> orderComments = new ArrayList<Map<String, String>>();
    /** Each move of a user's money, newest first: userNo, type (1 in, 2 out), amount, typeName, balance, crtime. */
    final List<Map<String, String>> walletLog = new ArrayList<Map<String, String>>();
    /** Each user's pay password, kept apart from the profile. */
    final Map<String, String> paySecrets = new HashMap<String, String>();
    private int nextId = 1;
    /** What happened that concerns a user, newest first: userNo "0" is everyone. */
    final List<Map<String, String>> notices = new ArrayList<Map<String, String>>();
    /** Each change of a user's power, one row a change: userNo and the power it adds. */
    final List<Map<String, String>> powerLog = new ArrayList<Map<String, String>>();
    private int nextCommentId = 1;
    final List<Map<String, String>> notRecommended = new ArrayList<Map<String, String>>();
    /** The operator's homepage backgrounds, each a plain picture of its colour in the bucket. */
    final List<Map<String, String>> backgrounds = new ArrayList<Map<String, String>>();
    /** The help desk's question types and its questions with their answers. */
    final List<Map<String, String>> helpTypes = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> helpQuestions = new ArrayList<Map<String, String>>();
    /** Who visited whose homepage (userNo the visited, visitorUserNo), the latest visit last. */
    final List<Map<String, String>> visits = new ArrayList<Map<String, String>>();
    /** The QR codes that web pages show to log in (uuid), each with the user who confirmed it. */
    final List<Map<String, String>> qrLogins = new ArrayList<Map<String, String>>();
    /** The users' feedback, with its pictures' keys. */
    final List<Map<String, String>> opinions = new ArrayList<Map<String, String>>();
    /** Each user's notice settings, one row a user. */
    final List<Map<String, String>> personalizations = new ArrayList<Map<String, String>>();
    /** Each post a user viewed, newest first, with its theme's colour. */
    final List<Map<String, String>> userLog = new ArrayList<Map<String, String>>();

    /**
     * Starts from the seed file, seed.json beside this class: what only the operator makes.
     */
    Store() {
        Map<String, Object> seed = new Gson().fromJson(new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8),
                new TypeToken<Map<String, Object>>() { }.getType());
        for (Map<String, String> theme : rows(seed.get("themes"))) {
            theme.put("id", theme.get("themeId"));
            theme.put("themeIco", "");
            themes.add(theme);
        }
        appVersion.putAll(row(seed.get("appVersion")));
        productKinds.addAll(rows(seed.get("productKinds")));
        for (Object term : (List<?>) seed.get("hotSearches")) {
            hotSearches.add((String) term);
        }
        regions.addAll(rows(seed.get("regions")));
        for (Object city : (List<?>) seed.get("hotCities")) {
            hotCities.add((String) city);
        }
        payMethods.addAll(rows(seed.get("payMethods")));
        cancelReasons.addAll(rows(seed.get("cancelReasons")));
        couriers.addAll(rows(seed.get("couriers")));
        helpTypes.addAll(rows(seed.get("helpTypes")));
        helpQuestions.addAll(rows(seed.get("helpQuestions")));
        for (Map<String, String> background : rows(seed.get("backgrounds"))) {
            java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(6, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 6 * 4; x++) {
                picture.setRGB(x % 6, x / 6, Integer.parseInt(background.get("color"), 16));
            }
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(picture, "png", png);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            putObject(background.get("imgUrl"), png.toByteArray());
            backgrounds.add(background);
        }
        Map<String, String> operator = new LinkedHashMap<String, String>();
        operator.put("userNo", "10000");
        operator.put("nickName", "Hapu资讯");
        for (Map<String, String> article : rows(seed.get("news"))) {
            Map<String, String> news = addPost(operator, "4");
            news.putAll(article);
            notice("0", "4", operator, "动态通知", news.get("publishTitle"), news, null);
        }
    }

    private static List<Map<String, String>> rows(Object list) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Object row : (List<?>) list) {
            rows.add(row(row));
        }
        return rows;
    }

    private static Map<String, String> row(Object row) {
        Map<String, String> copy = new LinkedHashMap<String, String>();
        for (Map.Entry<?, ?> field : ((Map<?, ?>) row).entrySet()) {
            Object value = field.getValue();
            copy.put(String.valueOf(field.getKey()), value instanceof String ? (String) value : new Gson().toJson(value));
        }
        return copy;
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
        // under review ("0") until the operator passes it
        social.put("status", "0");
        socials.add(0, social);
        relate(members, "socialId", user.get("userNo"), social.get("socialId"), true);
        return social;
    }

    /**
     * Removes the post with its comments.
     */
    synchronized void deletePost(Map<String, String> post) {
        posts.remove(post);
        for (java.util.Iterator<Map<String, String>> it = comments.iterator(); it.hasNext(); ) {
            if (it.next().get("publishId").equals(post.get("publishId"))) {
                it.remove();
            }
        }
    }

    /**
     * A new product of the user, on sale, newest first.
     */
    synchronized Map<String, String> addProduct(Map<String, String> user) {
        Map<String, String> product = new LinkedHashMap<String, String>();
        product.put("productId", "" + nextProductId++);
        product.put("productState", "2");
        product.put("createUserNo", user.get("userNo"));
        product.put("createUserName", user.get("nickName"));
        product.put("createUserImg", user.get("headPortrait"));
        product.put("publishDay", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        product.put("displayNum", "0");
        products.add(0, product);
        return product;
    }

    /**
     * The product unless it is deleted (state "4").
     */
    synchronized Map<String, String> product(String productId) {
        for (Map<String, String> product : products) {
            if (product.get("productId").equals(productId) && !"4".equals(product.get("productState"))) {
                return product;
            }
        }
        return null;
    }

    /**
     * A copy of the product as the user sees it: its counts, the user's praise and collect, its
     * circle's name and icon, and its kind's id and name.
     */
    synchronized Map<String, String> productView(Map<String, String> product, Map<String, String> user) {
        String me = user == null ? "" : user.get("userNo"), id = product.get("productId");
        Map<String, String> view = new LinkedHashMap<String, String>(product);
        view.put("praiseNum", "" + count(productPraises, "productId", id));
        view.put("collectNum", "" + count(productCollects, "productId", id));
        view.put("commentNum", "" + count(productComments, "productId", id));
        view.put("hasPraise", related(productPraises, "productId", me, id) ? "1" : "0");
        view.put("hasCollect", related(productCollects, "productId", me, id) ? "1" : "0");
        Map<String, String> social = social(product.get("socialId"));
        if (social != null) {
            view.put("socialName", social.get("socialTitle"));
            view.put("socialImg", social.get("socialIco"));
        }
        view.put("kindId", product.get("kind"));
        for (Map<String, String> top : productKinds) {
            if (top.get("id").equals(product.get("kind"))) {
                view.put("kindName", top.get("kindName"));
            }
            for (Map<?, ?> kind : new Gson().fromJson(top.get("secondaryKind"), Map[].class)) {
                if (String.valueOf(kind.get("id")).equals(product.get("kind"))) {
                    view.put("kindName", String.valueOf(kind.get("kindName")));
                }
            }
        }
        return view;
    }

    synchronized Map<String, String> social(String socialId) {
        for (Map<String, String> social : socials) {
            if (social.get("socialId").equals(socialId)) {
                return social;
            }
        }
        return null;
    }

    synchronized String themeOfSocial(String socialId) {
        Map<String, String> social = social(socialId);
        return social == null ? "" : social.get("themeId");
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
        List<Map<String, String>> members = new ArrayList<Map<String, String>>();
        for (Map<String, String> member : this.members) {
            if (member.get("socialId").equals(social.get("socialId")) && this.users.get(member.get("userNo")) != null) {
                members.add(this.users.get(member.get("userNo")));
            }
        }
        copy.put("userList", new Gson().toJson(members));
        return copy;
    }

    /**
     * The circle's members as its pages show them, the owner first, each with whether the user
     * follows them.
     */
    synchronized List<Map<String, String>> memberCards(Map<String, String> social, Map<String, String> user) {
        List<Map<String, String>> cards = new ArrayList<Map<String, String>>();
        for (Map<String, String> member : members) {
            Map<String, String> who = users.get(member.get("userNo"));
            if (member.get("socialId").equals(social.get("socialId")) && who != null) {
                Map<String, String> card = new LinkedHashMap<String, String>();
                card.put("userNo", who.get("userNo"));
                card.put("userName", who.get("nickName"));
                card.put("userImg", who.get("headPortrait"));
                boolean master = who.get("userNo").equals(social.get("createUserNo"));
                card.put("isMaster", master ? "1" : "0");
                card.put("hasFollow", user != null && follows(user.get("userNo"), who.get("userNo")) ? "1" : "0");
                cards.add(master ? 0 : cards.size(), card);
            }
        }
        return cards;
    }

    /** A new id for a row of any kind. */
    synchronized String nextId() {
        return "" + nextId++;
    }

    synchronized Map<String, String> row(List<Map<String, String>> rows, String key, String value) {
        for (Map<String, String> row : rows) {
            if (value.equals(row.get(key))) {
                return row;
            }
        }
        return null;
    }

    synchronized double balance(String userNo) {
        double balance = 0;
        for (Map<String, String> move : walletLog) {
            if (userNo.equals(move.get("userNo"))) {
                balance += ("1".equals(move.get("type")) ? 1 : -1) * Double.parseDouble(move.get("amount"));
            }
        }
        return balance;
    }

    /** Money into (type 1) or out of (type 2) the user's wallet, a row of its history with the balance after it. */
    synchronized void move(String userNo, String type, double amount, String typeName) {
        java.text.DecimalFormat money = new java.text.DecimalFormat("0.00");
        Map<String, String> move = new LinkedHashMap<String, String>();
        move.put("id", nextId());
        move.put("userNo", userNo);
        move.put("type", type);
        move.put("amount", money.format(amount));
        move.put("typeName", typeName);
        move.put("balance", money.format(balance(userNo) + ("1".equals(type) ? amount : -amount)));
        move.put("crtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        walletLog.add(0, move);
    }

    /**
     * A notice to the user (kind 1 praise, 2 comment, 3 new fan, 4 news, 6 trade) from the user who
     * did it, about a post or an order when there is one.
     */
    synchronized void notice(String userNo, String kind, Map<String, String> from, String title, String content, Map<String, String> post, Map<String, String> order) {
        if (from != null && userNo.equals(from.get("userNo"))) {
            return;
        }
        Map<String, String> notice = new LinkedHashMap<String, String>();
        notice.put("id", nextId());
        notice.put("userNo", userNo);
        notice.put("kind", kind);
        notice.put("title", title);
        notice.put("content", content);
        notice.put("fromUserNo", from == null ? "" : from.get("userNo"));
        notice.put("crtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        if (post != null) {
            Map<String, String> publishe = new LinkedHashMap<String, String>();
            publishe.put("kind", post.get("publishKind"));
            publishe.put("title", post.get("publishTitle"));
            publishe.put("imgUrl", post.get("publishImg") != null ? post.get("publishImg") : post.get("imgUrl"));
            notice.put("publishId", post.get("publishId"));
            notice.put("publishe", new Gson().toJson(publishe));
        }
        if (order != null) {
            Map<String, String> product = new LinkedHashMap<String, String>();
            product.put("masterImg", order.get("productImgUrl"));
            product.put("description", order.get("productTitle"));
            notice.put("order", new Gson().toJson(order));
            notice.put("product", new Gson().toJson(product));
        }
        notices.add(0, notice);
    }

    synchronized int power(String userNo) {
        int power = 0;
        for (Map<String, String> change : powerLog) {
            power += userNo.equals(change.get("userNo")) ? Integer.parseInt(change.get("power")) : 0;
        }
        return power;
    }

    /**
     * A copy of the post as the user sees it: its counts, the user's praise, collect and follow of
     * its author, and its circle's name and icon.
     */
    synchronized Map<String, String> postView(Map<String, String> post, Map<String, String> user) {
        String me = user == null ? "" : user.get("userNo"), id = post.get("publishId");
        Map<String, String> view = new LinkedHashMap<String, String>(post);
        view.put("praiseNum", "" + count(praises, "publishId", id));
        view.put("collectNum", "" + count(collects, "publishId", id));
        view.put("commentNum", "" + count(comments, "publishId", id));
        view.put("hasPraise", related(praises, "publishId", me, id) ? "1" : "0");
        view.put("hasCollect", related(collects, "publishId", me, id) ? "1" : "0");
        view.put("hasFollowed", follows(me, post.get("userNo")) ? "1" : "0");
        view.put("suggestUser", new Gson().toJson(authorCard(users.get(post.get("userNo")))));
        view.put("title", post.get("publishTitle"));
        if ("3".equals(post.get("publishKind"))) {
            Map<String, String> collection = collection(post.get("userNo"));
            view.put("videoPackage", new Gson().toJson(collection));
            view.put("sumOfVideo", collection.get("totalVideoNum"));
        }
        Map<String, String> social = social(post.get("socialId"));
        if (social != null) {
            view.put("socialName", social.get("socialTitle"));
            view.put("socialImg", social.get("socialIco"));
        }
        return view;
    }

    /**
     * A new comment of the user on the post or product (its id under the key), newest first;
     * parentId "0" for a comment, else the comment it replies to (null when that is gone).
     */
    synchronized Map<String, String> addComment(List<Map<String, String>> rows, String key, Map<String, String> user, String id, String parentId, String content) {
        parentId = parentId.length() == 0 ? "0" : parentId;
        Map<String, String> parent = null;
        for (Map<String, String> row : rows) {
            parent = row.get("commentId").equals(parentId) ? row : parent;
        }
        if (!parentId.equals("0") && parent == null) {
            return null;
        }
        Map<String, String> comment = new LinkedHashMap<String, String>();
        comment.put("commentId", "" + nextCommentId++);
        comment.put("parentId", parentId);
        comment.put(key, id);
        comment.put("commentNickName", parent == null ? "" : parent.get("nickName"));
        comment.put("userNo", user.get("userNo"));
        comment.put("nickName", user.get("nickName"));
        comment.put("headPortrait", user.get("headPortrait"));
        comment.put("content", content);
        comment.put("crtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        rows.add(0, comment);
        return comment;
    }

    synchronized Map<String, String> commentView(Map<String, String> comment, Map<String, String> user) {
        Map<String, String> view = new LinkedHashMap<String, String>(comment);
        view.put("praiseNum", "" + count(commentPraises, "commentId", comment.get("commentId")));
        view.put("hasPraise", related(commentPraises, "commentId", user == null ? "" : user.get("userNo"), comment.get("commentId")) ? "1" : "0");
        return view;
    }

    /**
     * The user's short videos, oldest first: the user's one video collection.
     */
    synchronized List<Map<String, String>> videosOf(String userNo) {
        List<Map<String, String>> videos = new ArrayList<Map<String, String>>();
        for (Map<String, String> post : posts) {
            if (userNo.equals(post.get("userNo")) && "3".equals(post.get("publishKind"))) {
                videos.add(0, post);
            }
        }
        return videos;
    }

    /**
     * The user's video collection, named as its readers read it (its id is the user's number).
     */
    synchronized Map<String, String> collection(String userNo) {
        List<Map<String, String>> videos = videosOf(userNo);
        Map<String, String> collection = new LinkedHashMap<String, String>();
        collection.put("id", userNo);
        collection.put("videoPackageId", userNo);
        collection.put("userNo", userNo);
        collection.put("title", users.get(userNo).get("nickName") + "的视频");
        collection.put("packageTitle", collection.get("title"));
        collection.put("packageImg", videos.isEmpty() ? "" : videos.get(videos.size() - 1).get("imgUrl"));
        collection.put("totalVideoNum", "" + videos.size());
        return collection;
    }

    /**
     * The author's card of a post screen: who, where, fans and follows, and the pictures posted.
     */
    private Map<String, String> authorCard(Map<String, String> author) {
        Map<String, String> card = new LinkedHashMap<String, String>();
        if (author == null) {
            return card;
        }
        card.put("suggestUserNo", author.get("userNo"));
        card.put("suggestUserImg", author.get("headPortrait"));
        card.put("suggestUserCity", author.get("city"));
        card.put("suggestUserGender", author.get("sex"));
        card.put("birthday", author.get("birthday"));
        card.put("fansSum", "" + count(follows, "followUserNo", author.get("userNo")));
        card.put("focusSum", "" + count(follows, "userNo", author.get("userNo")));
        List<String> pictures = new ArrayList<String>();
        for (Map<String, String> post : posts) {
            if (author.get("userNo").equals(post.get("userNo")) && post.get("publishImg") != null) {
                pictures.add(post.get("publishImg").split(",")[0]);
            }
        }
        card.put("imgs", new Gson().toJson(pictures));
        return card;
    }

    /** A copy of the user as the caller sees them: followed, following back, and the fans. */
    synchronized Map<String, String> userView(Map<String, String> user, Map<String, String> caller) {
        String me = caller == null ? "" : caller.get("userNo"), userNo = user.get("userNo");
        Map<String, String> view = new LinkedHashMap<String, String>(user);
        view.put("hasFollowed", follows(me, userNo) ? "1" : "0");
        view.put("eachOtherFollow", follows(me, userNo) && follows(userNo, me) ? "1" : "0");
        view.put("fansNum", "" + count(follows, "followUserNo", userNo));
        view.put("fansNumber", view.get("fansNum"));
        view.put("followNum", "" + count(follows, "userNo", userNo));
        view.put("visitorNum", "" + count(visits, "userNo", userNo));
        view.put("power", "" + power(userNo));
        view.put("dynamicNumber", "" + count(posts, "userNo", userNo));
        return view;
    }

    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    synchronized int count(List<Map<String, String>> rows, String key, String value) {
        int count = 0;
        for (Map<String, String> row : rows) {
            count += value.equals(row.get(key)) ? 1 : 0;
        }
        return count;
    }

    synchronized boolean follows(String userNo, String followUserNo) {
        return related(follows, "followUserNo", userNo, followUserNo);
    }

    /**
     * Whether the list holds the row of userNo and its other user under the key.
     */
    synchronized boolean related(List<Map<String, String>> rows, String key, String userNo, String other) {
        for (Map<String, String> row : rows) {
            if (row.get("userNo").equals(userNo) && row.get(key).equals(other)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds (once) or removes the row of userNo and its other user under the key.
     */
    synchronized void relate(List<Map<String, String>> rows, String key, String userNo, String other, boolean on) {
        if (on && !related(rows, key, userNo, other)) {
            Map<String, String> row = new LinkedHashMap<String, String>();
            row.put("userNo", userNo);
            row.put(key, other);
            rows.add(row);
        }
        for (java.util.Iterator<Map<String, String>> it = rows.iterator(); !on && it.hasNext(); ) {
            Map<String, String> row = it.next();
            if (row.get("userNo").equals(userNo) && row.get(key).equals(other)) {
                it.remove();
            }
        }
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
