/*
 * Keeps the VAT taxpayer type on an organisation's bos_org record in step with the type chosen on
 * its tax main VAT entries. getTaxPayerType turns the org's stored code into the "ybnsr"/"xgmnsr"
 * form used on tax entries. The update methods compare the two, and when an enabled VAT entry
 * disagrees they push the entry's type back, either one org at a time through BosOrgService or in
 * bulk through IOrgService. Whether a push happens, and with what date, depends on the latest
 * tctb_tax_ver_normal version of the org's VAT record. The remaining loaders wrap
 * BusinessDataServiceHelper queries on bos_org and tctb_tax_main.
 */
package kd.taxc.tctb.formplugin.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.OrgParam;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.EmptyCheckUtils;
import kd.taxc.enums.TaxTypeComboEnum;
import kd.taxc.tctb.business.bosorg.BosOrgService;

public class TaxPayerTypeUtil {

    private static final Log LOGGER = LogFactory.getLog(TaxPayerTypeUtil.class);

    /**
     * Field list shared by the version queries; getMaxVerMap appends ver and org.id because it
     * groups and ranks on them.
     */
    private static String NORMAL_SELECT_FIELD = "modifydate,entryentity.modifycontexttitle,entryentity.modifycontexttitleysjbs,entryentity.modifycontexbefore,entryentity.modifycontexbeforecode,entryentity.modifycontexafter,entryentity.modifycontexaftercode,modifier";

    /**
     * Maps the org's code to the tax-entry form: "1" gives "ybnsr" and "2" gives "xgmnsr", while a
     * null org, a blank code or any other code gives null. Callers compare the result with
     * Objects.equals, so an org with no recognised type always counts as different from an entry
     * that has one.
     */
    public static String getTaxPayerType(DynamicObject bosOrg) {
        if (bosOrg == null) {
            return null;
        }
        String taxPayerType = bosOrg.getString("taxpayertype");
        if (StringUtils.isNotBlank(taxPayerType) && "1".equals(taxPayerType)) {// 增值税纳税人(一般纳税人)
            return "ybnsr";
        } else if (StringUtils.isNotBlank(taxPayerType) && "2".equals(taxPayerType)) {// 增值税纳税人(小规模纳税人)
            return "xgmnsr";
        }
        return null;
    }

    /**
     * Same mapping as the DynamicObject overload, but it loads the bos_org record itself; a null
     * or 0 id returns null before any query.
     */
    public static String getTaxPayerType(Long orgid) {
        if (orgid == null || orgid.longValue() == 0) {
            return null;
        }
        DynamicObject bosOrg = BusinessDataServiceHelper.loadSingle(orgid, "bos_org");
        String taxPayerType = bosOrg.getString("taxpayertype");
        if (StringUtils.isNotBlank(taxPayerType) && "1".equals(taxPayerType)) {// 增值税纳税人(一般纳税人)
            return "ybnsr";
        } else if (StringUtils.isNotBlank(taxPayerType) && "2".equals(taxPayerType)) {// 增值税纳税人(小规模纳税人)
            return "xgmnsr";
        }
        return null;
    }

    /**
     * A null or 0 id returns null without querying.
     */
    public static DynamicObject getBosOrg(Long orgid) {
        if (orgid == null || orgid.longValue() == 0) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(orgid, "bos_org");
    }

    /**
     * Loads all listed orgs in one call; callers index the result by id rather than relying on its
     * order.
     */
    public static DynamicObject[] getBosOrgList(List<Long> orgids){
        return BusinessDataServiceHelper.load(orgids.toArray(), EntityMetadataCache.getDataEntityType("bos_org")
        );
    }

    /**
     * Returns null, not an empty array, when no tax main record matches, so callers must
     * null-check.
     */
    public static DynamicObject[] getTaxMainInfoByOrgid(Long orgid) {
        QFilter orgFilter = new QFilter("orgid", "=", orgid);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("tctb_tax_main", "id,orgid,number,billstatus,taxationsys", new QFilter[] {orgFilter});
        if (EmptyCheckUtils.isEmpty(dynamicObjects)) {
            return null;
        }
        return dynamicObjects;
    }

    /**
     * Any exception from the load is logged with its stack trace and turned into a null return.
     */
    public static DynamicObject getTaxMainInfoById(Long pkid) {
        try {
            return BusinessDataServiceHelper.loadSingle(pkid, "tctb_tax_main");
        }
        catch (Exception e) {
            LOGGER.error(ExceptionUtils.getExceptionStackTraceMessage(e));
            return null;
        }

    }

