/*
 * Checks how ToolUtil.parseResult turns reply text into an ActionResult. "success" is accepted as
 * either a string or a boolean. The fields of an object "result" go into getMapList as text, with
 * nested JSON kept as JSON text. Text that is not JSON still becomes a failure that carries a
 * message.
 */
package com.dorvofen.app.hapu.util;

import com.dorvofen.app.hapu.model.sys.ActionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ToolUtilTest {

    @Test
    public void parseResultReadsAnObjectReplyIntoMapListWithNestedJsonKeptAsText() {
        // Here "success" is the string "true", and the result object mixes a number with a nested
        // array.
        ActionResult r = ToolUtil.parseResult("{\"success\":\"true\",\"result\":{\"versionCode\":12,\"publishList\":[{\"id\":1}]}}");
        assertTrue(r.isSuccess());
        assertEquals("12", r.getMapList().get("versionCode"));
        // The array is stored as JSON text, so it has to be parsed again with jsonToList; the
        // number 1 comes back as "1".
        assertEquals("1", ToolUtil.jsonToList(r.getMapList().get("publishList")).get(0).get("id"));
        // The message holds the whole result object as JSON text.
        assertEquals("12", ToolUtil.jsonToMap(r.getMessage()).get("versionCode"));
    }

    @Test
    public void parseResultKeepsCodeMessageAndPayloadOfAFailure() {
        ActionResult r = ToolUtil.parseResult("{\"success\":\"false\",\"code\":\"USER_ERROR_003\",\"result\":{\"wxOpenId\":\"o1\"}}");
        assertFalse(r.isSuccess());
        assertEquals("USER_ERROR_003", r.getCode());
        assertEquals("o1", r.getMapList().get("wxOpenId"));

        // Here "success" is a boolean and "result" is a plain string: that string becomes the
        // message, and the code stays null.
        ActionResult text = ToolUtil.parseResult("{\"success\":false,\"result\":\"验证码错误\"}");
        assertFalse(text.isSuccess());
        assertNull(text.getCode());
        assertEquals("验证码错误", text.getMessage());
    }

    @Test
    public void parseResultTurnsTheErrorBodyAndGarbageIntoFailuresWithAMessage() {
        // A bare "error" body and an HTML page both give isSuccess false and a non-empty message.
        ActionResult error = ToolUtil.parseResult("error");
        assertFalse(error.isSuccess());
        assertTrue(ToolUtil.stringNotNull(error.getMessage()));
        ActionResult garbage = ToolUtil.parseResult("<html>502</html>");
        assertFalse(garbage.isSuccess());
        assertTrue(ToolUtil.stringNotNull(garbage.getMessage()));
    }
}
