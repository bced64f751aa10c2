/*
 * Models the licence-group tree and keeps its root and current node in the page cache under keys
 * prefixed with the page id, so both survive between requests. refreshNode loads children: plugins
 * may supply them through the proxy; otherwise group nodes filtered by licence version are queried
 * and reshaped in createTree. There, groups 34, 35, 37 and 38 get assigned/total counts in their
 * text, while nodes prefixed 380, 381 and 390 are moved under "38" or "39" or dropped.
 * getListFilter turns the current node into the list's row filter. setCache and setPluginProxy
 * must be called before use.
 */
package kd.taxc.tctb.formplugin.license;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.IQuery;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.list.query.QueryFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctb.business.taxclicense.TaxcLicenseBusiness;

public class LiscenseListModel extends TreeListModel {

	/**
	 * Entity queried for id and unifiedsocialcode in getTreeNodeChildNodes.
	 */
	private String BASTAX_TAXORG = "bastax_taxorg"; 
	 private String pageId;
	 private ListViewPluginProxy proxy; 
	 private TreeNode rootNode;
	 /**
	  * Holds "<pageId>.root", built in the constructor.
	  */
	 private String rootNodeCacheKey;
	 private IPageCache pageCache;
	 /**
	  * Mirrors the page-cache entry "<pageId>.currentnodeid" and is read lazily by
	  * getCurrentNodeId.
	  */
	 private Object currentNodeId;
	  
	 /**
	  * Returns the in-memory root, or restores it once from its JSON in the page cache; returns
	  * null when neither is set.
	  */
	 @Override
	public TreeNode getRoot() {
		if (this.rootNode != null) {
		      return this.rootNode;
		    }

		    String rootNodeStr = this.pageCache.get(this.rootNodeCacheKey);
		    if (StringUtils.isNotBlank(rootNodeStr)) {
		      this.rootNode = SerializationUtils.fromJsonString(rootNodeStr, TreeNode.class);
		    }
		    return this.rootNode;
	}

	public LiscenseListModel(String pageId, EntityType dataEntityType) {
		super(pageId, dataEntityType);
		this.pageId = pageId;
	    this.rootNodeCacheKey = String.format("%s.root", pageId);
	}

	/**
	 * With no root, a fresh root is returned without being stored; otherwise the id is searched
	 * from the stored root.
	 */
	private TreeNode getTreeNode(Object nodeId) {
	    if (getRoot() == null) {
	      return createRootNode();
	    }
	    return getRoot().getTreeNode(nodeId.toString(), 10);
	}

	/**
	 * Plugins may supply the children through the RefreshNodeEvent, and children are queried only
	 * when that list stays null. An empty result sets the children to null. The whole root is then
	 * written back to the page cache so the next request sees the change. Returns null when the
	 * node is not found.
	 */
	public TreeNode refreshNode(Object nodeId)
	  {
	    TreeNode node = getTreeNode(nodeId);
	    if (node == null) {
	      return node;
	    }

	    RefreshNodeEvent e = new RefreshNodeEvent(this, nodeId);

	    this.proxy.fireRefreshNode(e);

	    
	    List<TreeNode> list = e.getChildNodes();

	    if (list == null) {
	      list = getTreeNodeChildNodes(nodeId, node.getLongNumber());
	    }
	    if (list.size() > 0)
	      node.setChildren(list);
	    else {
	      node.setChildren(null);
	    }

	    this.pageCache.put(this.rootNodeCacheKey, SerializationUtils.toJsonString(this.rootNode));

	    return node;
	  }
	
	/**
	 * Adds a version filter to the base tree filter: "4.0" in quotation mode, otherwise "3.0".
	 */
	@Override
	public List<QFilter> getTreeFilter() {
		List<QFilter> filter = super.getTreeFilter();
		if(TaxcLicenseBusiness.isQuotationMode()) {
			filter.add(new QFilter("ver", "=", "4.0"));  
		}else {
			filter.add(new QFilter("ver", "=", "3.0"));
		}
		return filter;
	}
	
