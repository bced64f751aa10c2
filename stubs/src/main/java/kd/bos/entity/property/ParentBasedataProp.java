// Stand-in for the host platform: the parent field of a hierarchical base data entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;

public class ParentBasedataProp implements IDataEntityProperty {
    private final String name;
    private final EntityType parent;

    public ParentBasedataProp(String name, EntityType parent) {
        this.name = name;
        this.parent = parent;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getParent() {
        return parent;
    }
}
