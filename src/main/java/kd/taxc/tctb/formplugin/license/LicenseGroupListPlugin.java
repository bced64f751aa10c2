/*
 * Configures a licence-group tree list and its row filter. It supplies LicenseGroupListView as the
 * tree view and hides standard toolbar controls. After binding, it focuses node "38". It limits
 * rows by licence version, a non-zero orgid and the orgs returned for view number "40". The
 * addapply operation validates the selected rows and then opens a new tctb_license_apply bill
 * carrying their ids and the group id. The viewapply operation opens that bill's list. When either
 * tab closes, or toolbar item baritemap1 is clicked, the current node's children are reloaded and
 * the node is clicked again.
 */
package kd.taxc.tctb.formplugin.license;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.CreateTreeListViewEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.taxc.tctb.business.taxclicense.TaxcLicenseBusiness;

public class LicenseGroupListPlugin extends StandardTreeListPlugin {
	/**
	 * The framework receives this same instance in createTreeListView, so getTreeListView() later
	 * returns it along with its LiscenseListModel.
	 */
	private LicenseGroupListView treeListView = new LicenseGroupListView();
	/**
	 * Filled lazily by getTreeModel and then reused.
	 */
	private ITreeModel treeModel;
   
	public void createTreeListView(CreateTreeListViewEvent e)
	  {
	    super.createTreeListView(e);
	    e.setView(this.treeListView);
	  }
	
	/**
	 * Hides the btnnew, btnedit, btndel, searchap and iscontainlower controls after the default
	 * tree toolbar setup has run.
	 */
	public void initTreeToolbar(EventObject e) {
		super.initTreeToolbar(e);
		
		this.getView().setVisible(Boolean.FALSE, new String[] { "btnnew" });
		this.getView().setVisible(Boolean.FALSE, new String[] { "btnedit" });
		this.getView().setVisible(Boolean.FALSE, new String[] { "btndel" });
		this.getView().setVisible(Boolean.FALSE, new String[] { "searchap" });
		this.getView().setVisible(Boolean.FALSE, new String[] { "iscontainlower" });
		
	}
	
	
	protected ITreeModel getTreeModel()
	  {
	    if (this.treeModel == null) {
	      this.treeModel = getTreeListView().getTreeModel();
	    }
	    return this.treeModel;
	  }

	/**
	 * Runs through the view's fireInitializeTree when no root is cached. It stores the new root in
	 * the model, which also writes it to the page cache, and makes the root the current node.
	 */
	public void initializeTree(EventObject e)
	  {
	    TreeNode root = getTreeModel().createRootNode();
	    getTreeModel().setRoot(root);
	    getTreeModel().setCurrentNodeId(root.getId());
	  }

	  public void itemClick(ItemClickEvent e)
	  {
	    String itemKey = e.getItemKey();

	    // Only the baritemap1 item is handled; any other item key does nothing here.
	    if ("baritemap1".equals(itemKey))
	      refreshTreeView();
	  }

	  /**
	   * Focuses the root, then reloads the current node's children, updates and focuses that node,
	   * and finally fires treeNodeClick with its parent id so the node selection is handled again.
	   */
	  protected void refreshTreeView()
	  {
	    getTreeListView().focusRootNode();
	    TreeNode node = getTreeListView().getTreeModel().refreshNode(getTreeModel().getCurrentNodeId());
	    getTreeListView().getTreeView().updateNode(node);
	    getTreeListView().getTreeView().focusNode(node);
	    getTreeListView().getTreeView().treeNodeClick(node.getParentid(), node.getId());
	  }
	  
