/*
 * Loads tctb_tax_main records by id using the entity's metadata type rather than a field list.
 */
package kd.taxc.tctb.business.taxcmain;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 纳税信息查询
 */
public class TaxcMainBusiness {
    public static DynamicObject[] getTaxMainInfoByIds(List<Long> ids) {
        return BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType("tctb_tax_main"));
    }
}
