/*
 * After tax information is audited, collects the distinct organization ids of those records and
 * hands them to TaxcOrgSaveBusiness.syncTaxLicenseWithLock to sync licenses.
 */
package kd.taxc.tctb.business.taxcmain;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.taxc.tctb.business.org.TaxcOrgSaveBusiness;

/**
 * 纳税信息审核后的任务
 */
public class TaxInfoHomeBusiness {
    /**
     * 同步这些纳税信息所属组织的税务组织许可
     */
    public static void doAuditJob(List<Long> taxMainIds) {
        List<Long> orgIds = Arrays.stream(TaxcMainBusiness.getTaxMainInfoByIds(taxMainIds))
                .map(m -> m.getLong("orgid.id")).distinct().collect(Collectors.toList());
        TaxcOrgSaveBusiness.syncTaxLicenseWithLock(orgIds);
    }
}
