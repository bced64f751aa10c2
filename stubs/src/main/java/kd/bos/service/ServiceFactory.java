// Stand-in for the host platform: hands out the platform services; the org service writes org properties into bos_org in the store.
package kd.bos.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.api.IOrgService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ServiceFactory {
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        // Only the org service, unlike the platform's factory.
        if (type != IOrgService.class) {
            throw new IllegalArgumentException("no service " + type.getName());
        }
        IOrgService orgService = params -> params.forEach(p -> {
            DynamicObject org = BusinessDataServiceHelper.loadSingle(p.getId(), "bos_org");
            p.getPropertyMap().forEach(org::set);
            SaveServiceHelper.update(new DynamicObject[]{org});
        });
        return (T) orgService;
    }
}
