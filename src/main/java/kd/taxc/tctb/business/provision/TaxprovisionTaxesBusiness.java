/*
 * Notifies the creator of each tax provision bill after the bill is audited or unaudited.
 */
package kd.taxc.tctb.business.provision;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.message.MessageServiceHelper;

/**
 * 税金计提单（itp_proviston_taxes）审核、反审核后通知制单人
 */
public class TaxprovisionTaxesBusiness {
    public static void sendMessage(Object[] ids, String operateKey) {
        // Any operate key other than audit, in any letter case, is treated as unaudit.
        String title = "audit".equalsIgnoreCase(operateKey)
                ? ResManager.loadKDString("税金计提单已审核", "TaxprovisionTaxesBusiness_0", "taxc-tctb-formplugin")
                : ResManager.loadKDString("税金计提单已反审核", "TaxprovisionTaxesBusiness_1", "taxc-tctb-formplugin");
        for (Object id : ids) {
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(id, "itp_proviston_taxes");
            // Ids whose bill loads as null are skipped.
            if (bill != null) {
                // The message body joins the title and the bill number, in the form title: billno.
                MessageServiceHelper.sendMessage(bill.getLong("creator"), title,
                        ResManager.loadKDString("%s：%s", "TaxprovisionTaxesBusiness_2", "taxc-tctb-formplugin", title, bill.getString("billno")));
            }
        }
    }
}
