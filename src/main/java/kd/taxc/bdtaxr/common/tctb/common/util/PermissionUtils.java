package kd.taxc.bdtaxr.common.tctb.common.util;

import kd.bos.form.IFormView;
import kd.bos.permission.api.HasPermOrgResult;

/**
 * 权限工具
 */
public class PermissionUtils {
    public static HasPermOrgResult getAllPermOrgsByUserId(String appId, String entityNumber, String permItemId, long userId) {
        throw new UnsupportedOperationException("not yet");
    }

    public static HasPermOrgResult getAllPermOrgs(IFormView view) {
        throw new UnsupportedOperationException("not yet");
    }

    public static boolean hasSpecificPerm(IFormView view, String permItemId) {
        throw new UnsupportedOperationException("not yet");
    }
}
