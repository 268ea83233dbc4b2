package server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * The account endpoints: SMS code login and changing the mobile (the code is "sent" by printing it
 * to this server's log),
 * carrier one-tap login, WeChat/QQ/Weibo login and binding, confirming a web page's QR-code login,
 * registration, a user's power (the sum
 * of the user's power log), and OSS credentials.
 * A mobile that has not registered logs in without a token, which sends the app to registration.
 */
class AccountApi {
    private static final String[] BIND_FIELDS = {"", "wxOpenId", "", "qqOpenId", "weiboOpenId"};
    private static final String[] BIND_NAMES = {"", "wxNickName", "", "qqNickName", "weiboNickName"};
    private static final Random random = new Random();

    static void register(HapuServer server) {
        final Store store = server.store;
        server.route("user/sendVerifyCode.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                return sendCode(store, call.get("mobile"));
            }
        });
        server.route("user/checkVerifyCode.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                String mobile = call.get("mobile");
                synchronized (store) {
                    String code = store.smsCodes.get(mobile);
                    if (code == null || !code.equals(call.get("verifyCode"))) {
                        return HapuServer.Result.fail("验证码错误");
                    }
                    store.smsCodes.remove(mobile);
                }
                return loginByMobile(store, mobile);
            }
        });
        server.route("user/sendVerifyCodeModifyMobile.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                if (store.userBy("mobile", call.get("mobile")) != null) {
                    return HapuServer.Result.fail("该手机号已注册");
                }
                return sendCode(store, call.get("mobile"));
            }
        });
        server.route("user/checkVerifyCodeModifyMobile.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                String mobile = call.get("mobile");
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                synchronized (store) {
                    String code = store.smsCodes.get(mobile);
                    if (code == null || !code.equals(call.get("verifyCode"))) {
                        return HapuServer.Result.fail("验证码错误");
                    }
                    if (store.userBy("mobile", mobile) != null) {
                        return HapuServer.Result.fail("该手机号已注册");
                    }
                    store.smsCodes.remove(mobile);
                    call.user.put("mobile", mobile);
                }
                return HapuServer.Result.ok("修改成功");
            }
        });
        server.route("user/getUserByJgToken.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                String token = call.get("token");
                if (!token.matches("jv:1\\d{10}")) {
                    return HapuServer.Result.fail("一键登录失败，请使用其他方式登录");
                }
                return loginByMobile(store, token.substring(3));
            }
        });
        server.route("user/existNickname.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                String nickName = call.get("nickName").trim();
                if (nickName.length() == 0) {
                    return HapuServer.Result.fail("请输入昵称");
                }
                return store.userBy("nickName", nickName) != null ? HapuServer.Result.fail("该昵称已被使用") : HapuServer.Result.ok("昵称可用");
            }
        });
        server.route("social/getAllSocialTheme.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                return HapuServer.Result.ok(store.themes);
            }
        });
        server.route("user/register.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                String mobile = call.get("mobile");
                synchronized (store) {
                    if (!mobile.matches("1\\d{10}")) {
                        return HapuServer.Result.fail("手机号不正确");
                    }
                    if (store.userBy("mobile", mobile) != null) {
                        return HapuServer.Result.fail("该手机号已注册");
                    }
                    if (store.userBy("nickName", call.get("nickName")) != null) {
                        return HapuServer.Result.fail("该昵称已被使用");
                    }
                    Map<String, String> user = store.createUser(mobile);
                    for (String field : new String[]{"nickName", "headPortrait", "birthday", "sex", "themeIds",
                            "wxOpenId", "wxNickName", "qqOpenId", "qqNickName", "weiboOpenId", "weiboNickName"}) {
                        if (call.params.get(field) != null) {
                            user.put(field, call.params.get(field));
                        }
                    }
                    return HapuServer.Result.ok(store.login(user));
                }
            }
        });
        server.route("userPower/queryByUserNo.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                Map<String, String> power = new LinkedHashMap<String, String>();
                power.put("userNo", call.user.get("userNo"));
                power.put("power", "" + store.power(call.user.get("userNo")));
                return HapuServer.Result.ok(power);
            }
        });
        server.route("user/queryUserByNo.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                Map<String, String> user = store.users.get(call.get("userNo"));
                if (user == null) {
                    return HapuServer.Result.fail("用户不存在");
                }
                Map<String, String> copy = store.userView(user, call.user);
                if (call.user == user) {
                    copy.put("token", call.token);
                }
                return HapuServer.Result.ok(copy);
            }
        });
        server.route("user/checkWxRegist.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                String openId = "wx-" + call.get("wxCode");
                Map<String, String> user = store.userBy("wxOpenId", openId);
                if (user == null) {
                    Map<String, String> pending = new LinkedHashMap<String, String>();
                    pending.put("wxOpenId", openId);
                    pending.put("wxNickName", "微信用户");
                    return HapuServer.Result.fail("USER_ERROR_003", pending);
                }
                return HapuServer.Result.ok(store.login(user));
            }
        });
        server.route("login/checkHasBind.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                int type = bindType(call);
                if (type < 0) {
                    return HapuServer.Result.fail("绑定类型错误");
                }
                Map<String, String> user = store.userBy(BIND_FIELDS[type], call.get("openId"));
                if (user == null) {
                    Map<String, String> pending = new LinkedHashMap<String, String>();
                    pending.put("openId", call.get("openId"));
                    // the platform's nickname for the account, as the sign-in stand-in names it
                    pending.put("nickName", System.getProperty("hapu.share.nickname", "分享用户"));
                    return HapuServer.Result.fail("USER_ERROR_003", pending);
                }
                return HapuServer.Result.ok(store.login(user));
            }
        });
        server.route("login/bindUser.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                int type = bindType(call);
                if (call.user == null || !call.get("userNo").equals(call.user.get("userNo"))) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                if (type < 0 || call.get("openId").length() == 0) {
                    return HapuServer.Result.fail("绑定信息不完整");
                }
                synchronized (store) {
                    Map<String, String> other = store.userBy(BIND_FIELDS[type], call.get("openId"));
                    if (other != null && other != call.user) {
                        return HapuServer.Result.fail("该账号已绑定其他用户");
                    }
                    call.user.put(BIND_FIELDS[type], call.get("openId"));
                    call.user.put(BIND_NAMES[type], call.get("bindNickName"));
                }
                return HapuServer.Result.ok("绑定成功");
            }
        });
        server.route("login/unbindUser.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                int type = bindType(call);
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                if (type < 0) {
                    return HapuServer.Result.fail("绑定类型错误");
                }
                synchronized (store) {
                    call.user.remove(BIND_FIELDS[type]);
                    call.user.remove(BIND_NAMES[type]);
                }
                return HapuServer.Result.ok("解绑成功");
            }
        });
        server.route("user/appLoginConfirm.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                synchronized (store) {
                    Map<String, String> login = store.row(store.qrLogins, "uuid", call.get("uuid"));
                    if (login == null || login.get("userNo") != null) {
                        return HapuServer.Result.fail("二维码已失效，请刷新后重试");
                    }
                    login.put("userNo", call.user.get("userNo"));
                }
                return HapuServer.Result.ok("登录成功");
            }
        });
        server.route("oss/getOssAuth", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                iso.setTimeZone(TimeZone.getTimeZone("GMT"));
                Map<String, String> auth = new LinkedHashMap<String, String>();
                auth.put("accessKeyId", "STS.local");
                auth.put("accessKeySecret", Long.toHexString(random.nextLong()));
                auth.put("securityToken", store.issueOssToken());
                auth.put("expiration", iso.format(new Date(System.currentTimeMillis() + 3600 * 1000L)));
                return HapuServer.Result.ok(auth);
            }
        });
    }

    /**
     * A new SMS code for the mobile, "sent" by printing it to this server's log.
     */
    private static HapuServer.Result sendCode(Store store, String mobile) {
        if (!mobile.matches("1\\d{10}")) {
            return HapuServer.Result.fail("请输入正确的手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (store) {
            store.smsCodes.put(mobile, code);
        }
        System.out.println("SMS to " + mobile + ": " + code);
        return HapuServer.Result.ok("验证码已获取，请注意查收");
    }

    private static int bindType(HapuServer.Call call) {
        String type = call.get("bindType");
        return type.matches("[134]") ? Integer.parseInt(type) : -1;
    }

    /**
     * A registered mobile logs in with a new token; an unknown one is answered with just the mobile.
     */
    private static HapuServer.Result loginByMobile(Store store, String mobile) {
        Map<String, String> user = store.userBy("mobile", mobile);
        if (user == null) {
            Map<String, String> guest = new LinkedHashMap<String, String>();
            guest.put("mobile", mobile);
            return HapuServer.Result.ok(guest);
        }
        return HapuServer.Result.ok(store.login(user));
    }
}
