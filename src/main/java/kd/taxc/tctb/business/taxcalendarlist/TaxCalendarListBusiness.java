package kd.taxc.tctb.business.taxcalendarlist;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 税务日历清单
 */
public class TaxCalendarListBusiness {
    public static DynamicObject[] queryTaxCalendarListByYearAndTaxYear(List<DynamicObject> taxyears, int startYear, int endYear) {
        throw new UnsupportedOperationException("not yet");
    }

    public static Map<String, Object> generateTaxcalendarlistData(List<DynamicObject> taxyears, int startYear, int endYear) {
        throw new UnsupportedOperationException("not yet");
    }

    public static DynamicObject[] queryTaxCalendarListByIds(List<Long> ids) {
        throw new UnsupportedOperationException("not yet");
    }
}
