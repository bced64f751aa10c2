/*
 * Collects the settings for generating tax calendar lists in a dialog and hands them back to the
 * form that opened it. The start and end date fields limit each other. After the defaults are set,
 * and whenever either date changes, the end control's minimum becomes the start date and the start
 * control's maximum becomes the end date. Pressing OK checks that both dates are filled and that
 * the span covers at most MAXYEARCOUNT calendar years. It then returns the tax years and both
 * dates to the parent, keyed by their field names, and closes.
 */
package kd.taxc.tctb.formplugin.taxcalendarlist;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.field.DateEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.common.util.DateUtils;

/**
 * 税务日历清单生产界面
 */
public class TaxCalendarGeneratePagePlugin extends AbstractFormPlugin {

    /**
     * These field keys are also the keys of the map returned to the parent, whose close callback
     * reads "taxyear", "yearstart" and "yearend".
     */
    private static final String F7_TAXYEAR = "taxyear";
    private static final String DATE_YEARSTART = "yearstart";
    private static final String DATE_YEAREND = "yearend";
    private static final String BTN_OK = "btnok";
    // 年份跨度最大年
    private static final int MAXYEARCOUNT = 10;


    @Override
    public void afterCreateNewData(EventObject e) {
        // 赋默认值
        setDefaultValue();
        // The limits are applied after the defaults, so they are based on today's date in both
        // fields rather than on empty values.
        filterYearstart();
        filterEndstart();
    }

    /**
     * 默认值
     */
    protected void setDefaultValue() {
        getModel().setValue(DATE_YEARSTART,new Date());
        getModel().setValue(DATE_YEAREND, new Date());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //添加点击事件监听
        this.addClickListeners(new String[]{BTN_OK});
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        if (DATE_YEARSTART.equals(name)) {
            // Each date only bounds the other control, so changing one date refreshes the limit on
            // the opposite field.
            filterEndstart();
        } else if (DATE_YEAREND.equals(name)) {
            filterYearstart();
        }
    }

    /**
     * 结束年份限制开始年份的最大值
     */
    protected void filterYearstart() {
        DateEdit startdate = this.getControl(DATE_YEARSTART);
        Date enddate = (Date) this.getModel().getValue(DATE_YEAREND);
        if(enddate!=null){
            startdate.setMaxDate(enddate);
        }else {
            // With no end date, the maximum is set to the largest Date value, which leaves the
            // start date effectively unbounded.
            startdate.setMaxDate(new Date(Long.MAX_VALUE));
        }
    }


    /**
     * 开始年份限制结束年份的最小值
     */
    protected void filterEndstart() {
        DateEdit enddate = this.getControl(DATE_YEAREND);
        Date startdate = (Date) this.getModel().getValue(DATE_YEARSTART);
        if(startdate!=null){
            enddate.setMinDate(startdate);
        }else {
            // With no start date, the minimum falls back to the epoch (time 0), which leaves the
            // end date effectively unbounded below.
            enddate.setMinDate(new Date(0L));
        }
    }
    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (BTN_OK.equals(key)) {
            DynamicObjectCollection taxyearCollection = (DynamicObjectCollection)this.getModel().getValue(F7_TAXYEAR);
            Date yearstart = (Date)this.getModel().getValue(DATE_YEARSTART);
            Date yearend = (Date)this.getModel().getValue(DATE_YEAREND);
            // Both dates are needed for the year span, so an empty one stops here with a tip.
            if (yearstart == null || yearend == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择“开始年份”和“结束年份”。","TaxCalendarGeneratePagePlugin_1","taxc-tctb-formplugin"));
                return;
            }
            int startyear = DateUtils.getYearOfDate(yearstart);
            int endyear = DateUtils.getYearOfDate(yearend);
            //年跨度
            int yearcount = endyear-startyear+1;
            if (yearcount > MAXYEARCOUNT) {
                this.getView().showTipNotification(ResManager.loadKDString("年份跨度不能超过%s年。","TaxCalendarGeneratePagePlugin_0","taxc-tctb-formplugin",TaxCalendarGeneratePagePlugin.MAXYEARCOUNT));
                return;
            }

            // With the default load factor, capacity 4 holds the three entries without resizing.
            Map<String, Object> callBackResultMap = new HashMap<>(4);
            callBackResultMap.put(F7_TAXYEAR,taxyearCollection);
            callBackResultMap.put(DATE_YEARSTART,yearstart);
            callBackResultMap.put(DATE_YEAREND, yearend);
            // The data is returned before closing so that the parent's close callback receives
            // this map.
            this.getView().returnDataToParent(callBackResultMap);
            this.getView().close();
        }


    }

}