    /**
     * Both filters must match. As with the org-only query, an empty result comes back as null.
     */
    public static DynamicObject[] getTaxMainInfoByOrgidAndTaxAtion(Long orgid,Long taxAtionId) {
        QFilter orgFilter = new QFilter("orgid", "=", orgid);
        QFilter taxationFilter = new QFilter("taxationsys","=",taxAtionId);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("tctb_tax_main", "id,orgid,number,billstatus,taxationsys", new QFilter[] {orgFilter,taxationFilter});
        if (EmptyCheckUtils.isEmpty(dynamicObjects)) {
            return null;
        }
        return dynamicObjects;
    }

    /**
     * The org is loaded once before the loop. There is no break, so every enabled VAT entry whose
     * type differs from the org's triggers its own push. Each push is dated 2018-01-01 and no
     * version data is consulted.
     */
    public static void updateSysTaxPayerType(DynamicObjectCollection collection, Long orgid) {
        if (EmptyCheckUtils.isEmpty(collection)) {
            return;
        }
        DynamicObject bosOrg = getBosOrg(orgid);
        for (DynamicObject taxMainInfo : collection) {
            // 判断税种是否是增值税 只有增值税才同步纳税人类型
            String taxtype = taxMainInfo.getString("taxtype");
            if (TaxTypeComboEnum.ZZS.getCode().equalsIgnoreCase(taxtype)) {
                String taxPayertype = taxMainInfo.getString("taxpayertype");
                String businessType = getTaxPayerType(bosOrg);
                if (!Objects.equals(taxPayertype, businessType) && Objects.equals(taxMainInfo.getString("enable"), "1")) {
                    // 这里有必要和系统中同步一下纳税人类型
                    new BosOrgService().addOrUpdate(orgid, taxPayertype, "2018-01-01");
                }
            }
        }
    }

    /**
     * Single-org sync. Only the first entry whose taxtype is exactly "zzs" is examined, because
     * the loop breaks after it whether or not it pushed. The org and its latest version are loaded
     * once, up front.
     */
    public static void uodateNsrType(Long orgid, DynamicObjectCollection categories, String effectiveDate) {
        DynamicObject bosOrg = getBosOrg(orgid);
        DynamicObject[] versionList = getVersionList(orgid);
        for (DynamicObject info : categories) {
            // 判断税种是否是增值税 只有增值税才同步纳税人类型
            if (!Objects.equals(info.getString("taxtype"), "zzs")) {
                continue;
            }
            String currentTaxType = info.getString("taxpayertype");// 当前税种类型
            String enable = info.getString("enable");
            String taxPayerType = getTaxPayerType(bosOrg);
            if (!Objects.equals(currentTaxType, taxPayerType) && enable.equals("1")) {
                // 这里有必要和系统中同步一下纳税人类型
                updateTaxpayerTypeToSys(orgid, currentTaxType, effectiveDate,versionList);
            }
            break;
        }
    }

