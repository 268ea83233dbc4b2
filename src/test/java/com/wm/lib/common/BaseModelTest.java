/*
 * Checks BaseModel's reflection mapping: put fills fields from a map of strings, converting each
 * value to the field's type and reading the key named in @Bind, and toMap writes the fields back
 * out as strings.
 */
package com.wm.lib.common;

import com.wm.lib.annotation.Bind;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class BaseModelTest {

    public static class Row extends BaseModel {
        /**
         * The column key is "is_top" rather than the field name, and "Y" is the text read as true.
         */
        @Bind(value = "is_top", trueValue = "Y")
        private Boolean top;
        private Integer count;
        private Double price;
        private Long stamp;
        private String name;
    }

    @Test
    public void putConvertsTypesAndReadsBindKeysAndToMapWritesThemBack() {
        Map<String, String> row = new HashMap<String, String>();
        row.put("is_top", "Y");
        row.put("count", "7");
        row.put("price", "2.5");
        row.put("stamp", "1600000000000");
        row.put("name", "n");
        // A key that matches no field is ignored and raises no error.
        row.put("unknown", "u");
        Row model = (Row) new Row().put(row);
        assertEquals(Boolean.TRUE, model.top);
        assertEquals(Integer.valueOf(7), model.count);
        assertEquals(Double.valueOf(2.5), model.price);
        assertEquals(Long.valueOf(1600000000000L), model.stamp);

        Map<String, String> map = model.toMap();
        // A true Boolean is written back as "1", not as the "Y" it was read from.
        assertEquals("1", map.get("is_top"));
        assertEquals("7", map.get("count"));
        assertEquals("n", map.get("name"));
    }

    @Test
    public void badNumbersAreSkippedAndNullsBecomeEmptyStrings() {
        Map<String, String> row = new HashMap<String, String>();
        // "seven" does not parse as an Integer, so that field is skipped and stays null.
        row.put("count", "seven");
        Row model = (Row) new Row().put(row);
        assertNull(model.count);
        // name was never set, so toMap writes an empty string for it instead of null.
        assertEquals("", model.toMap().get("name"));
    }
}