	  /**
	   * Returns an empty list when there is no group property or no parent id.
	   */
	  public List<TreeNode> getTreeNodeChildNodes(Object parentId, String longNumber)
	  {
	    GroupProp group = getGroupProp();
	    if ((group == null) || (parentId == null)) {
	      return new ArrayList();
	    }
	    IQuery query = QueryFactory.createQuery();
	    DynamicObjectCollection doc = QueryServiceHelper.query(BASTAX_TAXORG, "id,unifiedsocialcode", null);
	    Map<String,DynamicObject> map = new HashMap<String,DynamicObject>();
	    for (DynamicObject d : doc) {
	    	map.put(d.getString("id"), d);
		}
	    HashMap<String,Object> hashMap = new HashMap<>();
	    
	    // For the root, all group nodes are loaded, TaxcLicenseBusiness.delDate runs, and the
	    // reshaped top level is returned.
	    if (isRootTreeNode(parentId)) {
	      List<TreeNode> list = query.getGroupNodes(group, getTreeFilter(), getTextFormat(), null, null, hashMap);
		   TaxcLicenseBusiness.delDate();
	       return createTree(list,parentId,map);
	    }
	    
	    
	    
	    // For any other node, children load only if the group entity has a parent-basedata
	    // property directly on its main entity, or if the licence version is not "3.0".
	    boolean existParentFiled = false;
	    for (IDataEntityProperty prop: group.getEntityType().getProperties()) {
	    	if (prop.getParent() instanceof MainEntityType && prop instanceof ParentBasedataProp) {
	    		existParentFiled = true;
	    		break;
		}
	    
	    }
	    
	    if (!existParentFiled && "3.0".equals(TaxcLicenseBusiness.getLicenseVersion())) {
	      return new ArrayList();
	    }
	    List<TreeNode> list = query.getGroupNodes(group, getTreeFilter(), getTextFormat(), null, null, hashMap);
	    return createTree(list,parentId,map);
	  }
	
