// Stand-in for the host platform: permissions, read from the store's perm_grant rows (user, app, entity, permitem, org; org 0 = all orgs).
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {
    private static List<DynamicObject> grants(long userId, String appId, String entityNumber, String permItemId) {
        QFilter app = appId == null ? null : new QFilter("app", "=", appId);
        return QueryServiceHelper.query("perm_grant", "org", new QFilter[]{new QFilter("user", "=", userId), app,
                new QFilter("entity", "=", entityNumber), new QFilter("permitem", "=", permItemId)});
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNumber, String permItemId) {
        List<Long> orgs = grants(userId, appId, entityNumber, permItemId).stream().map(g -> g.getLong("org")).collect(Collectors.toList());
        if (orgs.contains(0L)) {
            return new HasPermOrgResult(true, new ArrayList<>());
        }
        return new HasPermOrgResult(false, orgs);
    }

    public static boolean checkPermission(long userId, String entityNumber, String permItemId) {
        return !grants(userId, null, entityNumber, permItemId).isEmpty();
    }
}
