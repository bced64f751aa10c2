// Stand-in for the host platform: the base of a list's tree view; by default its model is a TreeListModel of the list's entity.
package kd.bos.list;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.list.TreeListModel;

public abstract class AbstractTreeListView implements ITreeListView {
    protected IListView view;
    protected ITreeModel treeModel;
    protected TreeNode root;
    private TreeView treeView;

    public void initialize(IListView view, TreeView treeView) {
        this.view = view;
        this.treeView = treeView;
    }

    @Override
    public ITreeModel getTreeModel() {
        if (treeModel == null) {
            String entity = ((ListShowParameter) view.getFormShowParameter()).getBillFormId();
            treeModel = new TreeListModel(view.getPageId(), EntityMetadataCache.getDataEntityType(entity));
        }
        return treeModel;
    }

    public TreeNode getRoot() {
        return getTreeModel().getRoot();
    }

    @Override
    public TreeView getTreeView() {
        return treeView;
    }

    @Override
    public void focusRootNode() {
        treeView.focusNode(getRoot());
    }
}
