/*
 * A list plugin for tax provision bills (itp_proviston_taxes) that narrows the list from the
 * page's custom parameters, limits the provision item dropdown, formats the period column, and
 * turns two hyperlink columns into navigation to a draft or declaration page or to a voucher.
 * initialize merges provision item numbers back into a custom parameter before the filter
 * container and setFilter read it. The page cache key "source" is shared between setFilter and
 * filterContainerInit: once it is set, both skip their draft-specific branch. After a successful
 * audit or unaudit, messages are sent for the selected rows.
 */
package kd.taxc.tctb.formplugin.provision;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.BillClosedCallBackEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.taxc.bdtaxr.common.enums.MenuFilterEnum;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.enums.ProvisionHyperlinkParamsEnum;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.tctb.business.provision.ProvisionItemBusiness;
import kd.taxc.tctb.business.provision.TaxProvisionBusiness;
import kd.taxc.tctb.business.provision.TaxprovisionTaxesBusiness;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * A plain list plugin. All its state is the form show parameter's custom params plus page cache
 * keys. The only instance field is the fixed filterList.
 */
public class TaxprovisionListPlugin extends AbstractListPlugin {
    private static final String DELETE_CONFIRM = "deleteConfirm";
    /**
     * Each key names both a custom parameter and a list property. In setFilter, a non-empty value
     * is split on commas into an "in" filter. For example, taxtype.number="001,006" gives
     * taxtype.number in [001, 006].
     */
    private List filterList = Arrays.asList("taxsystem.number","taxtype.number","provistonitem.number","sourcedrafttype");

    /**
     * Audit and unaudit keys are compared case-insensitively with the operate key in
     * afterDoOperation to decide whether to send messages.
     */
    private static final String AUDIT = "audit";
    private static final String UNAUDIT = "unaudit";

    private static final String SJJT = "SJJT";

    /**
     * 是否需要根据此刻的查询参数过滤“计提项目”下拉列表
     */
    private static final String PARAMKEY_ENABLEPROVISTONITEMCOMBO = "enableListProvistonItemcomboByFilter";
    /**
     * The same key is read as input and then overwritten by initialize with the merged,
     * comma-joined set of numbers. It is also one of the filterList keys, so it filters the list.
     */
    private static final String PARAMKEY_PROVISTONITEMNUMBER = "provistonitem.number";
    private static final String PARAMKEY_MODEL = "modle";
    /**
     * Maps a scene value from the "modle" parameter to a comma-separated list of provision item
     * numbers. It is filled once in the static block and only read afterwards.
     */
    private static final Map<String,String> provistionItemByModle = new HashMap<>(8);

    static {
        // The only scene entry. With modle=qtsf, all seven numbers are added to the item set.
        provistionItemByModle.put("qtsf","JTSX-0061,JTSX-0062,JTSX-0063,JTSX-0064,JTSX-0065,JTSX-0066,JTSX-0067");
    }

    /**
     * Runs before the filter container. It writes the union of the parameter numbers and the scene
     * numbers back under the parameter key. If both are empty, an empty string is stored, and
     * setFilter then adds no item filter because the value is empty.
     */
    @Override
    public void initialize() {
        super.initialize();
        List<String> item = getProvistonitemNumberFromPageParams();
        String numberStr = String.join(",",item);
        getView().getFormShowParameter().setCustomParam(PARAMKEY_PROVISTONITEMNUMBER,numberStr);
    }

