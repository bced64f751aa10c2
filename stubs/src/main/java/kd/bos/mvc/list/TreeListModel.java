// Stand-in for the host platform: the tree model of a list: the group nodes of its group field under a root.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.list.query.QueryFactory;
import kd.bos.orm.query.QFilter;

public class TreeListModel implements ITreeModel {
    private final EntityType entityType;
    private TreeNode root;
    private Object currentNodeId;

    public TreeListModel(String pageId, EntityType entityType) {
        this.entityType = entityType;
    }

    public TreeNode getRoot() {
        return root;
    }

    public void setRoot(TreeNode root) {
        this.root = root;
    }

    public boolean isRootVisable() {
        return true;
    }

    public TreeNode createRootNode() {
        return new TreeNode("", "0", "全部");
    }

    public Object getCurrentNodeId() {
        return currentNodeId;
    }

    public void setCurrentNodeId(Object currentNodeId) {
        this.currentNodeId = currentNodeId;
    }

    public TreeNode refreshNode(Object nodeId) {
        TreeNode node = getRoot().getTreeNode(nodeId.toString());
        if (node != null) {
            List<TreeNode> children = getTreeNodeChildNodes(nodeId, node.getLongNumber());
            node.setChildren(children.isEmpty() ? null : children);
        }
        return node;
    }

    public List<TreeNode> getTreeNodeChildNodes(Object parentId, String longNumber) {
        GroupProp group = getGroupProp();
        if (group == null) {
            return new ArrayList<>();
        }
        boolean atRoot = parentId.toString().equals(getRoot().getId());
        List<TreeNode> nodes = QueryFactory.createQuery().getGroupNodes(group, getTreeFilter(), getTextFormat(), null, null, new HashMap<>());
        nodes = nodes.stream().filter(n -> atRoot ? n.getParentid() == null : Objects.equals(n.getParentid(), parentId.toString()))
                .collect(Collectors.toList());
        nodes.forEach(n -> n.setParentid(parentId.toString()));
        return nodes;
    }

    public List<QFilter> getTreeFilter() {
        return new ArrayList<>();
    }

    public GroupProp getGroupProp() {
        for (IDataEntityProperty p : entityType.getProperties()) {
            if (p instanceof GroupProp) {
                return (GroupProp) p;
            }
        }
        return null;
    }

    public String getTextFormat() {
        return "name";
    }

    /** The rows of the current node's group; none for the root. */
    public QFilter getListFilter() {
        if (currentNodeId == null || getGroupProp() == null || currentNodeId.toString().equals(getRoot().getId())) {
            return null;
        }
        return new QFilter(getGroupProp().getName(), "=", Long.valueOf(currentNodeId.toString()));
    }
}
