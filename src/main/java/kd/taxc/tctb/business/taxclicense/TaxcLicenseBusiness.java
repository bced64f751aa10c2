/*
 * Manages tax organization license records grouped under tctb_license_group, and checks requests
 * to authorize them. The check methods each return an Optional message that is empty when the
 * check passes. A caller can run them in turn and stop at the first message. The license version
 * is "4.0" in quotation mode and "3.0" otherwise. Counting, creating and pruning records all
 * filter by that version. The assigned count is compared against the purchased quantity that
 * LicenseServiceHelper reports for the group.
 */
package kd.taxc.tctb.business.taxclicense;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.license.LicenseServiceHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 税务组织许可（tctb_license_from）：licensestatus A 未授权、B 已授权、C 已注销；分组为 tctb_license_group
 */
public class TaxcLicenseBusiness {
    public static final String LICENSE = "tctb_license_from";
    public static final String GROUP = "tctb_license_group";
    public static final String TAXORG = "bastax_taxorg";

    /**
     * Loads only the listed fields, for the given ids, in any version.
     */
    public static DynamicObject[] queryTaxLicenseByIds(List<Long> ids) {
        return BusinessDataServiceHelper.load(LICENSE, "id,orgid,group,licensestatus", new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * 所选许可的组织中，税务组织未维护统一社会信用代码的
     */
    public static Optional<String> checkUnifiedsocialcode(DynamicObject[] rows) {
        // Every tax organization's credit code is read in one unfiltered query. An org with no tax
        // organization row looks up null, which counts as blank.
        Map<Long, String> codes = new HashMap<>();
        QueryServiceHelper.query(TAXORG, "id,unifiedsocialcode", null).forEach(t -> codes.put(t.getLong("id"), t.getString("unifiedsocialcode")));
        // Names are deduplicated and joined with "、". In the test, org 丙 has a code of " ", which
        // isBlank treats as blank, so the message names "丙".
        String names = Arrays.stream(rows).filter(r -> StringUtils.isBlank(codes.get(r.getLong("orgid.id"))))
                .map(r -> r.getString("orgid.name")).distinct().collect(Collectors.joining("、"));
        if (names.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(ResManager.loadKDString("组织“%s”的税务组织未维护统一社会信用代码，不能授权。", "TaxcLicenseBusiness_0", "taxc-tctb-formplugin", names));
    }

    /**
     * 所选许可已在未审核的授权申请中
     */
    public static Optional<String> checkOnTheWay(List<Long> ids) {
        // Matches any apply bill whose status is not C and that has an entry pointing at any of
        // the ids. A single hit refuses the whole selection.
        boolean onTheWay = QueryServiceHelper.exists("tctb_license_apply", new QFilter[]{
                new QFilter("billstatus", "!=", "C"), new QFilter("entryentity.licenseid", "in", ids)});
        return onTheWay ? Optional.of(ResManager.loadKDString("所选数据已在审批中的授权申请里，不能重复申请。", "TaxcLicenseBusiness_1", "taxc-tctb-formplugin"))
                : Optional.empty();
    }

    /**
     * 已分配 + 本次申请 - 本次取消 超过可分配总额时不足
     */
    public static Optional<String> checkLicenseEnough(long groupId, int applyCount, int cancelCount) {
        // The group id goes in as a string because the purchase lookup is keyed by string. The
        // assigned count parses it back to a long.
        String group = String.valueOf(groupId);
        int assigned = getLicenseEmpowerQuantity(group);
        int purchased = getLicensePurchaseQuantity(group);
        // Example from the test: assigned 1, apply 1, cancel 0, purchased 0. 1 + 1 - 0 = 2 exceeds
        // 0, so the message shows 1, 1 and 0. The middle figure is the net of applyCount minus
        // cancelCount.
        if (assigned + applyCount - cancelCount <= purchased) {
            return Optional.empty();
        }
        return Optional.of(ResManager.loadKDString("许可数量不足：已分配%s个，本次申请%s个，可分配总额%s个。", "TaxcLicenseBusiness_2", "taxc-tctb-formplugin",
                assigned, applyCount - cancelCount, purchased));
    }

    public static String getLicenseVersion() {
        return isQuotationMode() ? "4.0" : "3.0";
    }

    /**
     * 报价模式，系统参数 quotationmode
     */
    public static boolean isQuotationMode() {
        // Boolean.TRUE.equals reads a missing or non-Boolean parameter as false, which means
        // version "3.0".
        return Boolean.TRUE.equals(SystemParamServiceHelper.getParameter("quotationmode"));
    }

    /**
     * 删除当前版本中组织已不是税务组织的许可，已注销（C）的保留
     */
    public static void delDate() {
        // The three filters must all hold, so records in other versions and cancelled records (C)
        // survive even when their org is no longer a tax organization.
        DeleteServiceHelper.delete(LICENSE, new QFilter[]{new QFilter("ver", "=", getLicenseVersion()),
                new QFilter("orgid", "not in", taxOrgIds()), new QFilter("licensestatus", "!=", "C")});
    }

    public static Map<String, String> getAppPurchaseQuantity() {
        Map<String, String> quantities = new HashMap<>();
        // Quantities are turned into strings under the same keys.
        LicenseServiceHelper.getAppPurchaseQuantity().forEach((app, quantity) -> quantities.put(app, String.valueOf(quantity)));
        return quantities;
    }

    /**
     * 每个税务组织在该分组、当前版本下都有一条许可，没有的补一条未授权的
     */
    public static void syncData(String nodeId) {
        // nodeId must parse as a Long. An unknown group id loads null and nothing is added.
        DynamicObject group = queryTaxLicenseGroupById(Long.valueOf(nodeId));
        if (group != null) {
            addMissingLicenses(taxOrgIds(), Arrays.asList(group));
        }
    }

    /**
     * For each group, fills in one status A license for every org in orgIds that has no license in
     * that group and version. A cancelled license still counts as present, so it is not
     * duplicated.
     */
    public static void addMissingLicenses(Set<Long> orgIds, List<DynamicObject> groups) {
        String ver = getLicenseVersion();
        for (DynamicObject group : groups) {
            // One query per group collects the orgs already licensed in that group for the current
            // version.
            Set<Long> licensed = QueryServiceHelper.query(LICENSE, "orgid", new QFilter[]{new QFilter("group", "=", group.getLong("id")),
                    new QFilter("ver", "=", ver)}).stream().map(r -> r.getLong("orgid")).collect(Collectors.toSet());
            DynamicObject[] added = orgIds.stream().filter(org -> !licensed.contains(org)).map(org -> {
                DynamicObject license = BusinessDataServiceHelper.newDynamicObject(LICENSE);
                // Each org is loaded from bos_org one by one, so a large set of orgs means one
                // load per new license.
                license.set("orgid", BusinessDataServiceHelper.loadSingle(org, "bos_org"));
                license.set("group", group);
                license.set("ver", ver);
                license.set("licensestatus", "A");
                return license;
            }).toArray(DynamicObject[]::new);
            // Runs even when nothing is missing, in which case the array is empty.
            SaveServiceHelper.save(added);
        }
    }

    public static Set<Long> taxOrgIds() {
        return QueryServiceHelper.query(TAXORG, "id", null).stream().map(t -> t.getLong("id")).collect(Collectors.toSet());
    }

    public static boolean isFeaturesPurchaseQuantityByNodeId(String nodeId) {
        return LicenseServiceHelper.isFeaturePurchased(nodeId);
    }

    public static DynamicObject queryTaxLicenseGroupById(Long groupId) {
        return BusinessDataServiceHelper.loadSingle(groupId, GROUP);
    }

    /**
     * Counts only authorized (B) records of the group in the current version. A and C records take
     * no share of the purchased quantity.
     */
    public static int getLicenseEmpowerQuantity(String groupId) {
        return QueryServiceHelper.query(LICENSE, "id", new QFilter[]{new QFilter("group", "=", Long.valueOf(groupId)),
                new QFilter("ver", "=", getLicenseVersion()), new QFilter("licensestatus", "=", "B")}).size();
    }

    public static int getLicensePurchaseQuantity(String groupId) {
        return LicenseServiceHelper.getPurchaseQuantity(groupId);
    }
}
