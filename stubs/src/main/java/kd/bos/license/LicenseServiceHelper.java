// Stand-in for the host platform: the licence service. Nothing is bought here: no app or feature, 0 purchased, whatever the data or settings.
package kd.bos.license;

import java.util.HashMap;
import java.util.Map;

public class LicenseServiceHelper {
    /** App id to the quantity bought. */
    public static Map<String, Integer> getAppPurchaseQuantity() {
        return new HashMap<>();
    }

    public static boolean isFeaturePurchased(String featureId) {
        return false;
    }

    public static int getPurchaseQuantity(String groupId) {
        return 0;
    }
}
