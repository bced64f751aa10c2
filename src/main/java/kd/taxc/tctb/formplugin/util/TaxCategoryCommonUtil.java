package kd.taxc.tctb.formplugin.util;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.taxc.common.util.DateUtils;

/**
 * 税种申报期限与有效期校验工具
 *
 */
public class TaxCategoryCommonUtil {
    private static final String SEASON = "season";
    private static final String HALFYEAR = "halfyear";
    private static final String YEAR = "year";

    /**
     * 校验申报期限如当选择季申报，设置的有效期应为整季，即3/6/9/12月
     *
     * @param view          当前视图，用于提示错误
     * @param effectivedate 起始年月
     * @param expirydate    截止年月
     * @param taxaudittype  期限
     * @param rowNumber     行号
     * @return true/false
     */
    public static boolean checkIsDataRangeMatchPeriod(IFormView view, Date effectivedate, Date expirydate, String taxaudittype, int rowNumber) {
        // Only the month of each date is checked, so the year is ignored; a start in one year's
        // April and an end in a later year's March still pass the season rule.
        int startMonth = DateUtils.getMonthOfDate(effectivedate);
        //截止日期为空时不做截止月份校验
        int endMonth = -1;
        // A null expiry date leaves endMonth at -1, and every end-month check below skips on -1, so
        // an open-ended range only has its start month validated.
        if (expirydate != null) {
            endMonth = DateUtils.getMonthOfDate(expirydate);
        }
        // A null or unknown taxaudittype falls to default and passes without any check; the
        // caller's required-field check reports a missing period.
        switch (taxaudittype == null ? "" : taxaudittype) {
            //申报期限为季
            case SEASON:
                // 申报期限要求按季申报时，起始期应为季度首月1、4、7、10
                if ((startMonth - 1) % 3 != 0) {
                    view.showErrorNotification(String.format(ResManager.loadKDString("第%s行：按季申报时，有效期起必须是季度首月。", "TaxCategoryCommonUtil_0", "taxc-tctb-formplugin", new Object[0]), rowNumber));
                    return false;
                }
                // 截止月份判空
                // 申报期限要求按季申报时，截止期应为季度末月3、6、9、12
                if (endMonth != -1 && endMonth % 3 != 0) {
                    view.showErrorNotification(String.format(ResManager.loadKDString("第%s行：按季申报时，有效期止必须是季度的最后一个月。", "TaxCategoryCommonUtil_1", "taxc-tctb-formplugin", new Object[0]), rowNumber));
                    return false;
                }
                break;
            //申报期限为半年
            case HALFYEAR:
                // 申报期限要求按半年申报时，起始期应为1月或7月
                if (startMonth != 1 && startMonth != 7) {
                    view.showErrorNotification(String.format(ResManager.loadKDString("第%s行：按半年申报时，有效期起必须是1月或7月。", "TaxCategoryCommonUtil_2", "taxc-tctb-formplugin", new Object[0]), rowNumber));
                    return false;
                }
                // 截止期判空
                // 申报期限要求按半年申报时，截止期应为6月或12月
                if (endMonth != -1 && endMonth != 6 && endMonth != 12) {
                    view.showErrorNotification(String.format(ResManager.loadKDString("第%s行：按半年申报时，有效期止必须是6月或12月。", "TaxCategoryCommonUtil_3", "taxc-tctb-formplugin", new Object[0]), rowNumber));
                    return false;
                }
                break;
            case YEAR:
                // 申报期限要求按年申报时，起始期应为1月
                if (startMonth != 1) {
                    view.showErrorNotification(String.format(ResManager.loadKDString("第%s行：按年申报时，有效期起必须是1月。", "TaxCategoryCommonUtil_4", "taxc-tctb-formplugin", new Object[0]), rowNumber));
                    return false;
                }
                // 截止期判空
                // 申报期限要求按年申报时，截止期应为12月
                if (endMonth != -1 && endMonth != 12) {
                    view.showErrorNotification(String.format(ResManager.loadKDString("第%s行：按年申报时，有效期止必须是12月。", "TaxCategoryCommonUtil_5", "taxc-tctb-formplugin", new Object[0]), rowNumber));
                    return false;
                }
                break;
            default:
                return true;
        }
        return true;
    }
}