    /**
     * Batch form. For each tax main it checks the first VAT entry (case-insensitive) against the
     * org's type and queues mismatches in updateList, which is sent in one IOrgService call at the
     * end. effectiveDateMap is keyed by the tax main's own id, not the org id.
     */
    public static void uodateNsrType(List<DynamicObject> taxMains, Map<Long,String> effectiveDateMap) {
        if (EmptyCheckUtils.isEmpty(taxMains)) {
            return;
        }
        // The same orgids feed both the bos_org load and the version query, so each org is fetched
        // once per batch rather than once per tax main.
        List<Long> orgids = taxMains.stream().map(v->v.getLong("orgid.id")).collect(Collectors.toList());
        DynamicObject[] bosOrgs = getBosOrgList(orgids);
        // 准备纳税人主体信息数据
        Map<Long, DynamicObject> bosOrgMap = Arrays.stream(bosOrgs).collect(Collectors.toMap(k->k.getLong("id"), v->v));
        // 准备最大版本数据
        Map<Long,Optional<DynamicObject>> maxVerMap = getMaxVerMap(orgids);
        List<OrgParam> updateList = new ArrayList<>(8);
        for (DynamicObject taxMain : taxMains) {
            Long pkid = taxMain.getLong("id");
            Long orgid = taxMain.getLong("orgid.id");
            DynamicObjectCollection taxTypes = taxMain.getDynamicObjectCollection("categoryentryentity");
            DynamicObject lastVer = null;
            // Orgs with no VAT version are absent from maxVerMap, which leaves lastVer null; the
            // update path then queues the change without any date check.
            if (maxVerMap.get(orgid) != null && maxVerMap.get(orgid).isPresent()) {
                lastVer = maxVerMap.get(orgid).get();
            }

            List<DynamicObject> fitTaxTypes = taxTypes.stream().filter(v -> "zzs".equalsIgnoreCase(v.getString("taxtype"))).collect(Collectors.toList());
            if (EmptyCheckUtils.isNotEmpty(fitTaxTypes)) {
                DynamicObject fitTaxType = fitTaxTypes.get(0);
                DynamicObject bosOrg = bosOrgMap.get(orgid);
                String effectiveDate = effectiveDateMap.get(pkid);
                String currentTaxType = fitTaxType.getString("taxpayertype");// 当前税种类型
                String enable = fitTaxType.getString("enable");
                String taxPayerType = getTaxPayerType(bosOrg);
                // 当前增值税纳税人类型 不等于 纳税人主体信息的增值税纳税人类型 且 启用状态时才进行纳税人类型同步
                if (!Objects.equals(currentTaxType, taxPayerType) && enable.equals("1")) {
                    updateTaxpayerTypeToSys(orgid,currentTaxType,effectiveDate,lastVer,updateList);
                }
            }
        }
        // 批量更新
        if (updateList.size() > 0) {
            try {
                IOrgService orgService = ServiceFactory.getService(IOrgService.class);
                orgService.addOrUpdate(updateList);
            }catch (Exception e) {
                LOGGER.error("BosOrgService addOrUpdate cause exception",e);
            }
        }
    }

    /**
     * Only index 0 is read; getVersionList orders by ver descending and keeps one row, so this is
     * the latest version. With no version, the org is updated using the default date. Otherwise
     * each taxenddate change item may push, and only when the effective date is today or earlier.
     * For example, 2018-01-01 pushes, while a date next month does not.
     */
    public static void updateTaxpayerTypeToSys(Long orgid,String currentPayertype,String effectiveDate,DynamicObject[] versionList) {
        if (EmptyCheckUtils.isEmpty(versionList)) {
            // 这里有必要和系统中同步一下纳税人类型(因为没有高级版本 默认从2018-01-01版本)
            new BosOrgService().addOrUpdate(orgid,currentPayertype,"2018-01-01");
            return;
        }
        DynamicObject dynamicObject = versionList[0];
        List<DynamicObject> entityList = (List<DynamicObject>) dynamicObject.get("entryentity");
        for (DynamicObject entity : entityList) {
            if (!Objects.equals("taxenddate", entity.getString("modifycontexttitleysjbs"))) {
                continue;
            }
            // 生效日期与变更后的值都为空时默认使用2018-01-01
            if (StringUtils.isBlank(effectiveDate) && StringUtils.isBlank(entity.getString("modifycontexafter"))) {
                // The reassignment persists for later entries in the loop, so once defaulted the
                // date stays 2018-01-01.
                effectiveDate = "2018-01-01";
            }
            // 生效日期为当日或当日之前
            int compare = DateUtils.stringToDate(effectiveDate).compareTo(new Date());
            if(compare <= 0){
                // 这里有必要和系统中同步一下纳税人类型
                new BosOrgService().addOrUpdate(orgid,currentPayertype,effectiveDate);
            }

        }
    }

    /**
     * Queuing variant for the batch path. It applies the same taxenddate and date rules as the
     * array overload, but appends an OrgParam instead of calling BosOrgService. With no version it
     * queues at once, without defaulting or checking the date.
     */
    public static void updateTaxpayerTypeToSys(Long orgid, String currentPayertype, String effectiveDate, DynamicObject lastVer, List<OrgParam> updateList) {
        // 没有最大版本时直接更新纳税人类型
        if (lastVer == null || EmptyCheckUtils.isEmpty(lastVer)) {
            updateList.add(getOrgParam(orgid, currentPayertype, effectiveDate));
            return;
        }
        List<DynamicObject> entityList = (List<DynamicObject>) lastVer.get("entryentity");
        for (DynamicObject entity : entityList) {
            // 只处理截止日期的变更项
            if (!Objects.equals("taxenddate", entity.getString("modifycontexttitleysjbs"))) {
                continue;
            }
            // 生效日期与变更后的值都为空时默认使用2018-01-01
            if (StringUtils.isBlank(effectiveDate) && StringUtils.isBlank(entity.getString("modifycontexafter"))) {
                effectiveDate = "2018-01-01";
            }
            int compare = DateUtils.stringToDate(effectiveDate).compareTo(new Date());
            if(compare <= 0){
                updateList.add(getOrgParam(orgid, currentPayertype, effectiveDate));
            }
        }
    }

