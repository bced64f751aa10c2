// Stand-in for the host platform: the metadata of a form or bill: app, plug-ins, operations, fields.
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

public class MainEntityType extends EntityType {
    public MainEntityType(String name, JSONObject meta) {
        super(name, meta);
    }

    public String getAppId() {
        return getMeta().getString("appId");
    }
}
