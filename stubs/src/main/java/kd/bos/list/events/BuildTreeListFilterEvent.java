// Stand-in for the host platform: the list filter of a tree node; a plug-in may supply it.
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BuildTreeListFilterEvent extends EventObject {
    private final Object nodeId;
    private boolean cancel;
    private final List<QFilter> filters = new ArrayList<>();

    public BuildTreeListFilterEvent(Object source, Object nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public boolean isCancel() {
        return cancel;
    }

    public List<QFilter> getFilters() {
        return filters;
    }
}
