package kd.taxc.tctb.formplugin.taxcalendarlist;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 申报日历清单  编辑界面
 */
public class TaxCalendarListEditPlugin extends AbstractFormPlugin {

}
