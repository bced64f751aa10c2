// Stand-in for the host platform: the system parameters, kept in memory (none set by default).
package kd.bos.servicehelper.parameter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SystemParamServiceHelper {
    private static final Map<String, Object> PARAMETERS = new ConcurrentHashMap<>();

    public static Object getParameter(String key) {
        return PARAMETERS.get(key);
    }

    public static void setParameter(String key, Object value) {
        PARAMETERS.put(key, value);
    }
}
