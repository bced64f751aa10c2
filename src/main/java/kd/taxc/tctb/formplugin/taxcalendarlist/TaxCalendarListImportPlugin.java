/*
 * Sets the batch import defaults for declaration calendar list templates. Two radio fields are
 * locked, the import overwrites existing records, records are matched by billno, and every import
 * runs as a batch.
 */
package kd.taxc.tctb.formplugin.taxcalendarlist;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.form.plugin.impt.BatchImportPlugin;

/**
 * 申报日历清单 导入模板界面
 */
public class TaxCalendarListImportPlugin extends BatchImportPlugin {
    /**
     * 不可编辑字段
     */
    public List<String> getDefaultLockUIs() {

        return Lists.newArrayList("radiofield","radiofield2");
    }

    /**
     * 导入方式默认为覆盖导入
     */
    @Override
    public String getDefaultImportType() {
        return "override";
    }

    /**
     * 默认按编码关联导入
     */
    public String getDefaultKeyFields() {
        return "billno";
    }

    protected boolean isForceBatch() {
        return true;
    }
}
