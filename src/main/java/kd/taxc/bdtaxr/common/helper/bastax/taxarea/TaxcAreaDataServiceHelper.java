/*
 * Loads the tax areas of one country and wraps them in a successful TaxResult.
 */
package kd.taxc.bdtaxr.common.helper.bastax.taxarea;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * 税收辖区（bastax_taxarea：country 国家，group 税收辖区分组）
 */
public class TaxcAreaDataServiceHelper {
    public static TaxResult<List<DynamicObject>> loadTaxcAreaByCountryId(Long countryId) {
        // Results are ordered by number, then id. No match gives an empty list, which is still
        // marked as success.
        DynamicObject[] areas = BusinessDataServiceHelper.load("bastax_taxarea", "id,number,country,group",
                new QFilter[]{new QFilter("country", "=", countryId)}, "number,id");
        return TaxResult.success(Arrays.asList(areas));
    }
}
