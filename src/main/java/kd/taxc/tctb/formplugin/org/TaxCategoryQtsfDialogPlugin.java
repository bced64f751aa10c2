/*
 * Lets the user edit, in a dialog grid ("entryentity"), a copy of the parent form's "qtsfentity"
 * rows, then checks them and writes them back. On creation it copies the parent rows in, using the
 * "index" custom parameter to pick the parent's "enable" value. A successful "submit" runs per-row
 * date and required-field checks, then a pairwise overlap check, and only then replaces the parent
 * rows and closes. Edits and row deletes set a "taxtypechange" flag in this page's cache; on
 * submit that flag adds "qtsf" to the parent's cache entry of the same key.
 */
package kd.taxc.tctb.formplugin.org;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.utils.DynamicObjectUtils;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.EmptyCheckUtils;
import kd.taxc.enums.CollectRateEnum;
import kd.taxc.enums.TaxPeriodEnum;
import kd.taxc.tctb.formplugin.util.TaxCategoryCommonUtil;

public class TaxCategoryQtsfDialogPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * Maps each required row field to its localized label. The map drives the required-field loop
     * on submit and supplies the label in its tip; because it is a HashMap, the order in which
     * missing fields are found is not the insertion order.
     */
    private static final Map<String, String> qtsfFieldInfos = new HashMap<>();

    static {
        qtsfFieldInfos.put("collectrate", ResManager.loadKDString("征收品目", "TaxCategoryQtsfDialogPlugin_0", "taxc-tctb-formplugin", new Object[0]));
        qtsfFieldInfos.put("taxperiod", ResManager.loadKDString("缴纳期限", "TaxCategoryQtsfDialogPlugin_1", "taxc-tctb-formplugin", new Object[0]));
        qtsfFieldInfos.put("amountrate", ResManager.loadKDString("费率", "TaxCategoryQtsfDialogPlugin_2", "taxc-tctb-formplugin", new Object[0]));
        qtsfFieldInfos.put("effectivestart", ResManager.loadKDString("有效期起", "TaxCategoryQtsfDialogPlugin_3", "taxc-tctb-formplugin", new Object[0]));
    }

    @Override
    public void initialize() {
        super.initialize();
        // Registers this plugin for F7 events on the collect item field, so beforeF7Select below
        // runs; the null check skips registration when the form has no such control.
        BasedataEdit basedataEdit = this.getControl("collectitem");
        if(basedataEdit != null) {
            basedataEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Only the exact string "true" hides the four toolbar items; a missing parameter leaves
        // them visible.
        String isForbidden = (String) getView().getFormShowParameter().getCustomParam("isForbidden");
        if (Objects.equals("true", isForbidden)) {
            this.getView().setVisible(Boolean.FALSE, new String[] {"advconbaritemap2", "advconbaritemap3", "advconbaritemap", "advconbaritemap1"});
        }
        // Without an index nothing is copied, so the dialog opens with an empty grid and the
        // parent's values untouched.
        Integer index = (Integer) getView().getFormShowParameter().getCustomParam("index");
        if (Objects.nonNull(index)) {
            IDataModel parentModel = this.getView().getParentView().getModel();
            this.getModel().setValue("enablegroup", parentModel.getValue("enable", index));
            DynamicObjectCollection entryEntity = parentModel.getEntryEntity("qtsfentity");
            if(entryEntity.size() >0){
                // Each returned row number serves both as the new dialog row and as the source
                // index into the parent collection. The copy lines up when the new rows are
                // numbered from 0; for example, 3 parent rows give rows {0,1,2}.
                int[] rows = this.getModel().batchCreateNewEntryRow("entryentity", entryEntity.size());
                for(int row : rows){
                    this.getModel().setValue("collectrate", entryEntity.get(row).get("collectrate"),row);
                    this.getModel().setValue("collectsubrate", entryEntity.get(row).get("collectsubrate"),row);
                    this.getModel().setValue("taxperiod", entryEntity.get(row).get("taxperiod"),row);
                    this.getModel().setValue("amountrate", entryEntity.get(row).get("amountrate"),row);
                    this.getModel().setValue("effectivestart", entryEntity.get(row).get("effectivestart"),row);
                    this.getModel().setValue("effectiveend", entryEntity.get(row).get("effectiveend"),row);
                    this.getModel().setValue("collectitem", entryEntity.get(row).get("collectitem"),row);
                }
            }
        }
    }

    /**
     * Runs only for a successful "submit". Each check stops at the first failing row, shows its
     * message and returns without closing, so the user can correct the grid; the parent rows
     * change only after every check passes.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        //表单确定按钮
        if (Objects.equals("submit", args.getOperateKey()) && args.getOperationResult().isSuccess()) {
            IDataModel parentModel = this.getView().getParentView().getModel();
            Integer index = (Integer) getView().getFormShowParameter().getCustomParam("index");
            if (index != null) {
                // This runs before the row checks, so the parent's "enable" value is updated even
                // when a later check returns early.
                parentModel.setValue("enable", this.getModel().getValue("enablegroup"), index);
                DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
                if(entryEntity.size() >0){
                    DynamicObject dynamicObject = null;
                    for (int row = 0; row < entryEntity.size(); row++) {
                        dynamicObject = entryEntity.get(row);
                        // The seq labels the required-field tips, while the date and range errors
                        // below number rows with row + 1.
                        String seq = dynamicObject.getString("seq");
                        DynamicObject collectrate = dynamicObject.getDynamicObject("collectrate");
                        DynamicObject collectitem = dynamicObject.getDynamicObject("collectitem");
                        Date effectivestart = dynamicObject.getDate("effectivestart");
                        Date effectiveend = dynamicObject.getDate("effectiveend");
                        // The date rules need a start date, so a row without one gets the
                        // required-field tip first; a null end date means an open-ended row and
                        // skips the next check.
                        if(Objects.isNull(effectivestart)){
                            this.getView().showTipNotification(String.format(ResManager.loadKDString("请按要求填写第%1$s行：%2$s。", "TaxCategoryQtsfDialogPlugin_7", "taxc-tctb-formplugin", new Object[0]), seq, qtsfFieldInfos.get("effectivestart")));
                            return;
                        }
                        // Date.after is strict, so a row whose start equals its end passes.
                        if(Objects.nonNull(effectiveend) && effectivestart.after(effectiveend)){
                            this.getView().showErrorNotification(String.format(ResManager.loadKDString("第%s行：有效期止不能早于有效期起。", "TaxCategoryQtsfDialogPlugin_4", "taxc-tctb-formplugin", new Object[0]), row + 1));
                            return;
                        }
                        if(Objects.nonNull(collectrate)){
                            Date startTime = collectrate.getDate("starttime");
                            Date endTime = collectrate.getDate("endtime");
                            // The row's range, with a possibly null end, is compared with the
                            // collect rate's starttime and endtime; a false result stops the
                            // submit.
                            boolean include = DateUtils.isDateRangeWithin(effectivestart, effectiveend, startTime, endTime);
                            if (!include) {
                                this.getView().showErrorNotification(String.format(ResManager.loadKDString("%s的有效期起止不在“税务政策运维>征收品目”有效期起止的范围内。", "TaxCategoryQtsfDialogPlugin_5", "taxc-tctb-formplugin", new Object[0]), row + 1));
                                return;
                            }
                        }
                        // The helper receives the view and the 1-based row number; this method
                        // shows no message of its own when it returns false.
                        if (!TaxCategoryCommonUtil.checkIsDataRangeMatchPeriod(getView(),effectivestart,effectiveend,dynamicObject.getString("taxperiod"), row + 1)) {
                            return;
                        }

                        // The sub-item's validfrom/expired range is checked only when both the
                        // collect item and the collect rate are set.
                        if(Objects.nonNull(collectitem) && Objects.nonNull(collectrate)){
                            Date validfrom = collectitem.getDate("validfrom");
                            Date expired = collectitem.getDate("expired");
                            boolean include = DateUtils.isDateRangeWithin(effectivestart, effectiveend, validfrom, expired);
                            if (!include) {
                                this.getView().showErrorNotification(String.format(ResManager.loadKDString("%s的有效期起止不在征收子目的有效期起止范围内。", "TaxCategoryQtsfDialogPlugin_6", "taxc-tctb-formplugin", new Object[0]), row + 1));
                                return;
                            }
                        }

                        // The other required fields are checked after the date rules; a null or empty-string
                        // value stops the submit with a tip naming the row's seq and the field's
                        // label.
                        for(Map.Entry<String,String> entry : qtsfFieldInfos.entrySet()){
                            if(null == dynamicObject.get(entry.getKey()) || "".equals(dynamicObject.get(entry.getKey()))) {
                                this.getView().showTipNotification(String.format(ResManager.loadKDString("请按要求填写第%1$s行：%2$s。", "TaxCategoryQtsfDialogPlugin_7", "taxc-tctb-formplugin", new Object[0]), seq, entry.getValue()));
                                return;
                            }
                        }
                    }
                    // Overlap checking starts only after every row has passed the per-row checks.
                    if (checkUniqueGroupVoild(entryEntity)) {
                        return;
                    }
                    // The parent rows are deleted and rebuilt rather than updated in place, using
                    // the same index-aligned copy as afterCreateNewData in the opposite direction.
                    parentModel.deleteEntryData("qtsfentity");
                    int[] rows = parentModel.batchCreateNewEntryRow("qtsfentity", entryEntity.size());
                    for(int row : rows){
                        parentModel.setValue("collectrate", entryEntity.get(row).get("collectrate"),row);
                        parentModel.setValue("collectsubrate", entryEntity.get(row).get("collectsubrate"),row);
                        parentModel.setValue("taxperiod", entryEntity.get(row).get("taxperiod"),row);
                        parentModel.setValue("amountrate", entryEntity.get(row).get("amountrate"),row);
                        parentModel.setValue("effectivestart", entryEntity.get(row).get("effectivestart"),row);
                        parentModel.setValue("effectiveend", entryEntity.get(row).get("effectiveend"),row);
                        parentModel.setValue("collectitem", entryEntity.get(row).get("collectitem"),row);
                    }
                }else{
                    // Submitting an empty grid clears all of the parent's rows.
                    parentModel.deleteEntryData("qtsfentity");
                }
            }
            // This runs even when no index was passed. The parent's value is a comma-separated
            // list: empty becomes "qtsf", "abc" becomes "abc,qtsf", and a value already containing
            // "qtsf" is left as it is.
            if (EmptyCheckUtils.isNotEmpty(this.getPageCache().get("taxtypechange"))) {
                IPageCache parentPageCache = this.getView().getParentView().getPageCache();
                String taxtypechange = parentPageCache.get("taxtypechange");
                if (EmptyCheckUtils.isEmpty(taxtypechange)) {
                    taxtypechange = "qtsf";
                } else if (taxtypechange.indexOf("qtsf") < 0) {
                    taxtypechange += ',' + "qtsf";
                }
                parentPageCache.put("taxtypechange", taxtypechange);
            }
            // The dialog closes only after a submit that passed all checks, or when no index was
            // given.
            this.getView().close();
        }

    }

    /**
     * Compares every ordered pair (i, j) with i ≠ j, so each pair is tested twice, once with each
     * row as dyn1. This matters because the fields compared come from dyn1's collect rate. The
     * method shows the message and returns true on the first match.
     */
    private boolean checkUniqueGroupVoild(DynamicObjectCollection entryEntity) {
        DynamicObject dyn1 = null;
        DynamicObject dyn2 = null;
        for (int i = 0; i < entryEntity.size(); i++) {
            dyn1 = entryEntity.get(i);
            for (int j = 0; j < entryEntity.size(); j++) {
                dyn2 = entryEntity.get(j);
                if (i == j) {
                    continue;
                }
                boolean duplicate = matchDimension(dyn1, dyn2);
                if (duplicate) {
                    this.getView().showErrorNotification(getDuplicateErrorMsg(dyn1, dyn2));
                    return true;
                }
            }
        }
        return false;
    }

    private String getDuplicateErrorMsg(DynamicObject dyn1, DynamicObject dyn2) {
        // The collect rate is non-null here because the required-field loop has already rejected
        // rows without one.
        DynamicObject collectrate = dyn1.getDynamicObject("collectrate");
        DynamicObject collectitem = dyn1.getDynamicObject("collectitem");
        String errorMsg = "";

        // The message depends on dyn1 only. It uses the single-rate text when the row has no
        // collect item or its rate compares just one field; otherwise it uses the
        // rate-plus-sub-item text with the rate name. The first template has no placeholder, so
        // String.format ignores the name argument.
        if(collectitem == null || getCheckKey(dyn1).size() == 1){
            errorMsg = String.format(ResManager.loadKDString("在同一有效期起止范围内，存在两个或以上相同征收品目。", "TaxCategoryQtsfDialogPlugin_8", "taxc-tctb-formplugin", new Object[0]), collectrate.getString("name"));
        }else{
            errorMsg = String.format(ResManager.loadKDString("在同一有效期起止范围内，存在两个或以上相同“%s”与子目的组合记录。", "TaxCategoryQtsfDialogPlugin_10", "taxc-tctb-formplugin", new Object[0]), collectrate.getString("name"));
        }
        return errorMsg;
    }

    /**
     * Returns the field keys that two rows must share to count as duplicates. The keys come from
     * CollectRateEnum, looked up by the rate's number; when the rate is null or its number is not
     * in the enum, the result falls back to ["collectrate"].
     */
    public List<String> getCheckKey(DynamicObject dyn1){
        DynamicObject collectrate = dyn1.getDynamicObject("collectrate");
        if(collectrate != null) {
            CollectRateEnum collectRateEnum = CollectRateEnum.getEnumByNumber(collectrate.getString("number"));

            if(collectRateEnum != null){
                return collectRateEnum.getCheckKey();
            }
        }
        return Lists.newArrayList("collectrate");
    }

    /**
     * 匹配多个字段
     * @param dyn1
     * @param dyn2
     * @return
     */
    public boolean matchDimension(DynamicObject dyn1, DynamicObject dyn2) {
        // Two rows match only when every key field agrees, as decided by
        // DynamicObjectUtils.matchFiled, and their effective ranges then overlap; the loop returns
        // at the first field that differs, before any date work.
        List<String> checkKey = getCheckKey(dyn1);
        for (String k : checkKey) {
            if (!DynamicObjectUtils.matchFiled(dyn1, dyn2, k)) {
                return false;
            }
        }
        if (!matchTimeCover(dyn1.getDate("effectivestart"), dyn1.getDate("effectiveend"),
                dyn2.getDate("effectivestart"), dyn2.getDate("effectiveend"))) {
            return false;
        }
        return true;
    }

    /**
     * Deleting any row marks the dialog as changed, so the submit step records "qtsf" in the
     * parent's cache.
     */
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        // 删除时，缓存变更标记
        this.getPageCache().put("taxtypechange", "qtsf");
    }

    /**
     * Limits the collect item list to entries whose parent is the current row's collect rate and
     * whose projectname is not null. When the row has no rate, no filter is set and the list opens
     * unfiltered.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        if("collectitem".equals(key)){
            int index = e.getRow();
            ListShowParameter f7List = (ListShowParameter) e.getFormShowParameter();
            DynamicObject collectRate = (DynamicObject)this.getModel().getValue("collectrate",index);
            if(collectRate == null){
                return;
            }
            List<QFilter> filters = new ArrayList<>();
            filters.add(new QFilter("parent.id","=", collectRate.getLong("id")));
            filters.add(new QFilter("projectname","is not null",null));
            f7List.getListFilterParameter().setQFilters(filters);
        }
    }

    /**
     * Every property change sets the change flag before the field-specific handling below.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        this.getPageCache().put("taxtypechange", "qtsf");
        String key = e.getProperty().getName();
        // Only the first entry of the change set is read.
        Object oldValue = e.getChangeSet()[0].getOldValue();
        Object newValue = e.getChangeSet()[0].getNewValue();
        // The row comes from the grid's current row rather than from the change set, so the value
        // read and set below is on the row the user is on.
        int index = this.getModel().getEntryCurrentRowIndex("entryentity");
        if("taxperiod".equals(key)){
            DynamicObject collectRate = (DynamicObject)this.getModel().getValue("collectrate",index);
            if(collectRate == null || newValue == null){
                return;
            }
            CollectRateEnum collectRateEnum = CollectRateEnum.getEnumByNumber(collectRate.getString("number"));
            // A tax period outside the rate's allowed list is reverted to the previous value after
            // a tip naming the rejected period; rates not in the enum accept any period.
            if(collectRateEnum != null && !collectRateEnum.getTaxPeriods().contains(newValue.toString())){
                TaxPeriodEnum taxPeriodEnum = TaxPeriodEnum.getEnumByNumber(newValue.toString());
                this.getView().showTipNotification(String.format(ResManager.loadKDString("此征收品目不能选择按%s申报。","TaxCategoryQtsfDialogPlugin_9", "taxc-tctb-formplugin", new Object[0]),taxPeriodEnum.getName()));
                this.getModel().setValue("taxperiod",oldValue,index);
            }
        }else if("collectrate".equals(key)){
            // 征收品目变化时，清空征收子目
            this.getModel().setValue("collectitem",null,index);
            // 缴纳期限为按征收品目的默认值
            this.getModel().setValue("taxperiod",null,index);
            // After the collect item and tax period are cleared, the rate is read again, and a
            // rate listed in the enum gets the first of its allowed periods as the default.
            DynamicObject collectRate = (DynamicObject)this.getModel().getValue("collectrate",index);
            if(collectRate != null){
                CollectRateEnum collectRateEnum = CollectRateEnum.getEnumByNumber(collectRate.getString("number"));
                if(collectRateEnum != null){
                    this.getModel().setValue("taxperiod",collectRateEnum.getTaxPeriods().get(0));
                }
            }
        }else if("effectivestart".equals(key)){
            if(newValue == null){
                return;
            }
            Date effectivestart = (Date) newValue;
            // Start dates are moved to the first day of their month, for example 15 March becomes
            // 1 March.
            this.getModel().setValue(key,DateUtils.getFirstDateOfMonth(effectivestart));
        }else if("effectiveend".equals(key)){
            if(newValue == null){
                return;
            }
            Date effectiveend = (Date) newValue;
            // End dates are moved to the last day of their month, for example 10 February becomes
            // the last day of February.
            this.getModel().setValue(key,DateUtils.getLastDateOfMonth(effectiveend));
        }
    }

    /**
     * 判断两个时间范围是否重合
     * @param s1 范围1起始时间
     * @param e1 范围1截止时间
     * @param s2 范围2起始时间
     * @param e2 范围2截止时间
     * @return
     */
    private boolean matchTimeCover(Date s1, Date e1, Date s2, Date e2) {
        // Each start is widened to the first moment of its day and each non-null end to the last
        // moment of its day; a null end stays null and is passed on as an open end. A non-null
        // result from getIntersectionDate counts as overlap.
        s1 = DateUtils.getDayFirst(s1);
        if (e1 != null) {
            e1 = DateUtils.getDayLast(e1);
        }
        s2 = DateUtils.getDayFirst(s2);
        if (e2 != null) {
            e2 = DateUtils.getDayLast(e2);
        }
        if (kd.taxc.bdtaxr.common.utils.date.DateUtils.getIntersectionDate(s1, e1, s2, e2) != null) {
            return true;
        }
        return false;
    }



}
