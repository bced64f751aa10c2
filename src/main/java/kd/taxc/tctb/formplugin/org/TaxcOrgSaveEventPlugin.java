/*
 * Business-event handler that reads organization ids from the event source and starts a locked
 * tax-license sync for them. The source is parsed as a JSON array of maps, each holding an "org"
 * map with an "id". Those ids become Longs and go to doBusiness. The handler returns "success"
 * even when the list is empty. Any exception is logged and rethrown, so the event call fails.
 */
package kd.taxc.tctb.formplugin.org;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.tctb.business.org.TaxcOrgSaveBusiness;

import org.apache.commons.collections4.CollectionUtils;

public class TaxcOrgSaveEventPlugin implements IEventServicePlugin {

    private static Log logger = LogFactory.getLog(TaxcOrgSaveEventPlugin.class);

    @Override
    public Object handleEvent(KDBizEvent evt) {

        logger.info("TaxcOrgSaveEventPlugin,event id:{},number:{}",evt.getEventId(),evt.getEventNumber());

        try {
            List<LinkedHashMap> taxcOrglist = SerializationUtils.fromJsonString(evt.getSource(), List.class);
            // A null or empty list skips the sync but still counts as success.
            if(!CollectionUtils.isEmpty(taxcOrglist)){
                List<Long> ids = taxcOrglist.stream().map(o -> {
                    // Going through toString lets the id arrive as either a JSON number or a
                    // string. A missing "org" or "id" key throws NullPointerException, which the
                    // catch logs and rethrows.
                    String s = ((Map) o.get("org")).get("id").toString();
                    return Long.valueOf(s);
                }).collect(Collectors.toList());

                doBusiness(ids);
            }

            return "success";
        } catch (Exception e) {
            logger.error("TaxcOrgSaveEventPlugin error." + e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Protected so a subclass can replace the sync. It does nothing for an empty id list.
     */
    protected void doBusiness(List<Long> ids){
        if(CollectionUtils.isNotEmpty(ids)){
            TaxcOrgSaveBusiness.syncTaxLicenseWithLock(ids);
        }
    }
}
