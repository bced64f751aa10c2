package kd.taxc.tctb.business.org;

import java.util.List;

/**
 * 税务组织保存后同步许可
 */
public class TaxcOrgSaveBusiness {
    public static void syncTaxLicenseWithLock(List<Long> orgIds) {
        throw new UnsupportedOperationException("not yet");
    }
}