    /**
     * Builds the batch update for one org, mapping "ybnsr" back to "1" and "xgmnsr" to "2"; any
     * other type leaves the property map empty. effectiveDate is not written into the parameter,
     * so batch updates carry only the id and the taxpayer type.
     */
    private static OrgParam getOrgParam(Long orgid, String currentPayertype, String effectiveDate) {
        // 设置通用信息
        OrgParam orgParam = new OrgParam();
        orgParam.setId(orgid);
        Map<String, Object> propertyMap = new HashMap<>(8);
        if (Objects.equals("ybnsr", currentPayertype)) {
            propertyMap.put("taxpayertype", "1");
        } else if (Objects.equals("xgmnsr", currentPayertype)) {
            propertyMap.put("taxpayertype", "2");
        }
        orgParam.setPropertyMap(propertyMap);
        return orgParam;
    }

    /**
     * Latest VAT version for one org. The query sorts by ver descending and is capped at one row,
     * so the array holds zero or one element.
     */
    public static DynamicObject[] getVersionList(Long orgid) {
        QFilter q1 = new QFilter("taxtype", "=", "zzs");
        QFilter q2 = new QFilter("org", "=", orgid);
        DynamicObject[] versionList = BusinessDataServiceHelper.load(
                        "tctb_tax_ver_normal",
                        NORMAL_SELECT_FIELD,
                        new QFilter[] {q1, q2}, "ver desc",1);
        return versionList;
    }

    /**
     * Loads every VAT version of the given orgs in one query and keeps, per org id, the one with
     * the highest ver. For example, versions 1, 3 and 2 for one org leave the ver 3 record. Orgs
     * without versions get no key at all.
     */
    public static Map<Long,Optional<DynamicObject>> getMaxVerMap(List<Long> orgids) {
        QFilter orgQfilter = new QFilter("org.id", "in", orgids);
        QFilter taxTypeQfilter = new QFilter("taxtype", "=", "zzs");
        DynamicObject[] verList = BusinessDataServiceHelper.load(
                "tctb_tax_ver_normal",
                NORMAL_SELECT_FIELD + ",ver,org.id",
                new QFilter[] {orgQfilter, taxTypeQfilter}, null);
        Map<Long, Optional<DynamicObject>> maxVerMap = Arrays.stream(verList).collect(Collectors.groupingBy(k -> k.getLong("org.id"),
                Collectors.maxBy(Comparator.comparingLong(v -> v.getLong("ver")))));
        return maxVerMap;
    }

    /**
     * Self-contained single-org variant. It runs the same query as getVersionList, then applies
     * the same default-date and not-after-today rules as the array overload, calling BosOrgService
     * directly.
     */
    public static void updateTaxpayerTypeToSys(Long orgid, String currentPayertype, String effectiveDate) {
        QFilter q1 = new QFilter("taxtype", "=", "zzs");
        QFilter q2 = new QFilter("org", "=", orgid);
        DynamicObject[] versionList = BusinessDataServiceHelper.load(
                "tctb_tax_ver_normal",
                NORMAL_SELECT_FIELD,
                new QFilter[] {q1, q2}, "ver desc",1);
        if (EmptyCheckUtils.isEmpty(versionList)) {
            // 这里有必要和系统中同步一下纳税人类型(因为没有高级版本 默认从2018-01-01版本)
            new BosOrgService().addOrUpdate(orgid,currentPayertype,"2018-01-01");
            return;
        }
        DynamicObject dynamicObject = versionList[0];
        List<DynamicObject> entityList = (List<DynamicObject>) dynamicObject.get("entryentity");
        for (DynamicObject entity : entityList) {
            if (!Objects.equals("taxenddate", entity.getString("modifycontexttitleysjbs"))) {
                continue;
            }
            // 生效日期与变更后的值都为空时默认使用2018-01-01
            if (StringUtils.isBlank(effectiveDate) && StringUtils.isBlank(entity.getString("modifycontexafter"))) {
                effectiveDate = "2018-01-01";
            }
            int compare = DateUtils.stringToDate(effectiveDate).compareTo(new Date());
            if(compare <= 0){
                // 这里有必要和系统中同步一下纳税人类型
                new BosOrgService().addOrUpdate(orgid,currentPayertype,effectiveDate);
            }
        }
    }

}
