/*
 * On a tax provision bill page opened from a parent view, a successful delete puts "isDelSucc" =
 * "true" in the parent's page cache so the parent can act on it.
 */
package kd.taxc.tctb.formplugin.provision;

import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 税金计提单（itp_proviston_taxes）单据页：从列表打开的单据删除成功后，通知列表提示并刷新
 */
public class TaxprovisionTaxesEditPlugin extends AbstractFormPlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        IFormView parent = this.getView().getParentView();
        if (parent != null && "delete".equals(args.getOperateKey()) && args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            parent.getPageCache().put("isDelSucc", "true");
        }
    }
}
