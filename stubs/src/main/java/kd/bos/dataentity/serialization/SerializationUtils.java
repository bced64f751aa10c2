// Stand-in for the host platform: JSON (de)serialisation through fastjson.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SerializationUtils {
    @SuppressWarnings("unchecked")
    public static <T> T fromJsonString(String json, Class<T> type) {
        if (type == List.class) {
            List<Object> list = new ArrayList<>();
            for (Object o : JSONArray.parseArray(json)) {
                list.add(o instanceof JSONObject ? new LinkedHashMap<>((JSONObject) o) : o);
            }
            return (T) list;
        }
        return JSON.parseObject(json, type);
    }

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }
}
