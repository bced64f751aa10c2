// Stand-in for the host platform: the group field of a tree list, pointing at its group entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;

public class GroupProp implements IDataEntityProperty {
    private final String name;
    private final String groupEntity;

    public GroupProp(String name, String groupEntity) {
        this.name = name;
        this.groupEntity = groupEntity;
    }

    @Override
    public String getName() {
        return name;
    }

    public EntityType getEntityType() {
        return EntityMetadataCache.getDataEntityType(groupEntity);
    }

    public EntityType getDynamicComplexPropertyType() {
        return getEntityType();
    }
}
