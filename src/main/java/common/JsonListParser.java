/*
 * Turns a JSON array string into a typed list through fastjson.
 */
package common;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JsonListParser {

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }
}
