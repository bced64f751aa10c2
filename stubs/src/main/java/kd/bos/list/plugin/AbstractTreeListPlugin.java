// Stand-in for the host platform: the base of a tree list plug-in; the host and the proxy fire its tree events.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.CreateTreeListViewEvent;
import kd.bos.mvc.list.ListView;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin {
    public ITreeListView getTreeListView() {
        return ((ListView) getView()).getTreeListView();
    }

    public void createTreeListView(CreateTreeListViewEvent e) {
    }

    public void initializeTree(EventObject e) {
    }

    public void setCustomerParam(EventObject e) {
    }

    public void initTreeToolbar(EventObject e) {
    }

    public void treeToolbarClick(EventObject e) {
    }

    public void refreshNode(RefreshNodeEvent e) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }

    public void treeNodeClick(TreeNodeEvent e) {
    }
}
