// Stand-in for the host platform: reads a JSON array into a list of beans through fastjson.
package kd.bos.util;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

public class JSONUtils {
    public static <T> T cast(String json, Class<?> collection, Class<?> element) throws IOException {
        try {
            @SuppressWarnings("unchecked")
            T list = (T) JSON.parseArray(json, element);
            return list;
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
