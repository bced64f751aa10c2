/*
 * Provides a tree-list view that builds a LiscenseListModel on first use over tctb_license_from,
 * wiring it to the page cache and the plugin proxy. On initialize, a root is created through the
 * plugins' initializeTree event if the model has none; then the customer-param and tree-toolbar
 * events fire. Clicks on btnnew, btnedit and btndel are forwarded to the plugins, and
 * refreshTreeNode redraws a node with its licence counts.
 */
package kd.taxc.tctb.formplugin.license;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Button;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.AbstractTreeListView;
import kd.bos.list.IListView;
import kd.bos.list.plugin.ListViewPluginProxy;

public class LicenseGroupListView extends AbstractTreeListView implements ClickListener
{
	private ListViewPluginProxy pluginProxy;
	/**
	 * Passed as the second argument to getTreeNode when refreshTreeNode looks up a node from the
	 * root.
	 */
	private static final int TREELEVEL = 20;

	/**
	 * The proxy is linked to this view first. When the model has no root, fireInitializeTree lets
	 * plugins create one, which is read back, added to the tree control and stored again. The
	 * customer-param and toolbar events fire last.
	 */
	public void initialize(IListView view, TreeView tv) {
		super.initialize(view, tv);
		this.pluginProxy = ((ListViewPluginProxy) view
				.getService(FormViewPluginProxy.class));
		this.pluginProxy.setTreeListView(this);
		addButtonClickListener(new String[] { "btnnew", "btnedit", "btndel" });

		this.treeModel = getTreeModel();
		this.root = this.treeModel.getRoot();
		if (this.root == null) {
			this.pluginProxy.fireInitializeTree();

			this.root = this.treeModel.getRoot();
			if (this.root != null) {
				tv.addNode(this.root);
			}
			this.treeModel.setRoot(this.root);
		}

		if (!(this.treeModel.isRootVisable())) {
			tv.setRootVisible(false);
		}
		this.pluginProxy.fireSetCustomerParam();
		this.pluginProxy.fireInitTreeToolbar();// 树工具栏定制
	}

	/**
	 * Keys whose control is missing, so that getControl returns null, are skipped.
	 */
	private void addButtonClickListener(String... ctlKeys) {
		for (String ctlKey : ctlKeys) {
			Button btn = (Button) this.view.getControl(ctlKey);
			if (btn != null)
				btn.addClickListener(this);
		}
	}
 

	public void click(EventObject e) {
		this.pluginProxy.fireTreeToolbarClick(e);
	}
	
	/**
	 * Does nothing if the node is not found. An empty child list is replaced with null,
	 * getLicenseNum then rewrites the node text with its counts, and the control updates and
	 * focuses the node.
	 */
	public void refreshTreeNode(String nodeId){
		TreeNode node = this.getRoot().getTreeNode(nodeId, TREELEVEL);
		if (node == null) {
			return ;
		}
		List<TreeNode> childNodes = node.getChildren();
		if(childNodes!=null && childNodes.size()==0){
			 node.setChildren(null);
		}
	
		node = ((LiscenseListModel)this.treeModel).getLicenseNum(node);
		this.getTreeView().updateNode(node);
		this.getTreeView().focusNode(node);
	}

	  /**
	   * Builds the model once and immediately gives it the page cache and plugin proxy, because
	   * getRoot, setRoot and the current-node methods use the cache directly.
	   */
	  public ITreeModel getTreeModel()
	  {
	    if (this.treeModel == null) {
	      MainEntityType groupType = EntityMetadataCache.getDataEntityType("tctb_license_from");
	      this.treeModel = new LiscenseListModel(this.view.getPageId(), groupType);
	      IPageCache pageCache = this.view.getService(IPageCache.class);
	      ((LiscenseListModel)this.treeModel).setCache(pageCache);
	      ((LiscenseListModel)this.treeModel).setPluginProxy((ListViewPluginProxy)this.view.getService(FormViewPluginProxy.class));
	    }
	    return this.treeModel;
	  }

}
