/*
 * Brings license rows in line with which orgs are tax orgs after orgs change. Under one lock, it
 * reads the current license version and the set of tax orgs. The given orgs still in that set are
 * passed, with every license group of that version, to addMissingLicenses. Licenses of the given
 * orgs no longer in that set get status C.
 */
package kd.taxc.tctb.business.org;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tctb.business.taxclicense.TaxcLicenseBusiness;

/**
 * 税务组织变化后同步许可
 */
public class TaxcOrgSaveBusiness {
    /**
     * A shared lock, so that only one sync runs at a time in this JVM.
     */
    private static final Object LOCK = new Object();

    /**
     * 仍是税务组织的，在当前版本的每个分组补齐未授权许可；已不是税务组织的，其许可置为已注销
     */
    public static void syncTaxLicenseWithLock(List<Long> orgIds) {
        synchronized (LOCK) {
            String ver = TaxcLicenseBusiness.getLicenseVersion();
            Set<Long> taxOrgs = TaxcLicenseBusiness.taxOrgIds();
            Set<Long> stillTaxOrgs = new HashSet<>(orgIds);
            // Takes the intersection: for example, orgIds {1,2} and tax orgs {2,3} leave {2}.
            stillTaxOrgs.retainAll(taxOrgs);
            DynamicObject[] groups = BusinessDataServiceHelper.load(TaxcLicenseBusiness.GROUP, "id",
                    new QFilter[]{new QFilter("ver", "=", ver)});
            TaxcLicenseBusiness.addMissingLicenses(stillTaxOrgs, Arrays.asList(groups));
            // In that example, org 1 is in orgIds but is not a tax org, so its licenses of this
            // version get status C.
            DynamicObject[] cancelled = BusinessDataServiceHelper.load(TaxcLicenseBusiness.LICENSE, "id,licensestatus", new QFilter[]{
                    new QFilter("ver", "=", ver), new QFilter("orgid", "in", orgIds), new QFilter("orgid", "not in", taxOrgs)});
            Arrays.stream(cancelled).forEach(l -> l.set("licensestatus", "C"));
            SaveServiceHelper.update(cancelled);
        }
    }
}
