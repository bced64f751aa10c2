package kd.taxc.tctb.business.util;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 纳税信息提交后的初始化同步
 */
public class UpgradeUtil {
    public static void executeInitSyncTask(DynamicObjectCollection categories) {
        throw new UnsupportedOperationException("not yet");
    }
}