	       private List<TreeNode> createTree(List<TreeNode> list,Object parentId,Map<String,DynamicObject> map) {
	    	   
	    		// Nodes are sorted by numeric id, so every id must parse as a long. This puts "38"
	    		// and "39" ahead of the longer ids starting with 380, 381 and 390, so those
	    		// parents, when present, are already in treeNodeMap when changeParenId looks them
	    		// up.
	    		Map<String,TreeNode> treeNodeMap = new HashMap<String,TreeNode>(16);
	    		 Collections.sort(list,new Comparator<TreeNode>() {

				@Override
				public int compare(TreeNode o1, TreeNode o2) {
					if(Long.parseLong(o1.getId())>Long.parseLong(o2.getId()))
						return 1;
					if(Long.parseLong(o1.getId())==Long.parseLong(o2.getId()))
						return 0;
					return -1;
				}
			});
		          Iterator<TreeNode> it = list.iterator();
		          // Keyed by node id; a node prefixed 380 or 381 is attached under 38 only when
		          // this map has an entry for it.
		          Map<String,String> gmLicense = TaxcLicenseBusiness.getAppPurchaseQuantity();
               
                  while (it.hasNext()) {
	             TreeNode treeNode = it.next();
	             
	             //同步数据
	             TaxcLicenseBusiness.syncData(treeNode.getId());
	             
                 // Nodes prefixed 380 or 381 go under 38, and nodes prefixed 390 go under 39 when
                 // the feature check passes. Both kinds are removed from the flat list even when
                 // not attached. All other nodes are made children of parentId, and every node is
                 // still recorded in treeNodeMap.
                 if(treeNode.getId().equals("38") || treeNode.getId().equals("34") || treeNode.getId().equals("35") || treeNode.getId().equals("37")) {//分组节点，显示分配数量
                	 getLicenseNum(treeNode);
	    	     }else if (treeNode.getId().startsWith("380") || treeNode.getId().startsWith("381")) {//38下的应用
	    	    	    if(null != gmLicense.get(treeNode.getId())) 
	    	    	     changeParenId("38",treeNode, treeNodeMap);
	    	    	  
	    	    	 it.remove();
	    	     }else if (treeNode.getId().startsWith("390")) {//39下的应用
	    	    	 if(TaxcLicenseBusiness.isFeaturesPurchaseQuantityByNodeId(treeNode.getId())){
	    	    		 changeParenId("39",treeNode, treeNodeMap);
	    	    	 }
	    	    	 it.remove();
	    	     }else {
	    	    	 treeNode.setParentid(parentId.toString());
		    	}  
                 treeNodeMap.put(treeNode.getId(), treeNode);
	          }
      
	    	 // For a non-root parent, returns the children of the listed node whose id equals
	    	 // parentId, or an empty list if that node has none or is absent. For the root, the
	    	 // reshaped list is returned.
	    	 if (!isRootTreeNode(parentId) ) {//非根节点时，返回选中节点的子节点
		    	  for (TreeNode t : list) {
		    		     //选中节点在列表中
				    	  if(t.getId().equals(parentId)){
				    		  if(null == t.getChildren())
					    		   return new ArrayList();
				    		  return t.getChildren();
	                      }
				      }
				      
			    	   return new ArrayList();
	    	  }
	    	 
	    	 return list;
	}

		    	
	       
	    
	    /**
	     * Sets the parent id and appends the node to that parent's children, creating the child
	     * list on first use.
	     */
	    private void changeParenId(String parenid,TreeNode treeNode,Map<String,TreeNode> treeNodeMap) {
	    	treeNode.setParentid(parenid);	
	    	TreeNode pTreeNode = treeNodeMap.get(parenid);
    		List<TreeNode> childList = pTreeNode.getChildren();
    		if(childList == null)
    			childList = new ArrayList<TreeNode>();
    		childList.add(treeNode);
    		pTreeNode.setChildren(childList);
	    	
	    }
	    
	    
		/**
		 * Builds text such as "X(3/10)" for a group named X with 3 assigned out of 10 purchased.
		 * In quotation mode, only node "38" with a found group gets counts, and other nodes keep
		 * their text. Otherwise the group name is used when found, or the counts are appended to
		 * the current text. Returns null for a null id, and the id must be numeric for
		 * Long.valueOf.
		 */
		public TreeNode getLicenseNum(TreeNode treeNode){
					//当前节点id
					String groupId = treeNode.getId();
					if(null == groupId)
						return null;
					//当前节点详情
					 DynamicObject group = TaxcLicenseBusiness.queryTaxLicenseGroupById(Long.valueOf(groupId));
					 //当前已分配数量
					 int assignedCount = TaxcLicenseBusiness.getLicenseEmpowerQuantity(groupId);
					 //当前节点可分配总额
					 int totalCount =  TaxcLicenseBusiness.getLicensePurchaseQuantity(groupId);
					 if(TaxcLicenseBusiness.isQuotationMode()) {
		    		   if(group != null && "38".equals(groupId)) {
		    	          treeNode.setText(group.getString("name") + "(" + assignedCount + "/" + totalCount + ")");
		    		    }else  {
		    			   //保留节点原文本
		    		   String text=treeNode.getText();
		    		   treeNode.setText(text);
		    	       }
					 }else {
						 if(group != null){
					          treeNode.setText(group.getString("name") + "(" + assignedCount + "/" + totalCount + ")");
						 }else {
					       treeNode.setText(treeNode.getText() + "(" + assignedCount + "/" + totalCount + ")");
						 }
					 }
					 
					 return treeNode;
		}
		
