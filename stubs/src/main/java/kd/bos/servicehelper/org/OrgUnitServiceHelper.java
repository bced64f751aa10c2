// Stand-in for the host platform: the orgs of an org view, read from the store's bos_org_structure rows (view, org).
package kd.bos.servicehelper.org;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {
    public static List<Long> getAllOrgByViewNumber(String viewNumber, boolean includeDisabled) {
        return QueryServiceHelper.query("bos_org_structure", "org", new QFilter[]{new QFilter("view", "=", viewNumber)})
                .stream().map(r -> r.getLong("org")).collect(Collectors.toList());
    }
}
