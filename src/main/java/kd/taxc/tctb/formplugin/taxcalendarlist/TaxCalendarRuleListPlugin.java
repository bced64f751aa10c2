/*
 * Shows declaration calendar rules in a tree list. It hides the name fast filter and the tree's
 * add, edit and delete buttons. It renders the declaration and payment deadline columns as
 * readable text, each built from three stored fields. It blocks creating a rule unless a non-root
 * tree node is selected, and it opens rule forms modally.
 */
package kd.taxc.tctb.formplugin.taxcalendarlist;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.operate.New;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.taxc.enums.TaxCalendarEndDayEnum;

/**
 * 申报日历规则清单
 */
public class TaxCalendarRuleListPlugin extends AbstractTreeListPlugin {
    /**
     * SBJZR and JKJZR are column keys. Each column is rendered from a type code plus month and day
     * fields, named by the next six constants.
     */
    private static final String SBJZR = "sbjzr";
    private static final String JKJZR = "jkjzr";
    private static final String SBJZRNSSDLX = "sbjzrnssdlx";
    private static final String SBJZRY = "sbjzry";
    private static final String SBJZRT = "sbjzrt";
    private static final String JKJZRNSSDLX = "jkjzrnssdlx";
    private static final String JKJZRY = "jkjzry";
    private static final String JKJZRT = "jkjzrt";

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        //过滤不需要的字段
        List<String> hideList = Collections.singletonList("name");
        //屏蔽内置过滤条件
        args.getFastFilterColumns().removeIf(column -> hideList.contains(column.getFieldName()));
    }

    @Override
    public void initTreeToolbar(EventObject e) {
        // The tree's own buttons are hidden after the default toolbar is built, so tree nodes
        // cannot be added, edited or deleted from this list.
        super.initTreeToolbar(e);
        // 隐藏新增、修改、删除按钮
        this.getView().setVisible(false,"btnnew","btnedit","btndel");
    }

    public void packageData(PackageDataEvent e) {
        DynamicObject rowData = e.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();

        // Only the displayed text of the column is replaced; the stored fields are left unchanged.
        if(SBJZR.equals(columnDesc.getKey())) {
            e.setFormatValue(getEndDayString(rowData.getString(SBJZRNSSDLX),rowData.getInt(SBJZRY),rowData.getInt(SBJZRT)));
        }

        if(JKJZR.equals(columnDesc.getKey())) {
            e.setFormatValue(getEndDayString(rowData.getString(JKJZRNSSDLX),rowData.getInt(JKJZRY),rowData.getInt(JKJZRT)));
        }
    }

    /**
     * Builds the deadline text. ENDDAY gives its tip alone. BEFOREENDDAY and AFTERENDDAY give
     * their tip, then the month count with 月 and the day count with 天, each only when above 0. Any
     * other code, including null, gives an empty string. For example, month 1 and day 5 give tip +
     * "1月5天", while month 0 and day 15 give tip + "15天".
     */
    private String getEndDayString(String enddaytype, int month, int day){
        if (TaxCalendarEndDayEnum.ENDDAY.getCode().equals(enddaytype)){
            return TaxCalendarEndDayEnum.ENDDAY.getShowTip().loadKDString();
        } else if(TaxCalendarEndDayEnum.BEFOREENDDAY.getCode().equals(enddaytype) || TaxCalendarEndDayEnum.AFTERENDDAY.getCode().equals(enddaytype)){
            StringBuilder sb = new StringBuilder();
            sb.append(TaxCalendarEndDayEnum.getEnumByCode(enddaytype).getShowTip().loadKDString());
            if (month > 0){
                sb.append(month);
                sb.append(ResManager.loadKDString("月","TaxCalendarRuleListPlugin_0","taxc-tctb-formplugin"));
            }
            if (day > 0){
                sb.append(day);
                sb.append(ResManager.loadKDString("天","TaxCalendarRuleListPlugin_1","taxc-tctb-formplugin"));
            }
            return sb.toString();
        }
        return "";
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Only the New operation is checked; other operations pass through unchanged.
        if (args.getSource() instanceof New) {
            List<Map<String, Object>>  nodes = this.getTreeListView().getTreeView().getTreeState().getSelectedNodes();
            if (nodes == null || nodes.isEmpty()) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择具体税收制度，根节点不支持新增规则。","TaxCalendarRuleListPlugin_2","taxc-tctb-formplugin"));
                args.setCancel(true);
                return;
            }
            // Only the first selected node is checked. A node whose parentid is empty is treated
            // as the root, where adding rules is not allowed.
            HashMap<String, Object> node = (HashMap)nodes.get(0);
            String parent = (String)node.get("parentid");
            if (StringUtils.isEmpty(parent)) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择具体税收制度，根节点不支持新增规则。","TaxCalendarRuleListPlugin_2","taxc-tctb-formplugin"));
                args.setCancel(true);
                return;
            }
        }
    }

    /**
     * Rule forms opened from this list are shown as modal dialogs through a new OpenStyle.
     */
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        BillShowParameter billShowParameter = (BillShowParameter)e.getParameter();
        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.Modal);
        billShowParameter.setOpenStyle(openStyle);
    }
}
