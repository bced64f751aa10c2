/*
 * Answers permission questions for the current user on the entity behind a form view. entityOf
 * resolves that entity. getAllPermOrgs asks for the orgs where the user holds the query permission
 * item, and hasSpecificPerm checks one given item.
 */
package kd.taxc.bdtaxr.common.tctb.common.util;

import kd.bos.context.RequestContext;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 权限工具
 */
public class PermissionUtils {
    /**
     * “查询”权限项
     */
    private static final String QUERY = "47150e89000000ac";

    public static HasPermOrgResult getAllPermOrgsByUserId(String appId, String entityNumber, String permItemId, long userId) {
        return PermissionServiceHelper.getAllPermOrgs(userId, appId, entityNumber, permItemId);
    }

    /**
     * 当前用户在该界面上有“查询”权限的组织
     */
    public static HasPermOrgResult getAllPermOrgs(IFormView view) {
        String entity = entityOf(view);
        // The app id comes from the entity's cached metadata, so the entity must be known to the
        // metadata cache.
        return getAllPermOrgsByUserId(EntityMetadataCache.getDataEntityType(entity).getAppId(), entity, QUERY, RequestContext.get().getCurrUserId());
    }

    public static boolean hasSpecificPerm(IFormView view, String permItemId) {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), entityOf(view), permItemId);
    }

    private static String entityOf(IFormView view) {
        // For a list view, the bill form id names the entity whose rights are checked, rather than
        // the list form itself.
        return view.getFormShowParameter() instanceof ListShowParameter
                ? ((ListShowParameter) view.getFormShowParameter()).getBillFormId() : view.getFormShowParameter().getFormId();
    }
}
