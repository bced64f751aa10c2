/*
 * Drives the declaration calendar list view: it trims built-in filter fields, starts bulk
 * generation and fills export columns. The "generate" operation opens the generate dialog modally,
 * with a close callback tagged "generate". When the dialog closes with data, the selected tax
 * years and the calendar years of the two dates are checked against existing lists. If none clash,
 * they are passed to the business layer for generation, and the list is then refreshed. During
 * export, each queried row is filled with related values loaded from the full stored record.
 */
package kd.taxc.tctb.formplugin.taxcalendarlist;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.taxc.common.util.DateUtils;
import kd.taxc.tctb.business.taxcalendarlist.TaxCalendarListBusiness;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 申报日历清单
 */
public class TaxCalendarListPlugin extends AbstractListPlugin  {
    /**
     * This is both the operation key that opens the dialog and the callback action id checked when
     * the dialog closes, so the two uses must stay equal.
     */
    private static final String OPERATE_GENERATE = "generate";
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        //过滤不需要显示的内置过滤条件
        List<String> hideList = Arrays.asList("createtime"
                ,"billstatus"
                ,"creator.number","modifier.number","auditor.number"
                ,"auditor.name","auditdate");
        // The same list is removed from the scheme, common and fast filter columns, so none of
        // them offers the audit, creator, modifier, status or creation-time fields.
        args.getSchemeFilterColumns().removeIf(column -> hideList.contains(column.getFieldName()));
        args.getCommonFilterColumns().removeIf(column -> hideList.contains(column.getFieldName()));
        args.getFastFilterColumns().removeIf(column -> hideList.contains(column.getFieldName()));



    }

    /**
     * 处理清单批量生产点击事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        if (OPERATE_GENERATE.equals(operateKey)) {
            // The action id ties the dialog's return to closedCallBack. The dialog only returns
            // data when OK passes its checks.
            CloseCallBack closeCallBack = new CloseCallBack(this, OPERATE_GENERATE);
            // 生产界面设置
            FormShowParameter showParameter = new FormShowParameter();
            // This is the form id of the generate dialog, whose plugin returns the tax years and
            // the start and end dates.
            showParameter.setFormId("tctb_taxcalendar_generate");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCloseCallBack(closeCallBack);
            getView().showForm(showParameter);
        }
    }

    /**
     * 生产清单时处理回调操作
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        String actionId = event.getActionId();
        if (OPERATE_GENERATE.equals(actionId)) {
            Map<String, Object> returnData = (Map<String, Object>) event.getReturnData();
            // A dialog closed without OK returns no map, and then nothing is generated.
            if (returnData == null) {return;}
            List<DynamicObject> taxyears = (List)returnData.get("taxyear");
            // Each selected tax-year row is replaced by the DynamicObject held in its property at
            // index 1. This list is what both business calls receive.
            taxyears = taxyears.stream().map((dynamicObject) -> (DynamicObject)dynamicObject.get(1)).collect(Collectors.toList());
            Date yearstart = (Date)returnData.get("yearstart");
            Date yearend = (Date)returnData.get("yearend");
            // Only the years of the two dates are used, so any dates within the same two years
            // produce the same generation range.
            int startyearInt = DateUtils.getYearOfDate(yearstart);
            int endyearInt = DateUtils.getYearOfDate(yearend);

            // Generation is refused if any list already exists for these tax years in the year
            // range, so a repeated run cannot create duplicates.
            DynamicObject[] systemCalendarListDatas = TaxCalendarListBusiness.queryTaxCalendarListByYearAndTaxYear(taxyears,startyearInt,endyearInt);
            if (systemCalendarListDatas!=null && systemCalendarListDatas.length > 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("系统中已生成相同纳税期间和年份的税务日历清单，不能重复生成。","TaxCalendarListPlugin_0","taxc-tctb-formplugin"));
                return;
            }

            //生成相同纳税期间和年份数据
            Map<String, Object> generateResultMap = TaxCalendarListBusiness.generateTaxcalendarlistData(taxyears,startyearInt, endyearInt);
            // The business result is a map with a Boolean isSuccess and a message, and the message
            // is shown in either case.
            boolean isSuccess = (Boolean)generateResultMap.get("isSuccess");
            String message = (String)generateResultMap.get("message");
            if (isSuccess) {
                this.getView().showSuccessNotification(message);
                ListView listview = (ListView)this.getView();
                // Refreshing shows the newly generated rows without reopening the list.
                listview.refresh();
            } else {
                this.getView().showErrorNotification(message);
            }

        }

    }

    @Override
    public void afterQueryOfExport(AfterQueryOfExportEvent e) {
        super.afterQueryOfExport(e);
        // Export rows are reloaded by id because the *_export fields are filled from the stored
        // records, not from the queried columns.
        DynamicObject[] rows = e.getQueryValues();
        if (ObjectUtils.isNotEmpty(rows)){
            List<Long> ids = Arrays.stream(rows).map(row->row.getLong("id")).collect(Collectors.toList());
            DynamicObject[] systemTaxCalendars = TaxCalendarListBusiness.queryTaxCalendarListByIds(ids);
            // If two records share an id, the first one is kept instead of throwing on the
            // duplicate key.
            Map<Long, DynamicObject> systemTaxCalendarMap = Arrays.stream(systemTaxCalendars).collect(Collectors.toMap(taxCalendar -> taxCalendar.getLong("id"), taxCalendar -> taxCalendar, (existing, replacement) -> existing));
            Stream.of(rows).forEach(row -> {
                DynamicObject systemData = systemTaxCalendarMap.get(row.getLong("id"));
                // Rows with no matching stored record keep their export fields unchanged.
                if (null != systemData){
                    DynamicObject taxyear = systemData.getDynamicObject("taxyear");
                    row.set("taxyear_export",taxyear);
                    DynamicObject taxationsys = systemData.getDynamicObject("taxationsys");
                    row.set("taxationsys_export",taxationsys);
                    DynamicObject taxareagroup = systemData.getDynamicObject("taxareagroup");
                    row.set("taxareagroup_export",taxareagroup);
                    DynamicObject taxcategory = systemData.getDynamicObject("taxcategory");
                    row.set("taxcategory_export",taxcategory);
                    String taxcycle = systemData.getString("taxcycle");
                    row.set("taxcycle_export",taxcycle);
                    Date skssqq = systemData.getDate("skssqq");
                    row.set("skssqq_export",skssqq);
                    Date skssqz = systemData.getDate("skssqz");
                    row.set("skssqz_export",skssqz);
                }
            });
        }
    }




}
