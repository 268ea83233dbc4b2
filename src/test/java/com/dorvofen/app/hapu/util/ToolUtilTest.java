package com.dorvofen.app.hapu.util;

import com.dorvofen.app.hapu.model.sys.ActionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ToolUtilTest {

    @Test
    public void parseResultReadsAnObjectReplyIntoMapListWithNestedJsonKeptAsText() {
        ActionResult r = ToolUtil.parseResult("{\"success\":\"true\",\"result\":{\"versionCode\":12,\"publishList\":[{\"id\":1}]}}");
        assertTrue(r.isSuccess());
        assertEquals("12", r.getMapList().get("versionCode"));
        assertEquals("1", ToolUtil.jsonToList(r.getMapList().get("publishList")).get(0).get("id"));
        assertEquals("12", ToolUtil.jsonToMap(r.getMessage()).get("versionCode"));
    }

    @Test
    public void parseResultReadsAListReplyWithItsTotal() {
        ActionResult r = ToolUtil.parseResult("{\"success\":true,\"total\":57,\"result\":[{\"name\":\"a\"},{\"name\":\"b\"}]}");
        assertTrue(r.isSuccess());
        assertEquals(57, r.getTotal());
        assertEquals(2, r.getResultList().size());
        assertEquals("b", r.getResultList().get(1).get("name"));
    }

    @Test
    public void parseResultKeepsCodeMessageAndPayloadOfAFailure() {
        ActionResult r = ToolUtil.parseResult("{\"success\":\"false\",\"code\":\"USER_ERROR_003\",\"result\":{\"wxOpenId\":\"o1\"}}");
        assertFalse(r.isSuccess());
        assertEquals("USER_ERROR_003", r.getCode());
        assertEquals("o1", r.getMapList().get("wxOpenId"));

        ActionResult text = ToolUtil.parseResult("{\"success\":false,\"result\":\"验证码错误\"}");
        assertFalse(text.isSuccess());
        assertNull(text.getCode());
        assertEquals("验证码错误", text.getMessage());
    }

    @Test
    public void parseResultTurnsTheErrorBodyAndGarbageIntoFailuresWithAMessage() {
        ActionResult error = ToolUtil.parseResult("error");
        assertFalse(error.isSuccess());
        assertTrue(ToolUtil.stringNotNull(error.getMessage()));
        ActionResult garbage = ToolUtil.parseResult("<html>502</html>");
        assertFalse(garbage.isSuccess());
        assertTrue(ToolUtil.stringNotNull(garbage.getMessage()));
    }

    @Test
    public void jsonHelpersRoundTripMapsListsAndStrings() {
        Map<String, String> map = ToolUtil.createMap("regionsId", "31");
        assertEquals("31", ToolUtil.jsonToMap(ToolUtil.mapToJson(map)).get("regionsId"));
        assertEquals("31", ToolUtil.jsonToList(ToolUtil.listToJson(java.util.Collections.singletonList(map))).get(0).get("regionsId"));
        assertEquals(java.util.Arrays.asList("a", "b"), ToolUtil.jsonToArray("[\"a\",\"b\"]"));
        assertEquals("x,y", ToolUtil.listToString(ToolUtil.arrayToList("x,y".split(","))));
        assertEquals("u1.jpg", ToolUtil.splitUrl("u1.jpg,u2.jpg")[0]);
        assertEquals("", ToolUtil.splitUrl(null)[0]);
        assertTrue(ToolUtil.jsonToMap(null).isEmpty());
    }

    @Test
    public void dateHelpersFormatServerTimes() {
        assertEquals("09:05", ToolUtil.convertTime("2020-03-04 09:05:06", "yyyy-MM-dd HH:mm:ss", "HH:mm"));
        assertEquals("2020-03-04 09:05", ToolUtil.serverTimeToString("2020-03-04 09:05:06", "yyyy-MM-dd HH:mm"));
        assertEquals("01:01", ToolUtil.millsToString(61000));
        assertEquals("01:00:05", ToolUtil.millsToString(3605000));
        assertEquals("刚刚", ToolUtil.timeToStr(System.currentTimeMillis() - 5000));
        assertEquals("5分钟前", ToolUtil.timeToStr(System.currentTimeMillis() - 5 * 60 * 1000 - 500));
        assertEquals(2, ToolUtil.daysBetween(0, 2 * 24 * 3600 * 1000L + 5));

        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -20);
        birthday.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(19, ToolUtil.getAge(ToolUtil.dateToString(birthday.getTime(), "yyyy-MM-dd")));
        assertEquals(0, ToolUtil.getAge("not a date"));
    }
}
