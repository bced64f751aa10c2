/*
 * Runs after tax information is submitted. It takes the first enabled zzs category row and finds
 * the tax information record that owns it through the row's id. It then loads that org's tax
 * organization and writes the taxpayer type both to taxpayerdetail and to the entry for the China
 * taxation system. That entry is created when missing, and the record is then updated.
 */
package kd.taxc.tctb.business.util;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tctb.common.constant.OrgConstant;

/**
 * 纳税信息提交后的初始化同步：启用的增值税纳税人类型写入税务组织（bastax_taxorg）
 */
public class UpgradeUtil {
    public static void executeInitSyncTask(DynamicObjectCollection categories) {
        Optional<DynamicObject> vat = categories.stream()
                .filter(c -> "zzs".equals(c.getString("taxtype")) && "1".equals(c.getString("enable"))).findFirst();
        // Without an enabled VAT row, nothing is written.
        if (!vat.isPresent()) {
            return;
        }
        // The owner is found by the entry row's id, so the row must already be stored with an id.
        DynamicObject main = BusinessDataServiceHelper.loadSingle("tctb_tax_main", "id,orgid",
                new QFilter[]{new QFilter("categoryentryentity.id", "=", vat.get().getLong("id"))});
        DynamicObject taxOrg = main == null ? null : BusinessDataServiceHelper.loadSingle(main.getLong("orgid.id"), "bastax_taxorg");
        if (taxOrg == null) {
            return;
        }
        String taxpayertype = vat.get().getString("taxpayertype");
        taxOrg.set("taxpayerdetail", taxpayertype);
        // Guards against a null entry collection so the lookup and add below can work on it.
        if (taxOrg.getDynamicObjectCollection("entryentity") == null) {
            taxOrg.set("entryentity", new DynamicObjectCollection());
        }
        DynamicObjectCollection entries = taxOrg.getDynamicObjectCollection("entryentity");
        // Reuses the entry whose taxation system id equals TAX_CHINA. Otherwise it appends one
        // that refers to a bastax_taxationsys object carrying only that id.
        DynamicObject entry = entries.stream().filter(e -> e.getLong("entry_taxationsys.id") == OrgConstant.TAX_CHINA).findFirst().orElseGet(() -> {
            DynamicObject china = new DynamicObject("bastax_taxationsys");
            china.set("id", OrgConstant.TAX_CHINA);
            DynamicObject added = new DynamicObject("entryentity");
            added.set("entry_taxationsys", china);
            entries.add(added);
            return added;
        });
        entry.set("entry_taxpayerdetail", taxpayertype);
        // Uses update rather than save on the loaded tax organization.
        SaveServiceHelper.update(new DynamicObject[]{taxOrg});
    }
}
