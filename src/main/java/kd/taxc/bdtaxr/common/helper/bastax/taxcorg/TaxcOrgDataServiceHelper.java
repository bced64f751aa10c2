/*
 * Loads the tax organizations, among given org ids, that have an entry for a given taxation
 * system, and returns them as a successful TaxResult.
 */
package kd.taxc.bdtaxr.common.helper.bastax.taxcorg;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * 税务组织（bastax_taxorg，id与组织相同）
 */
public class TaxcOrgDataServiceHelper {
    /**
     * 这些组织中有该税制分录的税务组织，含纳税人类型与税制分录
     */
    public static TaxResult<List<DynamicObject>> queryTaxcOrgByOrgIdsAndTaxationsysId(List<Long> orgIds, long taxationsysId, boolean all) {
        // Both filters must hold: the org id must be in orgIds, and the org must have an entry
        // with that taxation system.
        DynamicObject[] orgs = BusinessDataServiceHelper.load("bastax_taxorg", "id,taxpayerdetail,entryentity.entry_taxationsys,entryentity.entry_taxpayerdetail", new QFilter[]{
                new QFilter("id", "in", orgIds), new QFilter("entryentity.entry_taxationsys", "=", taxationsysId)});
        return TaxResult.success(Arrays.asList(orgs));
    }
}
