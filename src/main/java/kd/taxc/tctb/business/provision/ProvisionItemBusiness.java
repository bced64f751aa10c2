/*
 * Loads provision items by number, with id, number and name; unknown numbers are simply absent
 * from the result.
 */
package kd.taxc.tctb.business.provision;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import java.util.List;

/**
 * 计提项目（itp_provistonitem）
 */
public class ProvisionItemBusiness {
    public static DynamicObject[] getByNumbers(List<String> numbers) {
        return BusinessDataServiceHelper.load("itp_provistonitem", "id,number,name", new QFilter[]{new QFilter("number", "in", numbers)});
    }
}
