package kd.taxc.tctb.business.taxclicense;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 税务组织许可
 */
public class TaxcLicenseBusiness {
    public static DynamicObject[] queryTaxLicenseByIds(List<Long> ids) {
        throw new UnsupportedOperationException("not yet");
    }

    public static Optional<String> checkUnifiedsocialcode(DynamicObject[] rows) {
        throw new UnsupportedOperationException("not yet");
    }

    public static Optional<String> checkOnTheWay(List<Long> ids) {
        throw new UnsupportedOperationException("not yet");
    }

    public static Optional<String> checkLicenseEnough(long groupId, int applyCount, int cancelCount) {
        throw new UnsupportedOperationException("not yet");
    }

    public static String getLicenseVersion() {
        throw new UnsupportedOperationException("not yet");
    }

    public static boolean isQuotationMode() {
        throw new UnsupportedOperationException("not yet");
    }

    public static void delDate() {
        throw new UnsupportedOperationException("not yet");
    }

    public static Map<String, String> getAppPurchaseQuantity() {
        throw new UnsupportedOperationException("not yet");
    }

    public static void syncData(String nodeId) {
        throw new UnsupportedOperationException("not yet");
    }

    public static boolean isFeaturesPurchaseQuantityByNodeId(String nodeId) {
        throw new UnsupportedOperationException("not yet");
    }

    public static DynamicObject queryTaxLicenseGroupById(Long groupId) {
        throw new UnsupportedOperationException("not yet");
    }

    public static int getLicenseEmpowerQuantity(String groupId) {
        throw new UnsupportedOperationException("not yet");
    }

    public static int getLicensePurchaseQuantity(String groupId) {
        throw new UnsupportedOperationException("not yet");
    }
}
