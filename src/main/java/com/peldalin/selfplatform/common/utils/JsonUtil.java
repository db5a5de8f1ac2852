/*
 * Turns gateway JSON parsed with org.json into typed objects by writing each value back to text
 * and handing it to Gson. The list variant accepts an array, a single object, an empty string or a
 * missing key for the same field, and works out the element type from the list type it is given.
 */
package com.peldalin.selfplatform.common.utils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * org.json 与 Gson 之间的转换。
 * 网关的列表应答为 {"Items":{"Item":[...]}}，只有一条时 Item 可能是单个对象，没有数据时 Item 可能缺失或为空。
 */
public class JsonUtil {

    /**
     * One shared Gson with default settings; Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    /**
     * 取 holder 中 key 对应的数组（或单个对象）转为列表。
     *
     * @param clazz 元素类型（listType 给不出元素类型时使用）
     * @param listType 列表类型，如 new TypeToken&lt;List&lt;G2110&gt;&gt;(){}.getType()
     */
    public static <T> List<T> toListObject(JSONObject holder, String key, Class<T> clazz, Type listType)
            throws Exception {
        // Delegates to the overload below with the default Gson.
        return toListObject(holder, key, clazz, listType, GSON);
    }

    /**
     * 同上，用调用方的 Gson（带日期适配器）。元素类型取自 listType（List&lt;X&gt; 的 X），
     * 因为 clazz 可能是被擦除的类型变量（Object.class）。
     *
     * @return 不为 null；key 缺失、为 null 或空串时返回空列表
     */
    @SuppressWarnings("unchecked")
    public static List toListObject(JSONObject holder, String key, Class<?> clazz, Type listType, Gson gson)
            throws Exception {
        List result = new ArrayList();
        // isNull also treats JSONObject.NULL as missing.
        if (holder == null || key == null || !holder.has(key) || holder.isNull(key)) {
            return result;
        }
        // Resolved before the value is read; see elementType for how List<X>, X[] and plain
        // classes are handled.
        Type elementType = elementType(listType, clazz);
        Gson g = gson == null ? GSON : gson;
        Object value = holder.get(key);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                // Null entries are kept as null, so list positions match the array.
                if (array.isNull(i)) {
                    result.add(null);
                } else {
                    // Each element goes back to JSON text because Gson reads text or its own tree
                    // types, not org.json objects.
                    result.add(g.fromJson(array.get(i).toString(), elementType));
                }
            }
        } else if (value instanceof JSONObject) {
            // A lone object is how a one-item list arrives, and it becomes a one-element list.
            result.add(g.fromJson(value.toString(), elementType));
        } else if (value instanceof String && ((String) value).trim().length() == 0) {
            // 空的 Item
        } else {
            // Any other scalar, such as the number 5, is quoted to "\"5\"" and parsed as a JSON
            // string, which suits String elements; other element types may throw.
            result.add(g.fromJson(JSONObject.quote(value.toString()), elementType));
        }
        return result;
    }

    /**
     * JSON 对象转为 clazz 的实例；holder 为 null 时返回 null
     */
    public static <T> T toObject(JSONObject holder, Class<T> clazz) throws Exception {
        if (holder == null) {
            return null;
        }
        // The same round trip through text as in the list case, but always with the default Gson.
        return GSON.fromJson(holder.toString(), clazz);
    }

    private static Type elementType(Type listType, Class<?> clazz) {
        // For example, List<G2110> gives G2110, List<? extends X> gives X (its first upper bound),
        // and a parameterized type that is not a collection is returned whole.
        if (listType instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) listType;
            Type raw = p.getRawType();
            if (raw instanceof Class && Collection.class.isAssignableFrom((Class<?>) raw)
                    && p.getActualTypeArguments().length == 1) {
                Type arg = p.getActualTypeArguments()[0];
                if (arg instanceof WildcardType) {
                    arg = ((WildcardType) arg).getUpperBounds()[0];
                }
                return arg;
            }
            return listType;
        }
        // A generic X[] gives X, a raw array class gives its component type, and a plain class
        // that is not a collection is its own element type.
        if (listType instanceof GenericArrayType) {
            return ((GenericArrayType) listType).getGenericComponentType();
        }
        if (listType instanceof Class) {
            Class<?> c = (Class<?>) listType;
            if (c.isArray()) {
                return c.getComponentType();
            }
            if (!Collection.class.isAssignableFrom(c)) {
                return c;
            }
        }
        // Raw collection classes such as List.class, and a null listType, fall back to clazz, or
        // to Object when clazz is null.
        return clazz == null ? Object.class : clazz;
    }
}
