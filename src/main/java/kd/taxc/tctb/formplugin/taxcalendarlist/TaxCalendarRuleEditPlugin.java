/*
 * Edits a declaration calendar rule, narrowing the tax area and tax category pickers to values
 * that fit the chosen tax system. The tax system's country is looked up to load its tax areas.
 * Their groups become the default tax area group on new data and the only choices in the tax area
 * picker. The tax category picker requires both a tax area group and a tax system and filters on
 * both. Changing the tax area group clears the category.
 */
package kd.taxc.tctb.formplugin.taxcalendarlist;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bastax.taxarea.TaxcAreaDataServiceHelper;

/**
 * 申报日历规则 编辑
 */
public class TaxCalendarRuleEditPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    /**
     * This is the key of the tax system field; its country decides which tax areas are available.
     */
    private static final String F7_GROUP = "group";
    private static final String F7_TAXAREAGROUP = "taxareagroup";
    private static final String F7_TAXCATEGORY = "taxcategory";
    private static final String ENUM_TAXCYCLE = "taxcycle";
    private static final String MULTILANG_NAME = "name";

    /**
     * If the tax system or its country is not set yet when the data is created, no default tax
     * area group is filled in.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        //税收辖区默认值
        carryDefaultTaxAreaGroup();
    }


    @Override
    public void registerListener(EventObject e) {
        // One listener (this form) serves both pickers, and beforeF7Select tells them apart by
        // property name.
        BasedataEdit taxareagroup = this.getView().getControl(F7_TAXAREAGROUP);
        taxareagroup.addBeforeF7SelectListener(this);
        BasedataEdit taxcategory = this.getView().getControl(F7_TAXCATEGORY);
        //增加纳税种类过滤
        taxcategory.addBeforeF7SelectListener(this);

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        if (evt.getProperty().getName().equals(F7_TAXAREAGROUP)) {
            beforeSelectF7TaxAreaGroup(evt);
        } else if (evt.getProperty().getName().equals(F7_TAXCATEGORY)) {
            beforeSelectF7TaxCategory(evt);
        }

    }


    /**
     * 选择纳税辖区过滤
     */
    protected void beforeSelectF7TaxAreaGroup(BeforeF7SelectEvent evt) {
        ListShowParameter  listShowParameter = (ListShowParameter) evt.getFormShowParameter();
        List<Long>  areaGroupIds = null;
        // 获取税收辖区时，从bdtaxr基础数据维护中获取
        TaxResult<List<DynamicObject>> listTaxResult = this.queryTaxAreaResult();
        // The group ids of the tax areas loaded for the tax system's country are the allowed tax
        // area groups.
        if (listTaxResult != null && !CollectionUtils.isEmpty(listTaxResult.getData())){
            areaGroupIds = listTaxResult.getData().stream().map(o -> o.getLong("group.id")).collect(Collectors.toList());
        }
        if (!CollectionUtils.isEmpty(areaGroupIds)){
            QFilter idQFilter = new QFilter("id", "in", areaGroupIds);
            listShowParameter.getListFilterParameter().setFilter(idQFilter);
        }else{
            // Without any allowed group, the picker is filtered to id -1 rather than left
            // unfiltered, so groups outside the country's tax areas are not offered.
            listShowParameter.getListFilterParameter().setFilter(new QFilter("id", "=",-1));
        }
    }

    /**
     * 查询所辖区域
     */
    protected TaxResult<List<DynamicObject>> queryTaxAreaResult() {
        TaxResult<List<DynamicObject>> listTaxResult = null;
        DynamicObject taxationsysObj = this.getModel().getDataEntity().getDynamicObject(F7_GROUP);
        // Returns null when the tax system or its country is missing, and also when the country id
        // is 0. Both callers treat null and empty data alike and then skip their work.
        if (taxationsysObj == null || taxationsysObj.getDynamicObject("countryid") == null) {return listTaxResult;}
        Long countryId = taxationsysObj.getDynamicObject("countryid").getLong("id");
        if (countryId != null && countryId != 0) {
            listTaxResult = TaxcAreaDataServiceHelper.loadTaxcAreaByCountryId(countryId);
            return listTaxResult;
        }
        return listTaxResult;
    }

    /**
     * 设置默认值，匹配数据
     */
    protected void carryDefaultTaxAreaGroup(){
        TaxResult<List<DynamicObject>> listTaxResult = this.queryTaxAreaResult();
        if (listTaxResult != null && !CollectionUtils.isEmpty(listTaxResult.getData())){
            // The group of the first loaded tax area becomes the default, in whatever order the
            // helper returns the areas.
            DynamicObject taxareagroup = listTaxResult.getData().get(0).getDynamicObject("group");
            this.getModel().setValue(F7_TAXAREAGROUP, taxareagroup);
        }
    }

    /**
     * 选择纳税种类过滤，根据纳税辖区和税收体制过滤
     */
    protected void beforeSelectF7TaxCategory(BeforeF7SelectEvent evt) {
        // 1.税收辖区
        DynamicObject taxareagroup = (DynamicObject)this.getModel().getValue(F7_TAXAREAGROUP);
        // 2.税收体制
        DynamicObject taxationsys = (DynamicObject)this.getModel().getValue(F7_GROUP);
        // Selection is cancelled with a tip rather than opening the category list without a
        // filter.
        if (taxareagroup == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择“税收辖区”。","TaxCalendarRuleEditPlugin_0","taxc-tctb-formplugin"));
            evt.setCancel(true);
            return;
        }
        // Categories are filtered by tax system too, so selection is blocked until one is chosen.
        if (taxationsys == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择“税收体制”。","TaxCalendarRuleEditPlugin_1","taxc-tctb-formplugin"));
            evt.setCancel(true);
            return;
        }
        ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
        // The category's tax area must match the chosen group through taxarea.fbasedataid.id, and
        // its taxationsysid must match the tax system. The two conditions are joined with AND.
        QFilter taxareaFilter = new QFilter("taxarea.fbasedataid.id", "=", taxareagroup.getLong("id"));
        QFilter taxationsysFilter = new QFilter("taxationsysid.id", "=", taxationsys.getLong("id"));
        listShowParameter.getListFilterParameter().setFilter(taxareaFilter.and(taxationsysFilter));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Only a change of the tax area group clears the category. Categories are filtered by
        // area, so an earlier choice might no longer fit.
        if (F7_TAXAREAGROUP.equals(name) ) {
            this.getModel().setValue(F7_TAXCATEGORY, null);
        }
    }

}
