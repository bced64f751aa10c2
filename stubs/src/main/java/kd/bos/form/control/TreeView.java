// Stand-in for the host platform: the tree control of a tree list; a node click selects it and tells the list.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.mvc.list.ListView;

public class TreeView extends Control {
    private final TreeState treeState = new TreeState();
    private final List<TreeNode> nodes = new ArrayList<>();
    private boolean rootVisible = true;
    private TreeNode focusedNode;

    public TreeView(String key, IFormView view) {
        super(key, view);
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
    }

    public void setRootVisible(boolean rootVisible) {
        this.rootVisible = rootVisible;
    }

    /**
     * An empty body in this stub; the platform refreshes that node in the tree shown on the
     * client.
     */
    public void updateNode(TreeNode node) {
    }

    public void focusNode(TreeNode node) {
        focusedNode = node;
    }

    public TreeNode getFocusedNode() {
        return focusedNode;
    }

    public void treeNodeClick(String parentId, String nodeId) {
        HashMap<String, Object> node = new HashMap<>();
        node.put("id", nodeId);
        node.put("parentid", parentId);
        treeState.getSelectedNodes().clear();
        treeState.getSelectedNodes().add(node);
        ((ListView) view).onTreeNodeClick(parentId, nodeId);
    }

    public TreeState getTreeState() {
        return treeState;
    }
}
