/*
 * Keeps a per-org history of VAT settings. For each tax information record with a zzs category
 * row, it compares the taxpayer type and end date with the org's newest saved version. When either
 * one differs, it saves a new version numbered one higher. Each changed field is written as an
 * entry row built by addChange. The returned map gives each processed record's VAT start date as
 * yyyy-MM-dd, whether or not a version was saved.
 */
package kd.taxc.tctb.business.taxmain.util;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * 纳税信息的增值税历史版本（tctb_tax_ver_normal）
 */
public class TaxVersionUtil {
    private static final String VERSION = "tctb_tax_ver_normal";

    /**
     * 每条有增值税的纳税信息在相对上一版本有变化时保存一个新版本，分录记下变化的纳税人类型与截止日期；返回纳税信息id到增值税起始日期
     */
    public static Map<Long, String> saveTaxLastVersion(List<DynamicObject> chinaTaxMains) {
        Map<Long, String> effectiveDates = new HashMap<>();
        for (DynamicObject main : chinaTaxMains) {
            // Only the first zzs row is used, and its enable flag is not checked.
            Optional<DynamicObject> vat = main.getDynamicObjectCollection("categoryentryentity").stream()
                    .filter(c -> "zzs".equals(c.getString("taxtype"))).findFirst();
            if (!vat.isPresent()) {
                continue;
            }
            // Sorting by ver descending with a limit of 1 fetches only the newest version of this
            // org's VAT history.
            DynamicObject[] last = BusinessDataServiceHelper.load(VERSION, "id,ver,taxpayertype,taxenddate", new QFilter[]{
                    new QFilter("org", "=", main.getLong("orgid.id")), new QFilter("taxtype", "=", "zzs")}, "ver desc", 1);
            DynamicObject version = BusinessDataServiceHelper.newDynamicObject(VERSION);
            version.set("org", main.get("orgid"));
            version.set("taxtype", "zzs");
            // Example: a newest version of 3 gives 4, and no history gives 1.
            version.set("ver", last.length == 0 ? 1L : last[0].getLong("ver") + 1);
            version.set("modifydate", new Date());
            version.set("modifier", RequestContext.get().getCurrUserId());
            String taxpayertype = vat.get().getString("taxpayertype");
            // The end date is stored as a yyyy-MM-dd string, so addChange can compare it as text
            // with the previous version's value.
            String taxenddate = DateUtils.format(vat.get().getDate("taxenddate"), "yyyy-MM-dd");
            version.set("taxpayertype", taxpayertype);
            version.set("taxenddate", taxenddate);
            DynamicObjectCollection entries = new DynamicObjectCollection();
            addChange(entries, last, "taxpayertype", ResManager.loadKDString("纳税人类型", "TaxVersionUtil_0", "taxc-tctb-formplugin"), taxpayertype);
            addChange(entries, last, "taxenddate", ResManager.loadKDString("截止日期", "TaxVersionUtil_1", "taxc-tctb-formplugin"), taxenddate);
            version.set("entryentity", entries);
            // A first version always has two entries, because addChange adds rows when there is no
            // history, so it is always saved. Later versions are saved only if something changed.
            if (!entries.isEmpty()) {
                SaveServiceHelper.save(new DynamicObject[]{version});
            }
            effectiveDates.put(main.getLong("id"), DateUtils.format(vat.get().getDate("taxstartdate"), "yyyy-MM-dd"));
        }
        return effectiveDates;
    }

    private static void addChange(DynamicObjectCollection entries, DynamicObject[] last, String field, String title, String after) {
        // With no history, "before" is empty and the change is recorded even if "after" is empty
        // too. Objects.equals keeps a null on either side from throwing.
        String before = last.length == 0 ? "" : last[0].getString(field);
        if (last.length > 0 && Objects.equals(before, after)) {
            return;
        }
        // Each value is written twice, to the display field and to the code field, with the same
        // string.
        DynamicObject entry = new DynamicObject("entryentity");
        entry.set("modifycontexttitle", title);
        entry.set("modifycontexttitleysjbs", field);
        entry.set("modifycontexbefore", before);
        entry.set("modifycontexbeforecode", before);
        entry.set("modifycontexafter", after);
        entry.set("modifycontexaftercode", after);
        entries.add(entry);
    }
}
