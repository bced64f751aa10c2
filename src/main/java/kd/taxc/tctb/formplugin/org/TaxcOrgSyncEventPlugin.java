/*
 * Business-event handler that takes a list of organization id strings from the event source and
 * runs the same locked tax-license sync. The source is parsed as a JSON array, but only the first
 * element's "ids" list is read, and any later elements are ignored. The handler returns "success"
 * whenever no exception occurs. Failures are logged and rethrown.
 */
package kd.taxc.tctb.formplugin.org;

import java.util.LinkedHashMap;
import java.util.List;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.utils.ObjectUtils;
import kd.taxc.tctb.business.org.TaxcOrgSaveBusiness;

import org.apache.commons.collections4.CollectionUtils;

public class TaxcOrgSyncEventPlugin implements IEventServicePlugin {

    private static Log logger = LogFactory.getLog(TaxcOrgSyncEventPlugin.class);

    @Override
    public Object handleEvent(KDBizEvent evt) {

        logger.info("TaxcOrgSyncEventPlugin,event id:{},number:{}",evt.getEventId(),evt.getEventNumber());

        try {
            List<LinkedHashMap> paramList = SerializationUtils.fromJsonString(evt.getSource(), List.class);
            if(paramList != null && paramList.size() > 0){
                // The cast is unchecked. If "ids" is absent, the size call below throws
                // NullPointerException, which is logged and rethrown.
                List<String> ids = (List<String>)paramList.get(0).get("ids");
                if(ids.size() > 0){
                    doBusiness(ids);
                }
            }

            return "success";
        } catch (Exception e) {
            logger.error("TaxcOrgSyncEventPlugin error." + e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Protected so a subclass can replace the sync. The strings are converted to Longs before the
     * locked sync is called.
     */
    protected void doBusiness(List<String> ids){
        if(CollectionUtils.isNotEmpty(ids)){
            List<Long> orgIds = ObjectUtils.toLongList(ids);
            TaxcOrgSaveBusiness.syncTaxLicenseWithLock(orgIds);
        }
    }
}
