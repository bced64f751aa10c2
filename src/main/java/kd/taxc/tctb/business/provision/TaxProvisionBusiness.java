/*
 * Queries one row of any entity by id, returning the selected fields as a flat query result.
 */
package kd.taxc.tctb.business.provision;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 计提单数据查询
 */
public class TaxProvisionBusiness {
    public static DynamicObject queryOneEntityData(String entityNumber, String selectFields, long id) {
        return QueryServiceHelper.queryOne(entityNumber, selectFields, new QFilter[]{new QFilter("id", "=", id)});
    }
}
