// Stand-in for the host platform: list queries.
package kd.bos.entity.list;

import java.util.List;
import java.util.Map;

import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;

public interface IQuery {
    List<TreeNode> getGroupNodes(GroupProp group, List<QFilter> filters, String textFormat, Object a, Object b,
            Map<String, Object> params);
}
