// Stand-in for the host platform: an entity's fields and entries, read from its metadata JSON.
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;

public class EntityType {
    private final String name;
    private final JSONObject meta;

    public EntityType(String name, JSONObject meta) {
        this.name = name;
        this.meta = meta;
    }

    public String getName() {
        return name;
    }

    public JSONObject getMeta() {
        return meta;
    }

    public List<IDataEntityProperty> getProperties() {
        List<IDataEntityProperty> list = new ArrayList<>();
        JSONObject fields = meta.getJSONObject("fields");
        if (fields != null) {
            fields.keySet().forEach(f -> list.add(property(f)));
        }
        return list;
    }

    public IDataEntityProperty property(String field) {
        String type = fieldType(field);
        if (type != null && type.startsWith("group:")) {
            return new GroupProp(field, type.substring(6));
        }
        if (type != null && type.startsWith("parent:")) {
            return new ParentBasedataProp(field, this);
        }
        return () -> field;
    }

    public IDataEntityProperty getPrimaryKey() {
        return () -> "id";
    }

    /** The type of a header or entry field ("text", "date", "basedata:bos_org", ...), or null. */
    public String fieldType(String field) {
        JSONObject fields = meta.getJSONObject("fields");
        if (fields != null && fields.containsKey(field)) {
            return fields.getString(field);
        }
        String entry = entryOf(field);
        return entry == null ? null : getEntries().getJSONObject(entry).getString(field);
    }

    /** The entry holding the field, or null for a header field. */
    public String entryOf(String field) {
        for (String entry : getEntries().keySet()) {
            if (getEntries().getJSONObject(entry).containsKey(field)) {
                return entry;
            }
        }
        return null;
    }

    public JSONObject getEntries() {
        JSONObject entries = meta.getJSONObject("entries");
        return entries == null ? new JSONObject() : entries;
    }
}
