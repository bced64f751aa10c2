// Stand-in for the host platform: the changes to one org.
package kd.bos.org.model;

import java.util.Map;

public class OrgParam {
    private long id;
    private Map<String, Object> propertyMap;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Map<String, Object> getPropertyMap() {
        return propertyMap;
    }

    public void setPropertyMap(Map<String, Object> propertyMap) {
        this.propertyMap = propertyMap;
    }
}
