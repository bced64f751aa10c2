/*
 * Builds the next declaration bill number for an entity. It reads every non-null bill number,
 * keeps those carrying today's prefix, and adds one to the highest serial found.
 */
package kd.taxc.bdtaxr.common.declare.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * 申报单据编号
 */
public class DeclareServiceHelper {
    /**
     * 该实体当天的下一个编号：前缀 + 日期 + 四位流水号，如 YGX-20261212-0001
     */
    public static synchronized String generateSBBNo(String entityNumber, DynamicObject obj, String orgId) {
        String prefix = "YGX-" + DateUtils.format(new Date(), "yyyyMMdd") + "-";
        // Only numbers with today's prefix count, and with none the maximum is 0. For example, an
        // existing YGX-<today>-0012 gives YGX-<today>-0013.
        long max = QueryServiceHelper.query(entityNumber, "billno", new QFilter[]{new QFilter("billno", "is not null", null)})
                .stream().map(r -> r.getString("billno")).filter(b -> b.startsWith(prefix))
                .mapToLong(b -> Long.parseLong(b.substring(prefix.length()))).max().orElse(0L);
        return prefix + String.format("%04d", max + 1);
    }
}
