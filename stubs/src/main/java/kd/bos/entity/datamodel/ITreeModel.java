// Stand-in for the host platform: the data of a list's tree.
package kd.bos.entity.datamodel;

import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {
    TreeNode getRoot();

    void setRoot(TreeNode root);

    boolean isRootVisable();

    TreeNode createRootNode();

    Object getCurrentNodeId();

    void setCurrentNodeId(Object nodeId);

    TreeNode refreshNode(Object nodeId);

    GroupProp getGroupProp();
}
