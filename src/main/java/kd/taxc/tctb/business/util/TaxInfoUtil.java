package kd.taxc.tctb.business.util;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 纳税信息校验与字段更新
 */
public class TaxInfoUtil {
    public static Map<String, Object> batchFetchValidateData(List<DynamicObject> entities) {
        throw new UnsupportedOperationException("not yet");
    }

    public static Optional<String> checkTaxOrgVolid(DynamicObject main) {
        throw new UnsupportedOperationException("not yet");
    }

    public static Optional<String> validateFinancetaxperiodMustInput(DynamicObject main) {
        throw new UnsupportedOperationException("not yet");
    }

    public static Optional<String> validateRegisterAdressForzzs(DynamicObject main) {
        throw new UnsupportedOperationException("not yet");
    }

    public static Optional<String> validateRegisterPlaceUnique(DynamicObject main, Map<String, Object> cache) {
        throw new UnsupportedOperationException("not yet");
    }

    public static Optional<String> validateTaxJurisdictionUnique(DynamicObject main, Map<String, Object> cache) {
        throw new UnsupportedOperationException("not yet");
    }

    public static Optional<String> validateRegisterAddressCountry(DynamicObject main, Map<String, Object> cache) {
        throw new UnsupportedOperationException("not yet");
    }

    public static Optional<String> validateRegisteredCurrencyMustInput(DynamicObject main) {
        throw new UnsupportedOperationException("not yet");
    }

    public static void updateTaxMainTaxOrgEntryFields(DynamicObject[] mains) {
        throw new UnsupportedOperationException("not yet");
    }

    public static void updateResidenttypeFields(DynamicObject[] mains) {
        throw new UnsupportedOperationException("not yet");
    }
}
