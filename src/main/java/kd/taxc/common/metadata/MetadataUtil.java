/*
 * Builds a comma-separated list of an entity's fields from its cached metadata.
 */
package kd.taxc.common.metadata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/**
 * 实体的全部字段，分录字段为“分录.字段”，以逗号分隔
 */
public class MetadataUtil {
    public static String getAllSubFieldString(String entityNumber) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        List<String> fields = new ArrayList<>();
        // Header properties come first, by plain name.
        type.getProperties().forEach(p -> fields.add(p.getName()));
        // Each entry's fields follow as entry.field. The cast treats each entry's value as a map
        // whose keys are the field names.
        type.getEntries().forEach((entry, entryFields) -> ((java.util.Map<?, ?>) entryFields).keySet()
                .forEach(f -> fields.add(entry + "." + f)));
        return String.join(",", fields);
    }
}
