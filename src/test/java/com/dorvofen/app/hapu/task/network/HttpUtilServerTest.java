/*
 * Tests HttpUtil's network calls end to end: a form post and a JSON post, a session token carried
 * by later calls, and an upload whose bytes are fetched back over plain HTTP. The SMS helper runs
 * its form post inside ServerStandIn.smsCode and returns what that call yields.
 * SysConstant.ACCESS_TOKEN is static state that HttpUtil reads on each call, so the token test
 * sets it and then empties it.
 */
package com.dorvofen.app.hapu.task.network;

import com.dorvofen.app.hapu.activity.JobTest;
import com.dorvofen.app.hapu.ServerStandIn;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OssFolderEnum;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.util.ToolUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilServerTest extends JobTest {

    private static String sendCode(final String mobile) {
        return ServerStandIn.smsCode(mobile, new Runnable() {
            @Override
            public void run() {
                // Form post: the parameters go as a map built by ToolUtil.createMap.
                ActionResult sent = HttpUtil.doPost("user/sendVerifyCode.html", ToolUtil.createMap("mobile", mobile));
                assertTrue(sent.getMessage().contains("已获取"));
            }
        });
    }

    @Test
    public void formAndJsonPostsRoundTrip() {
        // A null here means smsCode yielded no value for this number after the post ran.
        assertNotNull(sendCode("13900000001"));

        Map<String, String> bind = new HashMap<String, String>();
        bind.put("openId", "QQ-nobody");
        bind.put("bindType", "3");
        // The same endpoint family taken as a JSON string, through the doPost overload that takes
        // the text from mapToJson.
        ActionResult unbound = HttpUtil.doPost("login/checkHasBind.html", ToolUtil.mapToJson(bind));
        assertFalse(unbound.isSuccess());
        // A failed reply still keeps its code and its result payload, so the test can check the
        // openId that came back.
        assertEquals("USER_ERROR_003", unbound.getCode());
        assertEquals("QQ-nobody", unbound.getMapList().get("openId"));
    }

    @Test
    public void theTokenOfTheSessionIsCarriedByLaterCalls() {
        Map<String, String> register = new HashMap<String, String>();
        register.put("mobile", "13900000002");
        register.put("nickName", "小哈");
        register.put("sex", "2");
        ActionResult registered = HttpUtil.doPost("user/register.html", register);
        String userNo = registered.getMapList().get("userNo");
        String token = registered.getMapList().get("token");
        assertNotNull(token);

        // Later calls read this static field, so from here on the query runs with the registered
        // user's token.
        SysConstant.ACCESS_TOKEN = token;
        assertEquals(token, HttpUtil.doPost("user/queryUserByNo.html", ToolUtil.createMap("userNo", userNo)).getMapList().get("token"));
        SysConstant.ACCESS_TOKEN = "";
        // With the field emptied, the same query returns no token; the empty value also carries
        // over to any test that runs after this one.
        assertNull(HttpUtil.doPost("user/queryUserByNo.html", ToolUtil.createMap("userNo", userNo)).getMapList().get("token"));
    }

    @Test
    public void anUploadLandsInTheBucketAndIsServedAtTheImageAddress() throws Exception {
        File file = File.createTempFile("avatar", ".jpg");
        // 3000 bytes, all set to 7, so the downloaded body can be compared byte for byte.
        byte[] bytes = new byte[3000];
        Arrays.fill(bytes, (byte) 7);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();

        String key = OSSUploadUtil.upload(OssFolderEnum.USER_PORTRAIT.getFilePath(), file);
        // The key is the folder path of USER_PORTRAIT followed by a name that keeps the file's
        // ".jpg" extension.
        assertTrue(key.startsWith("user/portrait/") && key.endsWith(".jpg"));
        // A bare OkHttpClient fetches SERVER_URL_SHOW_IMAGE + key, so the check does not go
        // through HttpUtil.
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(SysConstant.SERVER_URL_SHOW_IMAGE + key).build())
                .execute().body().bytes();
        assertArrayEquals(bytes, served);
    }
}
