package kd.taxc.tctb.business.taxmain.util;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 纳税信息历史版本
 */
public class TaxVersionUtil {
    public static Map<Long, String> saveTaxLastVersion(List<DynamicObject> chinaTaxMains) {
        throw new UnsupportedOperationException("not yet");
    }
}
