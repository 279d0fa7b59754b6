/*
 * Turns JSON text into a list of flat string maps, one per object; jsonToMap converts each object.
 */
package xh.basic.tool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 字符串工具
 */
public class UtilString {

    /**
     * json转为列表：数组的每个对象一项，单个对象为一项；
     * 值一律为字符串，嵌套的数组/对象保留为json文本，null为""；无法解析时返回空列表
     */
    public static ArrayList<Map<String, String>> getListMapByJson(Object json) {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        if (json == null)
            return list;
        try {
            // The input's toString is trimmed and parsed as one JSON value, so a String,
            // JSONObject or JSONArray argument all work. A bare number or string parses but gives
            // an empty list.
            Object value = new JSONTokener(json.toString().trim()).nextValue();
            if (value instanceof JSONObject) {
                list.add(jsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    Object item = array.opt(i);
                    // Example: [{"a":1,"b":null,"c":{"d":2}},5] gives one map {a=1, b=,
                    // c={"d":2}}; the 5 is skipped.
                    if (item instanceof JSONObject)
                        list.add(jsonToMap((JSONObject) item));
                }
            }
        } catch (Exception e) {
            // 非json，返回空列表
        }
        return list;
    }

    private static Map<String, String> jsonToMap(JSONObject object) {
        Map<String, String> map = new LinkedHashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            map.put(key, value == null || value == JSONObject.NULL ? "" : value.toString());
        }
        return map;
    }
}