		 /**
		  * Returns false when there is no root; otherwise compares the root id with nodeId as
		  * strings.
		  */
		 private boolean isRootTreeNode(Object nodeId) {
		    if (getRoot() == null) {
		      return false;
		    }
		    return (getRoot().getId().compareTo(nodeId.toString()) == 0);
		  }
		 
		 /**
		  * Must be set before getRoot, setRoot, refreshNode or the current-node methods run, since
		  * they use this field directly.
		  */
		 public void setCache(IPageCache pageCache) {
			    this.pageCache = pageCache;
			  }

			  private IPageCache getPageCache() {
			    if (this.pageCache == null) {
			      this.pageCache = new PageCache(this.pageId);
			    }
			    return this.pageCache;
			  }

			  public void setPluginProxy(ListViewPluginProxy proxy) {
			    this.proxy = proxy;
			  }


			  /**
			   * Reads the cached id once and keeps it; returns null when nothing has been stored.
			   */
			  public Object getCurrentNodeId() {
				    if (this.currentNodeId == null) {
				      this.currentNodeId = this.pageCache.get(String.format("%s.currentnodeid", this.pageId));
				    }
				    return this.currentNodeId;
			  }
			  
			  /**
			   * Updates both the field and the page cache; the id must not be null, because
			   * toString is called on it.
			   */
			  public void setCurrentNodeId(Object currentNodeId) {
				    this.currentNodeId = currentNodeId;
				    this.pageCache.put(String.format("%s.currentnodeid", this.pageId), currentNodeId.toString());
				  }
			  
			  /**
			   * Also writes the root as JSON to the page cache, so getRoot can restore it in later
			   * requests.
			   */
			  public void setRoot(TreeNode root) {
			    this.rootNode = root;
			    this.pageCache.put(this.rootNodeCacheKey, SerializationUtils.toJsonString(root));
			  }
			  
			  /**
			   * A plugin can cancel the BuildTreeListFilterEvent and supply its own filters; the
			   * first one is then used, or none if it supplied none.
			   */
			  public QFilter getListFilter()
			  {
			    // A node id held only in the page cache is read back into the field here.
			    if (getCurrentNodeId() == null) {
			      return null;
			    }

			    BuildTreeListFilterEvent args = new BuildTreeListFilterEvent(this, this.currentNodeId);

			    this.proxy.fireBuildTreeListFilter(args);

			    if (args.isCancel()) {
			      if (args.getFilters().isEmpty()) {
			        return null;
			      }
			      return args.getFilters().get(0);
			    }

			    GroupProp prop = getGroupProp();
			    // For a non-root node, the id becomes a Long when the group primary key is an int
			    // or long type; otherwise it stays a string.
			    if ((prop != null) && (!(isRootTreeNode(this.currentNodeId)))) {
			      Class pkClass = prop.getDynamicComplexPropertyType().getPrimaryKey().getPropertyType();
			      boolean numericKey = (pkClass == Integer.TYPE) || (pkClass == Integer.class) || (pkClass == Long.TYPE) || (pkClass == Long.class);
			      Object currNodeId = numericKey ? Long.valueOf(String.valueOf(this.currentNodeId)) : this.currentNodeId.toString();
			      // In quotation mode, node 38 and nodes starting with 39 match only themselves.
			      // Any other node also matches group 38, so node 34 gives group = 34 or group =
			      // 38.
			      if(TaxcLicenseBusiness.isQuotationMode()) {
			    	  if("38".equals(currNodeId.toString()) || currNodeId.toString().startsWith("39"))
				    	  return new QFilter(prop.getName(), "=", currNodeId);
			    	  return new QFilter(prop.getName(), "=", currNodeId).or(new QFilter(prop.getName(), "=", 38));
			      }else {
			         return new QFilter(prop.getName(), "=", currNodeId);
			      }
			    }
			    // For the root, or when there is no group property, rows are limited only to the
			    // current licence version.
			    return new QFilter("ver", "=", TaxcLicenseBusiness.getLicenseVersion());
			  }
}
