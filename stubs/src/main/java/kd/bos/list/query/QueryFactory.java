// Stand-in for the host platform: list queries over the store; group nodes are the group entity's rows.
package kd.bos.list.query;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.list.IQuery;
import kd.bos.entity.tree.TreeNode;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class QueryFactory {
    public static IQuery createQuery() {
        return (group, filters, textFormat, a, b, params) -> {
            List<TreeNode> nodes = BusinessDataServiceHelper.find(group.getEntityType().getName(), filters, null).stream()
                    .map(r -> new TreeNode(r.getLong("parent.id") == 0 ? null : r.getString("parent.id"), r.getString("id"),
                            r.getString("name")))
                    .collect(Collectors.toList());
            return nodes;
        };
    }
}
