/*
 * Delegates to the common MetadataUtil for an entity's comma-separated field list.
 */
package kd.taxc.bdtaxr.common.util.metadata;

/**
 * 实体的全部字段，以逗号分隔
 */
public class MetadataUtil {
    public static String getAllSubFieldString(String entityNumber) {
        return kd.taxc.common.metadata.MetadataUtil.getAllSubFieldString(entityNumber);
    }
}
