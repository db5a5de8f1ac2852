/*
 * Checks that JsonUtil turns a JSON field into a List of Gson-mapped objects, whether the field
 * holds an array, a single object, null, an empty string or nothing. Also checks that toObject
 * maps a single object. Dept's field names match the JSON keys because Gson maps by field name.
 */
package com.peldalin.selfplatform.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    static class Dept {
        String DeptID;
        String DeptName;
    }

    /**
     * The TypeToken subclass keeps the generic List<Dept> type, which a class literal loses to
     * erasure.
     */
    private static final Type LIST_TYPE = new TypeToken<List<Dept>>() {}.getType();

    @Test
    public void itemArrayOrSingleObjectBecomesAList() throws Exception {
        JSONObject items = new JSONObject(
                "{\"Item\":[{\"DeptID\":\"01\",\"DeptName\":\"内科\"},{\"DeptID\":\"02\",\"DeptName\":\"外科\"}]}");
        // An array of two gives a list of two in the same order.
        List<Dept> list = JsonUtil.toListObject(items, "Item", Dept.class, LIST_TYPE);
        assertEquals(2, list.size());
        assertEquals("外科", list.get(1).DeptName);

        JSONObject single = new JSONObject("{\"Item\":{\"DeptID\":\"03\",\"DeptName\":\"儿科\"}}");
        // A lone object, not wrapped in an array, gives a one-element list.
        list = JsonUtil.toListObject(single, "Item", Dept.class, LIST_TYPE);
        assertEquals(1, list.size());
        assertEquals("03", list.get(0).DeptID);
    }

    @Test
    public void elementTypeComesFromTheListTypeWhenTheClassIsErased() throws Exception {
        // GWIEncyptedRequest passes the erased type variable (Object.class) and the mapped List<X>
        JSONObject items = new JSONObject("{\"Item\":[{\"DeptID\":\"01\"}]}");
        // With Object.class, the element type has to come from LIST_TYPE; Gson would otherwise
        // produce generic maps rather than Dept objects.
        List list = JsonUtil.toListObject(items, "Item", Object.class, LIST_TYPE, new Gson());
        assertTrue(list.get(0) instanceof Dept);
        assertEquals("01", ((Dept) list.get(0)).DeptID);
    }

    @Test
    public void missingNullOrEmptyItemGivesAnEmptyList() throws Exception {
        // All four shapes give an empty list rather than null, so callers can iterate without a
        // null check.
        assertTrue(JsonUtil.toListObject(new JSONObject("{}"), "Item", Dept.class, LIST_TYPE).isEmpty());
        assertTrue(JsonUtil.toListObject(new JSONObject("{\"Item\":null}"), "Item", Dept.class, LIST_TYPE).isEmpty());
        assertTrue(JsonUtil.toListObject(new JSONObject("{\"Item\":\"\"}"), "Item", Dept.class, LIST_TYPE).isEmpty());
        assertTrue(JsonUtil.toListObject(new JSONObject("{\"Item\":[]}"), "Item", Dept.class, LIST_TYPE).isEmpty());

        Dept dept = JsonUtil.toObject(new JSONObject("{\"DeptID\":\"05\"}"), Dept.class);
        assertEquals("05", dept.DeptID);
    }
}