    /**
     * For the tax org F7, the filter is built from the orgs where the current user holds the given
     * permission on itp_proviston_taxes. When the result is null or grants all orgs, no "id in"
     * restriction is built.
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        if ("taxorg.id".equalsIgnoreCase(args.getFieldName())){
            HasPermOrgResult orgsByUserId = PermissionUtils.getAllPermOrgsByUserId("itp", "itp_proviston_taxes", "47150e89000000ac", RequestContext.get().getCurrUserId());
            QFilter filter = null;
            if (orgsByUserId != null && !orgsByUserId.hasAllOrgPerm()){
                filter = new QFilter("id", "in",  orgsByUserId.getHasPermOrgs());
            }
            args.getQfilters().add(filter);
        }
    }

    /**
     * When the page was opened from a draft (isFromDraft present) and "source" is not yet cached,
     * this presets the org and tax system columns from custom params and clears the entry date
     * default. The casts assume these columns are base-data and common filter columns.
     */
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String isFromDraft = (String)customParams.get("isFromDraft");
        for (FilterColumn column : filterColumnList) {
            if (ObjectUtils.isNotEmpty(isFromDraft)) {
                if (StringUtil.isEmpty(this.getPageCache().get("source"))) {
                    if (StringUtil.equalsIgnoreCase(column.getFieldName(), "taxorg.name")) {
                        CommonBaseDataFilterColumn orgColumn = (CommonBaseDataFilterColumn)column;
                        orgColumn.setDefaultValue((String)customParams.get("orgId"));
                    }
                    if (StringUtil.equalsIgnoreCase(column.getFieldName(), "taxsystem.name")) {
                        CommonBaseDataFilterColumn taxsystemColumn = (CommonBaseDataFilterColumn)column;
                        taxsystemColumn.setDefaultValue((String)customParams.get("taxsystem"));
                    }
                    if (StringUtil.equalsIgnoreCase(column.getFieldName(), "entrydate")) {
                        CommonFilterColumn dateFilterColumn = (CommonFilterColumn)column;
                        dateFilterColumn.setDefaultValue(null);
                    }
                }
            }
            if (StringUtil.equalsIgnoreCase(column.getFieldName(),"provistonitem.name")){
                // region  使“计提项目”下拉列表根据查询参数过滤
                initProvistonItemCombal((CommonFilterColumn) column);
                // endregion
            }
        }
    }

    // region “计提项目”下拉列表
    private void initProvistonItemCombal(CommonFilterColumn provistonitemClumn) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String needSet = (String)customParams.get(PARAMKEY_ENABLEPROVISTONITEMCOMBO);
        if (!"true".equals(needSet)){
            return;
        }
        // After initialize, the parameter key already holds the union, so merging again with the
        // scene numbers only produces duplicates, which the set removes.
        List<String> numbers = getProvistonitemNumberFromPageParams();
        DynamicObject[] dyns = ProvisionItemBusiness.getByNumbers(numbers);
        // 获取combo的items
        List<ComboItem> comboItems = getProvisionItemComboItems(dyns);
        provistonitemClumn.setComboItems(comboItems);
    }

    /**
     * Collects numbers in a HashSet, so duplicates between the two sources collapse and the
     * resulting order is unspecified.
     */
    private List<String> getProvistonitemNumberFromPageParams() {
        // 参数中是否有限制计提单类型，有则会根据模板限制，否则不限制
        Set<String> numbers = new HashSet<>(8);
        // 参数限制
        numbers.addAll(getProvistonitemNumberByParams());
        // 情景限制
        numbers.addAll(getProvistonitemNumberByModle());
        // 校验
        List<String> list = new ArrayList<>(10);
        // Drops empty entries. For example, "A,,B" splits into A, "", B, and only A and B are
        // kept.
        for (String item : numbers) {
            if (StringUtil.isNotEmpty(item)){
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Splits on commas without trimming, so "A, B" yields "A" and " B". The returned list is
     * fixed-size and is only read by addAll.
     */
    private List<String> getProvistonitemNumberByParams() {
        List<String> list = new ArrayList<>(10);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String numbersStrFromParams = (String)customParams.get(PARAMKEY_PROVISTONITEMNUMBER);
        if (StringUtil.isEmpty(numbersStrFromParams)){
            return list;
        }
        String[] numbers = numbersStrFromParams.split(",");
        return Arrays.asList(numbers);
    }

    /**
     * Returns an empty list when modle is absent or has no entry in the scene map.
     */
    private List<String> getProvistonitemNumberByModle() {
        List<String> list = new ArrayList<>(10);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String modle = (String) customParams.get(PARAMKEY_MODEL);
        if (StringUtil.isNotEmpty(modle)){
            String baseNumberStr = provistionItemByModle.get(modle);
            if (StringUtil.isEmpty(baseNumberStr)){
                return list;
            }
            list.addAll(Arrays.asList(baseNumberStr.split(",")));
        }
        return list;
    }

    /**
     * One combo item per loaded provision item. The value is the item id as a string and the
     * caption is its name. The list size is taken from the array length.
     */
    private List<ComboItem> getProvisionItemComboItems(DynamicObject[] provisionItemDyns) {
        List<ComboItem> combos = new ArrayList<>(provisionItemDyns.length);
        for (DynamicObject dyn : provisionItemDyns) {
            String name = dyn.getString("name");
            ComboItem item = new ComboItem();
            item.setValue(dyn.getLong("id")+"");
            item.setCaption(new LocaleString(name));
            combos.add(item);
        }
        return combos;
    }
    // endregion

    @Override
    public void setFilter(SetFilterEvent e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String appid = (String)customParams.get("appid");
        filterList.stream().forEach(filter -> {
            if (ObjectUtils.isNotEmpty(customParams.get(filter))){
                e.getQFilters().add(new QFilter(filter.toString(), "in", Lists.newArrayList(customParams.get(filter).toString().split(","))));
            }
        });
        // The default tax type applies only when no taxtype.number filter was added above. For
        // example, appid tccit with no taxtype.number param adds taxtype.number = "003". An
        // unknown appid adds nothing.
        List<String> filterproperty = e.getQFilters().stream().map(o -> o.getProperty()).collect(Collectors.toList());
        if (ObjectUtils.isEmpty(filterproperty) || !filterproperty.contains("taxtype.number")){
            if ("tccit".equals(appid)) {
                e.getQFilters().add(new QFilter("taxtype.number", "=", "003"));
            } else if ("tcvat".equals(appid)) {
                e.getQFilters().add(new QFilter("taxtype.number", "in", Lists.newArrayList("001", "006","019","020")));
            } else if ("tcret".equals(appid)) {
                e.getQFilters().add(new QFilter("taxtype.number", "in", Lists.newArrayList("007", "008", "009","011","018","022")));
            }
        }
        // This draft branch runs only until "source" is cached.
        String isFromDraft = (String)customParams.get("isFromDraft");
        if (ObjectUtils.isNotEmpty(isFromDraft)){
            if (StringUtil.isEmpty(this.getPageCache().get("source"))){
                // The always-true main org filter stops the org selection from restricting rows,
                // so only the entitynumber filter limits the list.
                e.setMainOrgQFilter(new QFilter("1", "=", 1));
                e.getQFilters().add(new QFilter("entitynumber", "=", customParams.get("entitynumber")));
                // If no provision bill carries this entitynumber, "source"="1" is cached. The
                // current call still applies the entitynumber filter, but later setFilter and
                // filterContainerInit calls skip the draft branch and fall back to normal
                // filtering.
                if (!QueryServiceHelper.exists("itp_proviston_taxes", new QFilter[]{new QFilter("entitynumber", "=", customParams.get("entitynumber"))})) {
                    this.getPageCache().put("source", "1");
                }
            }
        }
        // A filterKey that maps to a menu preset replaces the custom filters with that single
        // preset filter. An unknown key changes nothing.
        String filterKey = (String) this.getView().getFormShowParameter().getCustomParam("filterKey");
        if (StringUtils.isNotEmpty(filterKey)) {
            MenuFilterEnum menuFilterEnum = MenuFilterEnum.getEnumByKey("itp_proviston_taxes", filterKey);
            if (menuFilterEnum != null) {
                e.setCustomQFilters(Collections.singletonList(menuFilterEnum.getFilter()));
            }
        }
    }

    /**
     * For the startdate column only, the cell shows start and end dates in the user's date format,
     * joined by "~".
     */
    public void packageData(PackageDataEvent e) {
        DynamicObject data = e.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();
        if ("startdate".equals(columnDesc.getKey())) {
            String dateFormat = InteServiceHelper.getDateFormat(RequestContext.get().getCurrUserId());
            String start = DateUtils.format(data.getDate("startdate"), dateFormat);
            String end = DateUtils.format(data.getDate("enddate"), dateFormat);
            e.setFormatValue(start + "~" + end);
        }
    }

    /**
     * Cancels the default hyperlink action for entitynumber and voucherno. Any other field keeps
     * its default behaviour.
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        if ("entitynumber".equals(fieldName)) {
            args.setCancel(true);
            HasPermOrgResult allPermOrgs = PermissionUtils.getAllPermOrgs(this.getView());
            // Equivalent to hasAllOrgPerm OR the specific permission item. For example, without
            // all-org permission but with the item, access is granted.
            boolean hasDraftPerm = allPermOrgs.hasAllOrgPerm() || !allPermOrgs.hasAllOrgPerm() && PermissionUtils.hasSpecificPerm(this.getView(), "2KBDG21ABT42");
            if (hasDraftPerm) {
                long userId = RequestContext.get().getCurrUserId();
                BillList list = (BillList)args.getHyperLinkClickEvent().getSource();
                ListSelectedRow currentSelectedRowInfo = list.getCurrentSelectedRowInfo();
                // Only the tax org is read from this query. It is compared below against the orgs
                // permitted on the draft page.
                DynamicObject dynamicObject = QueryServiceHelper.queryOne("itp_proviston_taxes", "taxorg,accountorg", new QFilter[]{new QFilter("id", "=", currentSelectedRowInfo.getPrimaryKeyValue())});
                // The permission check below compares the draft page's orgs against the tax org.
                long taxorgId = dynamicObject.getLong("taxorg");
                // Users with all-org permission skip this per-draft check and go straight to
                // opening the page.
                if (!allPermOrgs.hasAllOrgPerm()) {
                    DynamicObject dyn = BusinessDataServiceHelper.loadSingle(currentSelectedRowInfo.getPrimaryKeyValue(), "itp_proviston_taxes");
                    QFilter qFilter = new QFilter("billno", "=", dyn.getString("entitynumber"));
                    // 根据实体类型确定申报主表
                    String table = "tpo_declare_main_tsd";
                    String number = dyn.getString("entitytype.number");
                    MultiTableEnum[] multiTableEnums = MultiTableEnum.values();
                    for (MultiTableEnum tableEnum : multiTableEnums) {
                        if (tableEnum.getDeclareMainTable().equalsIgnoreCase(number)) {
                            table = number;
                            break;
                        }
                    }
                    // Loads the declaration record whose billno equals the provision bill's
                    // entitynumber. A missing record is reported and stops the click.
                    DynamicObject object = BusinessDataServiceHelper.loadSingle(table, MetadataUtil.getAllSubFieldString(table), new QFilter[]{qFilter});
                    if (object == null) {
                        this.getView().showErrorNotification(ResManager.loadKDString("您要读取的计提底稿任务数据在系统中不存在，可能已经被删除。", "TaxprovisionListPlugin_0", "taxc-tctb-formplugin", new Object[0]));
                        return;
                    }
                    // 计提单查看底稿链接权限判断-start
                    String templatetype = object.getString("templatetype.number");
                    // If the referenced template type number is empty, the raw templatetype field
                    // is read directly from the same table by record id.
                    if(EmptyCheckUtils.isEmpty(templatetype)) {
                        DynamicObject queryObject = TaxProvisionBusiness.queryOneEntityData(table, "templatetype", object.getLong("id"));
                        templatetype = queryObject.getString("templatetype");
                    }
                    ProvisionHyperlinkParamsEnum hyperlinkParamsEnum = ProvisionHyperlinkParamsEnum.getEnumByTemplateType(templatetype);
                    // Permission is checked against the draft form for this template type, under
                    // that form's own app id.
                    String draftPage = hyperlinkParamsEnum.getDraftNumber();
                    MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(draftPage);
                    String appid = mainEntityType.getAppId();
                    HasPermOrgResult orgs = PermissionUtils.getAllPermOrgsByUserId(appid, draftPage, "47150e89000000ac", userId);
                    boolean viewflag = orgs.hasAllOrgPerm() || orgs.getHasPermOrgs().contains(taxorgId);
                    if(!viewflag) {
                        String description = hyperlinkParamsEnum.getDraftName().loadKDString();
                        this.getView().showErrorNotification(String.format(ResManager.loadKDString("无“%s”的“查询”权限。", "TaxprovisionListPlugin_1", "taxc-tctb-formplugin", new Object[0]), description));
                        return;
                    }
                    // 计提单查看底稿链接权限判断-end
                }

                // The second argument is not read by the callee, so passing true or false opens
                // the same page.
                openDraftPageOrDeclarePage(list,true);
                return;
            }
            // Reached only when the combined draft permission check above fails.
            this.getView().showErrorNotification(ResManager.loadKDString("无“税金计提单”的“查看底稿”权限。", "TaxprovisionListPlugin_2", "taxc-tctb-formplugin", new Object[0]));
        } else if ("voucherno".equalsIgnoreCase(fieldName)) {
            args.setCancel(true);
            HasPermOrgResult allPermOrgs = PermissionUtils.getAllPermOrgs(this.getView());
            // Same combined check as the draft link, but with a different permission item.
            boolean hasVoucherPerm = allPermOrgs.hasAllOrgPerm() || !allPermOrgs.hasAllOrgPerm() && PermissionUtils.hasSpecificPerm(this.getView(), "2LZ9GWKAIUXE");
            if (hasVoucherPerm) {
                Object primaryKeyValue = ((BillList)args.getHyperLinkClickEvent().getSource()).getCurrentSelectedRowInfo().getPrimaryKeyValue();
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("itp_proviston_taxes", "voucherno", new QFilter[]{new QFilter("id", "=", primaryKeyValue)});
                // Finds the voucher by bill number equal to the row's voucher number and opens it
                // read-only; a missing voucher is reported instead.
                DynamicObject dyn = BusinessDataServiceHelper.loadSingle("gl_voucher", "id", new QFilter[]{new QFilter("billno", "=", dynamicObject.getString("voucherno"))});
                if (dyn == null) {
                    this.getView().showErrorNotification(ResManager.loadKDString("您要查看的凭证在系统中不存在，可能已经被删除。", "TaxprovisionListPlugin_6", "taxc-tctb-formplugin", new Object[0]));
                    return;
                }
                // Opens the voucher read-only in a new main tab. A null caption keeps the form's
                // default title.
                this.showTargetForm(dyn.getLong("id"), "gl_voucher", null);
            } else {
                this.getView().showErrorNotification(ResManager.loadKDString("无“税金计提单”的“预览凭证”权限。", "TaxprovisionListPlugin_3", "taxc-tctb-formplugin", new Object[0]));
            }
        }

    }

    /**
     * Repeats the table and template type lookup used by the hyperlink handler, so any change to
     * that resolution must be made in both places. The enum builds the show parameter from the
     * declaration record, and the page opens in a new main tab.
     */
    private void openDraftPageOrDeclarePage(BillList list,boolean openDraftPage) {
        ListSelectedRow currentSelectedRowInfo = list.getCurrentSelectedRowInfo();
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(currentSelectedRowInfo.getPrimaryKeyValue(), "itp_proviston_taxes");
        QFilter qFilter = new QFilter("billno", "=", dynamicObject.getString("entitynumber"));
        // 根据实体类型确定申报主表
        String table = "tpo_declare_main_tsd";
        String number = dynamicObject.getString("entitytype.number");
        MultiTableEnum[] multiTableEnums = MultiTableEnum.values();
        for (MultiTableEnum tableEnum : multiTableEnums) {
            if (tableEnum.getDeclareMainTable().equalsIgnoreCase(number)) {
                table = number;
                break;
            }
        }
        DynamicObject object = BusinessDataServiceHelper.loadSingle(table, MetadataUtil.getAllSubFieldString(table), new QFilter[]{qFilter});
        if (object == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("您要读取的计提底稿任务数据在系统中不存在，可能已经被删除。", "TaxprovisionListPlugin_0", "taxc-tctb-formplugin", new Object[0]));
            return;
        }
        String templatetype = object.getString("templatetype.number");
        if(EmptyCheckUtils.isEmpty(templatetype)) {
            DynamicObject queryObject = TaxProvisionBusiness.queryOneEntityData(table, "templatetype", object.getLong("id"));
            templatetype = queryObject.getString("templatetype");
        }
        ProvisionHyperlinkParamsEnum hyperlinkParamsEnum = ProvisionHyperlinkParamsEnum.getEnumByTemplateType(templatetype);
        FormShowParameter param = hyperlinkParamsEnum.createFormShowParameter(object);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(param);
    }

    /**
     * For seepapers, more than one selected row is rejected. Otherwise the page opens for the
     * list's current row.
     */
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String itemKey = args.getOperateKey();
        BillList billlist = this.getControl("billlistap");
        Object[] selectedIds = billlist.getSelectedRows().getPrimaryKeyValues();
        if ("seepapers".equals(itemKey)) {
            if (selectedIds.length > 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("查看底稿只允许选择一条数据。", "TaxprovisionListPlugin_4", "taxc-tctb-formplugin", new Object[0]));
            } else {
                openDraftPageOrDeclarePage(billlist,true);
            }
        }
        // Messages are sent only when an operation result exists and succeeded, and the operation
        // was audit or unaudit. They cover all selected ids.
        if (args.getOperationResult()!=null && args.getOperationResult().isSuccess() && (AUDIT.equalsIgnoreCase(args.getOperateKey()) || UNAUDIT.equalsIgnoreCase(args.getOperateKey()))) {
            TaxprovisionTaxesBusiness.sendMessage(selectedIds, args.getOperateKey());
        }

    }

    /**
     * Reacts only when isDelSucc is "true" in the page cache. The key is removed first so the
     * success notice appears once, and then the list is refreshed.
     */
    public void billClosedCallBack(BillClosedCallBackEvent e) {
        if (StringUtil.equalsIgnoreCase(this.getPageCache().get("isDelSucc"), "true")) {
            this.getPageCache().remove("isDelSucc");
            this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "TaxprovisionListPlugin_5", "taxc-tctb-formplugin", new Object[0]));
            BillList billList = this.getView().getControl("billlistap");
            billList.refresh();
        }

    }

    /**
     * Opens a bill in view status in a new main tab, parented to this page. A blank or null
     * caption is not set. Closing it triggers the "commonclose" callback on this plugin.
     */
    private void showTargetForm(Long pkId, String formId, String caption) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setFormId(formId);
        if (kd.bos.dataentity.utils.StringUtils.isNotBlank(caption)) {
            showParameter.setCaption(caption);
        }

        CloseCallBack closeCallBack = new CloseCallBack(this, "commonclose");
        showParameter.setCloseCallBack(closeCallBack);
        showParameter.setParentPageId(this.getView().getPageId());
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setPkId(pkId);
        this.getView().showForm(showParameter);
    }
}
