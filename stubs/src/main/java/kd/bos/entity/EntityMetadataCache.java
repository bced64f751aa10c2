// Stand-in for the host platform: reads metadata/<number>.json from the classpath (empty metadata when there is none).
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String number) {
        return CACHE.computeIfAbsent(number, n -> {
            try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + n + ".json")) {
                String json = in == null ? "{}" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return new MainEntityType(n, JSONObject.parseObject(json));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
