/*
 * Sets a tax payer type on an organization through the platform org service.
 */
package kd.taxc.tctb.business.bosorg;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.org.api.IOrgService;
import kd.bos.org.model.OrgParam;
import kd.bos.service.ServiceFactory;

/**
 * 同步组织的纳税人类型（ybnsr 为 1，xgmnsr 为 2，其他类型不改）
 */
public class BosOrgService {
    public void addOrUpdate(Long orgId, String taxPayerType, String effectiveDate) {
        OrgParam param = new OrgParam();
        param.setId(orgId);
        Map<String, Object> properties = new HashMap<>(2);
        // Any other type leaves the property map empty, but the update is still sent.
        if ("ybnsr".equals(taxPayerType)) {
            properties.put("taxpayertype", "1");
        } else if ("xgmnsr".equals(taxPayerType)) {
            properties.put("taxpayertype", "2");
        }
        param.setPropertyMap(properties);
        // Sends a single-item list that holds only the id and the mapped property.
        ServiceFactory.getService(IOrgService.class).addOrUpdate(Collections.singletonList(param));
    }
}