	  /**
	   * Operation keys other than addapply and viewapply are ignored.
	   */
	  public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs){
		  String key = afterDoOperationEventArgs.getOperateKey();
		  if(key.equals("addapply")){
			  addLicenseApply(); 
		  }else if(key.equals("viewapply")){
			  viewLicenseApply(); 
		  }
			  
	  }
	  
	  /**
	   * Opens the tctb_license_apply bill in add-new mode on a new main tab, passing the selected
	   * primary keys as "ids" and the resolved group id as "groupid". Nothing opens when a check
	   * in checkBeforeAddLicenseApply fails.
	   */
	  protected void addLicenseApply()
	  {
		   if(!checkBeforeAddLicenseApply())
			   return;
		   
		   List<Long> ids = this.getSelectIds();
		   
		   String nodeId = this.getNodeId(this.getTreeModel());
		 
		   BillShowParameter showParameter = new BillShowParameter();
		   showParameter.setFormId("tctb_license_apply");
		   showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		   showParameter.setStatus(OperationStatus.ADDNEW);
		   showParameter.setCustomParam("ids", ids); 
		   showParameter.setCustomParam("groupid", nodeId); 
		   // This action id lets closedCallBack recognise the tab and refresh the tree when it
		   // closes.
		   showParameter.setCloseCallBack(new CloseCallBack(this, "addLicenseApply"));
		   this.getView().showForm(showParameter);
	  }
	  
	  protected void viewLicenseApply()
	  {
		   ListShowParameter showParameter = new ListShowParameter();
		   showParameter.setBillFormId("tctb_license_apply");
		   showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		   showParameter.setCloseCallBack(new CloseCallBack(this, "viewLicenseApply"));
		   this.getView().showForm(showParameter);
	  }
	  
	  /**
	   * For both apply tabs, repeats the refresh steps of refreshTreeView on the current node, but
	   * without focusing the root first.
	   */
	  public void closedCallBack(ClosedCallBackEvent e) {
		  super.closedCallBack(e);
		  
		  if("addLicenseApply".equals(e.getActionId()) || "viewLicenseApply".equals(e.getActionId())){
			    TreeNode node = getTreeListView().getTreeModel().refreshNode(getTreeModel().getCurrentNodeId());
			    getTreeListView().getTreeView().updateNode(node);
			    getTreeListView().getTreeView().focusNode(node);
			    getTreeListView().getTreeView().treeNodeClick(node.getParentid(), node.getId());
		  }
	  }
	  
	  /**
	   * Collects the primary keys of the selected list rows in selection order; with nothing
	   * selected the list is empty. Each key is cast to Long, so the list's primary key must be a
	   * Long.
	   */
	  protected List<Long> getSelectIds() 
	  {
		  ListView listView = (ListView)this.getView();
		  ListSelectedRowCollection listSelectedRowCollection = listView.getSelectedRows();
		  List<Long> ids = new ArrayList<Long>();
		  for (ListSelectedRow listRow : listSelectedRowCollection) {
			  ids.add((Long)listRow.getPrimaryKeyValue());
		  }
		  
		  return ids;
	  }
	  
	  /**
	   * The checks run in a fixed order, and the first one that fails shows its message and
	   * returns false. The current node must not be the root, and no selected row may have
	   * licensestatus "C". Then come the unified-social-code check, the in-progress check and the
	   * quantity check.
	   */
	  protected boolean checkBeforeAddLicenseApply()
	  {
		  String rootid = this.getTreeModel().getRoot().getId();
		  String nodeId = this.getNodeId(this.getTreeModel());
		  if(rootid.equals(nodeId)){
            this.getView().showMessage(ResManager.loadKDString("请选择对应分组，才能授权。", "LicenseGroupListPlugin_0", "taxc-tctb-formplugin", new Object[0]));
			  return false;
		  }
		  List<Long> ids = this.getSelectIds();
		  
		  DynamicObject[] coll = TaxcLicenseBusiness.queryTaxLicenseByIds(ids);
		  // Groups the queried rows by licensestatus so the counts for "C" and "B" below come from
		  // a single pass.
		  Map<String,List<DynamicObject>> groupMap = Stream.of(coll).collect(Collectors.groupingBy(obj->{
			  return obj.getString("licensestatus");
		  }));
		  
		  List<DynamicObject> canceledList = groupMap.getOrDefault("C", new ArrayList<DynamicObject>(1));
		  if(canceledList.size()>0) {
              this.getView().showMessage(ResManager.loadKDString("所选择的数据中包含了状态是“已注销”的数据，不能对“已注销”的数据进行操作，请重新选择。", "LicenseGroupListPlugin_1", "taxc-tctb-formplugin", new Object[0]));
			  return false;
		  }
		  
		  Optional<String> checkUnifiedsocialcodeOpt = TaxcLicenseBusiness.checkUnifiedsocialcode(coll);
		  if(checkUnifiedsocialcodeOpt.isPresent())
		  {
			  this.getView().showMessage(checkUnifiedsocialcodeOpt.get());
			  return false;
		  }
		  
		  Optional<String> checkOnTheWayOpt = TaxcLicenseBusiness.checkOnTheWay(ids);
		  if(checkOnTheWayOpt.isPresent())
		  {
			  this.getView().showMessage(checkOnTheWayOpt.get());
			  return false;
		  }
		  
		  // Rows with status "B" are counted apart from the rest. With 5 rows selected and 2 of
		  // them "B", applyCount is 3 and 2 is passed as the last argument. nodeId must be numeric
		  // for parseLong.
		  List<DynamicObject> cancelList = groupMap.getOrDefault("B", new ArrayList<DynamicObject>(1));
		  int applyCount = ids.size() - cancelList.size();
		  Optional<String> checkLicenseEnoughOpt = TaxcLicenseBusiness.checkLicenseEnough(Long.parseLong(nodeId),applyCount,cancelList.size());
		  if(checkLicenseEnoughOpt.isPresent())
		  {
			  this.getView().showMessage(checkLicenseEnoughOpt.get());
			  return false;
		  }
		  
		  return true;
	  }
	  
	  /*
	   * 以 38 开头的节点统一按 38 分组处理
	   */
	  private String getNodeId(ITreeModel tree) {
		  String nodeId = (String)tree.getCurrentNodeId();
		  // For example, "3801" becomes "38", while "39" or "34" are returned unchanged.
		  if(nodeId.startsWith("38"))
		  {
			  nodeId = "38";
		  }
		  return nodeId;
	  }
	 
	/**
	 * Besides the default handling, stores the clicked node id in the page cache under
	 * licTreeFocusNode. Appending "" turns a null id into the text "null".
	 */
	@Override
	public void treeNodeClick(TreeNodeEvent treenodeevent) {
		super.treeNodeClick(treenodeevent);
		// 记录点击的节点id
		this.getPageCache().put("licTreeFocusNode",  treenodeevent.getNodeId() + "");
	}
	
	
	  /**
	   * Hides iscontainlower and flexpanel_treebtn on every bind. When the source is the list view
	   * and a group property exists, it makes node "38" current and clicks it. If the root has no
	   * such node, the current node is left unchanged.
	   */
	  public void afterBindData(EventObject e) {
		   super.afterBindData(e);
		   getView().setVisible(Boolean.FALSE, new String[] { "iscontainlower" });
		   getView().setVisible(Boolean.FALSE, new String[] { "flexpanel_treebtn" });
		   //树绑定数据后，定位到38节点
		   if (e.getSource() instanceof ListView) {
			   String nodeId = "38";
		       if (getTreeModel().getGroupProp() != null) {
		           TreeNode root = getTreeModel().getRoot(); 
		           TreeNode treeNodeNow = root.getTreeNode(nodeId);
		           if (null != treeNodeNow) {
		        	   getTreeModel().setCurrentNodeId(nodeId);
		             getTreeListView().getTreeView().updateNode(treeNodeNow);
		             getTreeListView().getTreeView().focusNode(treeNodeNow);
		             getTreeListView().getTreeView().treeNodeClick(treeNodeNow.getParentid(), treeNodeNow.getId());
		           }
		         }
			   
		   }
	      
	  }		 
	  
	  /**
	   * Adds the filters before calling super.setFilter. Rows are sorted by orgid.number and
	   * limited to the licence version from TaxcLicenseBusiness and a non-zero orgid. A custom
	   * filter keeps only the orgs returned for view number "40".
	   */
	  public void setFilter(SetFilterEvent e)
	  {
	    e.setOrderBy("orgid.number");
	    e.getQFilters().add(new QFilter("ver", "=", TaxcLicenseBusiness.getLicenseVersion()));
	    e.getQFilters().add(new QFilter("orgid", "!=", 0));
	    List<Long> list = OrgUnitServiceHelper.getAllOrgByViewNumber("40", false);
	    // 拼装单据列表过滤策略中的过滤条件
		QFilter viewOrgsQ = new QFilter("orgid", "in", list);
		
		e.getCustomQFilters().add(viewOrgsQ);
	    super.setFilter(e);
	  } 
	  
}
