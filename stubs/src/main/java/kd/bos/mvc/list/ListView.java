// Stand-in for the host platform: an open list: its filter panel, tree, rows (setFilter on the store, packageData per column) and the user's actions on them.
package kd.bos.mvc.list;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.OperationResult;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.AbstractTreeListView;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.CreateTreeListViewEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ListView extends FormView implements IListView {
    private ITreeListView treeListView;
    private FilterContainerInitArgs filterArgs;
    private List<DynamicObject> rows = new ArrayList<>();
    private final List<Map<String, Object>> shownRows = new ArrayList<>();

    public ListView(FormShowParameter parameter, IFormView parentView) {
        super(parameter, parentView);
    }

    public static ListView open(String billFormId, Map<String, Object> customParams) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        parameter.getCustomParams().putAll(customParams);
        return (ListView) FormView.open(parameter, null);
    }

    @Override
    protected String entityNumber() {
        return ((ListShowParameter) parameter).getBillFormId();
    }

    @Override
    protected String pluginKey() {
        return "listPlugins";
    }

    @Override
    protected FormViewPluginProxy createProxy(List<AbstractFormPlugin> plugins) {
        return new ListViewPluginProxy(plugins);
    }

    @Override
    protected void start() {
        fire(AbstractFormPlugin.class, AbstractFormPlugin::initialize);
        fire(AbstractFormPlugin.class, p -> p.registerListener(new EventObject(this)));
        if (proxy.getPlugIns().stream().anyMatch(p -> p instanceof AbstractTreeListPlugin)) {
            createTree();
        }
        filterArgs = new FilterContainerInitArgs(filterColumns(), filterColumns(), filterColumns());
        fire(AbstractListPlugin.class, p -> p.filterContainerInit(filterArgs));
        refresh();
        fire(AbstractFormPlugin.class, p -> p.afterBindData(new EventObject(this)));
    }

    private void createTree() {
        CreateTreeListViewEvent event = new CreateTreeListViewEvent();
        fire(AbstractTreeListPlugin.class, p -> p.createTreeListView(event));
        ListViewPluginProxy listProxy = (ListViewPluginProxy) proxy;
        AbstractTreeListView view = event.getView() != null ? (AbstractTreeListView) event.getView() : new AbstractTreeListView() {
            @Override
            public void initialize(IListView listView, TreeView treeView) {
                super.initialize(listView, treeView);
                listProxy.fireInitializeTree();
                listProxy.fireInitTreeToolbar();
            }
        };
        treeListView = view;
        view.initialize(this, getControl("treeview"));
        ITreeModel model = view.getTreeModel();
        if (model.getRoot() == null) {
            model.setRoot(model.createRootNode());
        }
        getTreeView().updateNode(model.refreshNode(model.getRoot().getId()));
    }

    private List<FilterColumn> filterColumns() {
        List<FilterColumn> columns = new ArrayList<>();
        JSONArray names = entityType.getMeta().getJSONArray("filters");
        if (names != null) {
            names.forEach(n -> columns.add(n.toString().matches(".*\\.(name|number)")
                    ? new CommonBaseDataFilterColumn(n.toString()) : new CommonFilterColumn(n.toString())));
        }
        return columns;
    }

    @Override
    protected Control createControl(String key) {
        if ("billlistap".equals(key)) {
            return new BillList(key, this);
        }
        return "treeview".equals(key) ? new TreeView(key, this) : super.createControl(key);
    }

    /** Reads the rows again: the plug-ins' filters (and the tree's) on the store, then packageData for each column shown. */
    public void refresh() {
        SetFilterEvent e = new SetFilterEvent();
        fire(AbstractListPlugin.class, p -> p.setFilter(e));
        List<QFilter> filters = new ArrayList<>(e.getQFilters());
        filters.addAll(e.getCustomQFilters());
        filters.add(e.getMainOrgQFilter());
        if (treeListView != null && treeListView.getTreeModel() instanceof TreeListModel) {
            filters.add(((TreeListModel) treeListView.getTreeModel()).getListFilter());
        }
        rows = BusinessDataServiceHelper.find(entityType.getName(), filters, e.getOrderBy());
        shownRows.clear();
        JSONArray columns = entityType.getMeta().getJSONArray("columns");
        for (DynamicObject row : rows) {
            Map<String, Object> shown = new LinkedHashMap<>();
            for (Object column : columns == null ? Collections.emptyList() : columns) {
                Object value = row.get(column.toString());
                PackageDataEvent pe = new PackageDataEvent(new AbstractColumnDesc(column.toString()) {
                }, row, value instanceof DynamicObject ? ((DynamicObject) value).getString("name") : value);
                fire(AbstractListPlugin.class, p -> p.packageData(pe));
                shown.put(column.toString(), pe.getFormatValue());
            }
            shownRows.add(shown);
        }
    }

    @Override
    protected DynamicObject[] operationData() {
        return getSelectedRows().stream().map(r -> BusinessDataServiceHelper.loadSingle(r.getPrimaryKeyValue(), entityType.getName()))
                .filter(Objects::nonNull).toArray(DynamicObject[]::new);
    }

    @Override
    protected OperationResult execute(String key, DynamicObject[] data) {
        if ("refresh".equals(key)) {
            refresh();
        } else if ("new".equals(key)) {
            showBill(null);
        } else {
            return super.execute(key, data);
        }
        return new OperationResult(true, Collections.emptyList());
    }

    /** Opens the list's bill, a new one for a null id. */
    public void showBill(Object pkId) {
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId(entityType.getName());
        bill.setPkId(pkId);
        bill.setStatus(pkId == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        Object node = treeListView == null ? null : treeListView.getTreeModel().getCurrentNodeId();
        if (pkId == null && node != null && !node.equals(treeListView.getTreeModel().getRoot().getId())) {
            bill.setCustomParam(treeListView.getTreeModel().getGroupProp().getName(), Long.valueOf(node.toString()));
        }
        fire(AbstractListPlugin.class, p -> p.beforeShowBill(new BeforeShowBillFormEvent(bill)));
        showForm(bill);
    }

    public void select(Object... pks) {
        ListSelectedRowCollection selected = getSelectedRows();
        selected.clear();
        for (Object pk : pks) {
            selected.add(new ListSelectedRow(pk));
        }
    }

    public ListSelectedRowCollection getSelectedRows() {
        return ((BillList) getControl("billlistap")).getSelectedRows();
    }

    public void clickHyperLink(String field, Object pk) {
        select(pk);
        HyperLinkClickArgs args = new HyperLinkClickArgs(field, new HyperLinkClickEvent(getControl("billlistap")));
        fire(AbstractListPlugin.class, p -> p.billListHyperLinkClick(args));
    }

    public List<QFilter> openFilterF7(String fieldName) {
        BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(fieldName);
        fire(AbstractListPlugin.class, p -> p.filterContainerBeforeF7Select(e));
        return e.getQfilters();
    }

    public DynamicObject[] export(DynamicObject[] queried) {
        fire(AbstractListPlugin.class, p -> p.afterQueryOfExport(new AfterQueryOfExportEvent(queried)));
        return queried;
    }

    public void clickTreeNode(String nodeId) {
        getTreeView().treeNodeClick(treeListView.getTreeModel().getRoot().getTreeNode(nodeId).getParentid(), nodeId);
    }

    /** A tree node click: the node becomes the current one, the plug-ins hear of it and the rows are read again. */
    public void onTreeNodeClick(String parentId, String nodeId) {
        treeListView.getTreeModel().setCurrentNodeId(nodeId);
        fire(AbstractTreeListPlugin.class, p -> p.treeNodeClick(new TreeNodeEvent(getTreeView(), parentId, nodeId)));
        refresh();
    }

    public ITreeListView getTreeListView() {
        return treeListView;
    }

    public TreeView getTreeView() {
        return getControl("treeview");
    }

    public FilterContainerInitArgs getFilterArgs() {
        return filterArgs;
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    public List<Map<String, Object>> getShownRows() {
        return shownRows;
    }
}
