// Stand-in for the host platform: opens a form from its metadata, creates its plug-ins, fires their events in the platform's order and plays the user's actions.
package kd.bos.mvc.form;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.OperationResult;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.New;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BillClosedCallBackEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class FormView implements IFormView {
    private static final AtomicLong PAGE_IDS = new AtomicLong();
    private static final Map<String, String> BILL_STATUS = Map.of("save", "A", "submit", "B", "audit", "C", "unaudit", "A");
    protected final FormShowParameter parameter;
    protected final MainEntityType entityType;
    protected final FormViewPluginProxy proxy;
    private final IFormView parentView;
    private final String pageId = "page" + PAGE_IDS.incrementAndGet();
    private final PageCache pageCache = new PageCache(pageId);
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enable = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<FormView> children = new ArrayList<>();
    private final Model model = new Model();
    private Object returnData;
    private boolean closed;
    private boolean quiet;

    public FormView(FormShowParameter parameter, IFormView parentView) {
        this.parameter = parameter;
        this.parentView = parentView;
        this.entityType = EntityMetadataCache.getDataEntityType(entityNumber());
        List<AbstractFormPlugin> plugins = new ArrayList<>();
        JSONArray names = entityType.getMeta().getJSONArray(pluginKey());
        if (names != null) {
            names.forEach(n -> plugins.add((AbstractFormPlugin) newInstance(n.toString())));
        }
        plugins.forEach(p -> p.setView(this));
        this.proxy = createProxy(plugins);
    }

    /** Opens a form (a list for a ListShowParameter) as the platform does, firing its plug-ins' opening events. */
    public static FormView open(FormShowParameter parameter, IFormView parentView) {
        FormView view = parameter instanceof ListShowParameter ? new ListView(parameter, parentView) : new FormView(parameter, parentView);
        view.start();
        return view;
    }

    public static FormView open(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return open(parameter, null);
    }

    protected String entityNumber() {
        return parameter.getFormId();
    }

    protected String pluginKey() {
        return "plugins";
    }

    protected FormViewPluginProxy createProxy(List<AbstractFormPlugin> plugins) {
        return new FormViewPluginProxy(plugins);
    }

    protected void start() {
        fire(AbstractFormPlugin.class, AbstractFormPlugin::initialize);
        fire(AbstractFormPlugin.class, p -> p.registerListener(new EventObject(this)));
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject data = pk == null ? null : BusinessDataServiceHelper.loadSingle(pk, entityType.getName());
        quiet = true;
        model.data = data != null ? data : BusinessDataServiceHelper.newDynamicObject(entityType.getName());
        if (data == null) {
            parameter.getCustomParams().forEach((k, v) -> {
                if (entityType.fieldType(k) != null) {
                    model.setValue(k, v);
                }
            });
            fire(AbstractFormPlugin.class, p -> p.afterCreateNewData(new EventObject(this)));
        }
        quiet = false;
        fire(AbstractFormPlugin.class, p -> p.afterBindData(new EventObject(this)));
    }

    /** Fires an event to each plug-in of that type; a KDBizException it throws is shown as an error. */
    protected <T> void fire(Class<T> type, Consumer<T> event) {
        for (AbstractFormPlugin plugin : proxy.getPlugIns()) {
            if (type.isInstance(plugin)) {
                try {
                    event.accept(type.cast(plugin));
                } catch (KDBizException e) {
                    showErrorNotification(e.getMessage());
                }
            }
        }
    }

    protected static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- what the user does ----

    public void edit(String field, Object value) {
        model.setValue(field, value);
    }

    public void edit(String field, Object value, int row) {
        String entry = entityType.entryOf(field);
        if (entry != null) {
            model.current.put(entry, row);
        }
        model.setValue(field, value, row);
    }

    public void click(String key) {
        getControl(key).click();
    }

    public void itemClick(String itemKey) {
        fire(AbstractFormPlugin.class, p -> p.itemClick(new ItemClickEvent(this, itemKey)));
    }

    public void deleteRows(String entry, int... rows) {
        fire(AbstractFormPlugin.class, p -> p.beforeDeleteRow(new BeforeDeleteRowEventArgs(entry, rows)));
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        DynamicObjectCollection entryRows = model.getEntryEntity(entry);
        for (int i = sorted.length - 1; i >= 0; i--) {
            entryRows.remove(sorted[i]);
        }
        for (int i = 0; i < entryRows.size(); i++) {
            entryRows.get(i).set("seq", i + 1);
        }
    }

    /** Opens the picker of a base data field: the rows it offers, or null when a plug-in cancelled it. */
    public List<DynamicObject> openF7(String field, int row) {
        String type = entityType.fieldType(field);
        ListShowParameter list = new ListShowParameter();
        list.setBillFormId(type.substring(type.indexOf(':') + 1));
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, entityType.property(field), row, list);
        ((BasedataEdit) getControl(field)).getBeforeF7SelectListeners().forEach(l -> l.beforeF7Select(e));
        if (e.isCancel()) {
            return null;
        }
        List<QFilter> filters = new ArrayList<>(list.getListFilterParameter().getQFilters());
        filters.add(list.getListFilterParameter().getFilter());
        return BusinessDataServiceHelper.find(list.getBillFormId(), filters, null);
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs("new".equals(operateKey) ? new New() : operateKey);
        fire(AbstractFormPlugin.class, p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return new OperationResult(false, Collections.emptyList());
        }
        OperationResult result = execute(operateKey, operationData());
        fire(AbstractFormPlugin.class, p -> p.afterDoOperation(new AfterDoOperationEventArgs(operateKey, result)));
        return result;
    }

    protected DynamicObject[] operationData() {
        return new DynamicObject[]{model.getDataEntity()};
    }

    /** Runs an operation the metadata lists with its operation plug-ins and validators; save/submit/audit/unaudit/delete change the store. */
    protected OperationResult execute(String key, DynamicObject[] data) {
        JSONObject operations = entityType.getMeta().getJSONObject("operations");
        if (operations == null || !operations.containsKey(key)) {
            return new OperationResult(true, Collections.emptyList());
        }
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        operations.getJSONArray(key).forEach(n -> plugins.add((AbstractOperationServicePlugIn) newInstance(n.toString())));
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        plugins.forEach(p -> p.onPreparePropertys(prepare));
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        plugins.forEach(p -> p.onAddValidators(validators));
        ExtendedDataEntity[] entities = Arrays.stream(data).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        List<String> errors = new ArrayList<>();
        for (AbstractValidator validator : validators.getValidators()) {
            validator.initialize(key, entities);
            validator.validate();
            errors.addAll(validator.getErrors());
        }
        if (!errors.isEmpty()) {
            errors.forEach(this::showErrorNotification);
            return new OperationResult(false, errors);
        }
        // No database transaction surrounds these steps in this stub, so nothing is rolled back if
        // a plug-in throws after the store was changed. On the platform, the work between
        // beginOperationTransaction and endOperationTransaction runs in one transaction.
        plugins.forEach(p -> p.beginOperationTransaction(new BeginOperationTransactionArgs(key, data)));
        if ("delete".equals(key)) {
            DeleteServiceHelper.delete(entityType.getName(), new QFilter[]{new QFilter("id", "in", Arrays.stream(data).map(d -> d.get("id")).toArray())});
        } else if (BILL_STATUS.containsKey(key)) {
            Arrays.stream(data).filter(d -> !"save".equals(key) || d.get("billstatus") == null)
                    .forEach(d -> d.set("billstatus", BILL_STATUS.get(key)));
            SaveServiceHelper.save(data);
        }
        plugins.forEach(p -> p.endOperationTransaction(new EndOperationTransactionArgs(key, data)));
        plugins.forEach(p -> p.afterExecuteOperationTransaction(new AfterOperationArgs(key, data)));
        return new OperationResult(true, Collections.emptyList());
    }

    // ---- what the plug-ins see ----

    private void note(String kind, String message) {
        // Notifications are only kept and printed here. On the platform they are sent to the
        // user's client to be shown.
        messages.add(kind + ": " + message);
        System.out.println("[" + entityType.getName() + "] " + kind + ": " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        note("error", message);
    }

    @Override
    public void showTipNotification(String message) {
        note("tip", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        note("success", message);
    }

    @Override
    public void showMessage(String message) {
        note("message", message);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        Arrays.stream(keys).forEach(k -> visible.put(k, value));
    }

    public void setEnable(Boolean value, String... keys) {
        Arrays.stream(keys).forEach(k -> enable.put(k, value));
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public void close() {
        closed = true;
        // In this stub the parent's closedCallBack and billClosedCallBack run at once, inside
        // close. On the platform they come in a later request, after the client has closed the
        // child.
        if (parentView instanceof FormView) {
            ((FormView) parentView).childClosed(this);
        }
    }

    private void childClosed(FormView child) {
        CloseCallBack callBack = child.parameter.getCloseCallBack();
        if (callBack != null) {
            fire(AbstractFormPlugin.class, p -> {
                if (p == callBack.getPlugin()) {
                    p.closedCallBack(new ClosedCallBackEvent(child, callBack.getActionId(), child.returnData));
                }
            });
        }
        if (child.parameter instanceof BillShowParameter) {
            fire(AbstractListPlugin.class, p -> p.billClosedCallBack(new BillClosedCallBackEvent(child)));
        }
    }

    @Override
    public void showForm(FormShowParameter child) {
        // The child opens at once in this stub, so its initialize, afterCreateNewData and
        // afterBindData all run inside the caller's event before showForm returns. On the
        // platform, showForm only asks the client to open the form, and the child's events run in
        // later requests.
        children.add(open(child, this));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, this::createControl);
    }

    protected Control createControl(String key) {
        String type = entityType.fieldType(key);
        if (type == null) {
            return new Button(key, this);
        }
        if (type.startsWith("basedata:") || type.startsWith("mulbasedata:")) {
            return new BasedataEdit(key, this);
        }
        return "date".equals(type) ? new DateEdit(key, this) : new Control(key, this);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public <T> T getService(Class<T> type) {
        if (type.isInstance(proxy)) {
            return type.cast(proxy);
        }
        return type == IPageCache.class ? type.cast(pageCache) : null;
    }

    // ---- what a test or the example reads ----

    public List<String> getMessages() {
        return messages;
    }

    public List<FormView> getChildren() {
        return children;
    }

    public FormView lastChild() {
        return children.get(children.size() - 1);
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    public boolean isEnable(String key) {
        return enable.getOrDefault(key, true);
    }

    public boolean isClosed() {
        return closed;
    }

    private class Model implements IDataModel {
        private DynamicObject data;
        private final Map<String, Integer> current = new HashMap<>();

        @Override
        public void setValue(String name, Object value) {
            setValue(name, value, -1);
        }

        @Override
        public void setValue(String name, Object value, int row) {
            String entry = entityType.entryOf(name);
            int index = entry == null ? -1 : row < 0 ? getEntryCurrentRowIndex(entry) : row;
            DynamicObject target = entry == null ? data : getEntryEntity(entry).get(index);
            Object old = target.get(name);
            Object newValue = convert(name, value);
            target.set(name, newValue);
            if (!quiet && !Objects.equals(idOf(old), idOf(newValue))) {
                ChangeData[] changes = {new ChangeData(index, old, newValue)};
                fire(AbstractFormPlugin.class, p -> p.propertyChanged(new PropertyChangedArgs(entityType.property(name), changes)));
            }
        }

        private Object idOf(Object v) {
            return v instanceof DynamicObject ? ((DynamicObject) v).get("id") : v;
        }

        private Object convert(String name, Object value) {
            String type = entityType.fieldType(name);
            if (type == null || value == null || value instanceof DynamicObject || value instanceof DynamicObjectCollection) {
                return value;
            }
            String entity = type.substring(type.indexOf(':') + 1);
            if (type.startsWith("basedata:") || type.startsWith("group:")) {
                return BusinessDataServiceHelper.loadSingle(value, entity);
            }
            if (type.startsWith("mulbasedata:")) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (Object item : value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value)) {
                    DynamicObject row = new DynamicObject(name);
                    row.set("pkid", (long) rows.size() + 1);
                    row.set("fbasedataid", item instanceof DynamicObject ? item : BusinessDataServiceHelper.loadSingle(item, entity));
                    rows.add(row);
                }
                return rows;
            }
            return value;
        }

        @Override
        public Object getValue(String name) {
            String entry = entityType.entryOf(name);
            return entry == null ? data.get(name) : getValue(name, getEntryCurrentRowIndex(entry));
        }

        @Override
        public Object getValue(String name, int row) {
            String entry = entityType.entryOf(name);
            return entry == null ? data.get(name) : getEntryEntity(entry).get(row).get(name);
        }

        @Override
        public DynamicObjectCollection getEntryEntity(String entry) {
            if (data.getDynamicObjectCollection(entry) == null) {
                data.set(entry, new DynamicObjectCollection());
            }
            return data.getDynamicObjectCollection(entry);
        }

        @Override
        public int[] batchCreateNewEntryRow(String entry, int count) {
            DynamicObjectCollection rows = getEntryEntity(entry);
            int[] created = new int[count];
            for (int i = 0; i < count; i++) {
                DynamicObject row = new DynamicObject(entry);
                row.set("seq", rows.size() + 1);
                rows.add(row);
                created[i] = rows.size() - 1;
            }
            return created;
        }

        @Override
        public void deleteEntryData(String entry) {
            getEntryEntity(entry).clear();
            current.put(entry, 0);
        }

        @Override
        public int getEntryCurrentRowIndex(String entry) {
            return current.getOrDefault(entry, 0);
        }

        @Override
        public DynamicObject getDataEntity() {
            return data;
        }
    }
}
