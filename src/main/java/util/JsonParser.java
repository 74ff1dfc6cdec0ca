/*
 * Thin fastjson helpers: parse text into a JSONObject, convert one into a typed bean, or cast an
 * untyped value.
 */
package util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class JsonParser {

    public static JSONObject parseObject(String json) {
        return JSON.parseObject(json);
    }

    public static <T> T toObject(JSONObject jsonObject, Class<T> clazz) {
        return jsonObject.toJavaObject(clazz);
    }

    public static JSONObject cast(Object object) {
        // A value that is not a JSONObject throws ClassCastException; null passes through.
        return (JSONObject) object;
    }
}
