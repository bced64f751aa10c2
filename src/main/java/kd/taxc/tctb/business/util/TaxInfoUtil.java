/*
 * Validators and field fillers for tax information (tctb_tax_main). Each validator returns a
 * localized message, or an empty Optional when the record passes. The uniqueness checks read a
 * cache built by batchFetchValidateData, which must be called first with the whole batch. Without
 * it, otherEffective finds an empty list and those checks always pass. checkTaxOrgVolid queries
 * the database directly instead.
 */
package kd.taxc.tctb.business.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 纳税信息（tctb_tax_main）的校验与字段更新，校验不通过时返回提示
 */
public class TaxInfoUtil {
    private static final String ENTITY = "tctb_tax_main";
    private static final String EFFECTIVE_MAINS = "effectiveMains";

    /**
     * 一次查出所提交组织的已生效纳税信息
     */
    public static Map<String, Object> batchFetchValidateData(List<DynamicObject> entities) {
        // One query covers all distinct orgs of the batch. Only status C records are cached as
        // effective.
        List<Long> orgIds = entities.stream().map(e -> e.getLong("orgid.id")).distinct().collect(Collectors.toList());
        DynamicObject[] mains = BusinessDataServiceHelper.load(ENTITY, "id,orgid,registerplace,taxjurisdiction,country",
                new QFilter[]{new QFilter("orgid", "in", orgIds), new QFilter("billstatus", "=", "C")});
        Map<String, Object> cache = new HashMap<>(2);
        cache.put(EFFECTIVE_MAINS, Arrays.asList(mains));
        return cache;
    }

    /**
     * Looks at every other record of the same org, whatever its status. It matches when the names
     * are equal (null-safe) and the country ids are equal.
     */
    public static Optional<String> checkTaxOrgVolid(DynamicObject main) {
        boolean exists = Arrays.stream(BusinessDataServiceHelper.load(ENTITY, "id,name,country", new QFilter[]{
                new QFilter("orgid", "=", main.getLong("orgid.id")), new QFilter("id", "!=", main.getLong("id"))}))
                .anyMatch(m -> Objects.equals(m.getString("name"), main.getString("name"))
                        && m.getLong("country.id") == main.getLong("country.id"));
        return message(exists, "税务组织、组织名称与国家的组合已存在。", "TaxInfoUtil_0");
    }

    public static Optional<String> validateFinancetaxperiodMustInput(DynamicObject main) {
        // Fails only when an enabled VAT row exists and the field is blank.
        return message(hasEnabledVat(main) && StringUtils.isBlank(main.getString("financetaxperiod")),
                "启用增值税时，“增值税发票开具”必填。", "TaxInfoUtil_1");
    }

    public static Optional<String> validateRegisterAdressForzzs(DynamicObject main) {
        return message(isChina(main) && hasEnabledVat(main) && StringUtils.isBlank(main.getString("registeraddress")),
                "启用增值税的企业，注册地址不能为空且须为详细地址。", "TaxInfoUtil_2");
    }

    /**
     * A blank registerplace never conflicts (see sameValueEffective).
     */
    public static Optional<String> validateRegisterPlaceUnique(DynamicObject main, Map<String, Object> cache) {
        return message(sameValueEffective(main, cache, "registerplace"), "同一行政区域已设置主管税务所。", "TaxInfoUtil_3");
    }

    public static Optional<String> validateTaxJurisdictionUnique(DynamicObject main, Map<String, Object> cache) {
        return message(sameValueEffective(main, cache, "taxjurisdiction"), "同一征管范围已存在已生效数据。", "TaxInfoUtil_4");
    }

    public static Optional<String> validateRegisterAddressCountry(DynamicObject main, Map<String, Object> cache) {
        // Fails only when both this record and some other effective record of the same org have
        // country number CN.
        boolean exists = isChina(main) && otherEffective(main, cache).stream().anyMatch(TaxInfoUtil::isChina);
        return message(exists, "注册地址为中国的已生效数据已存在。", "TaxInfoUtil_5");
    }

    public static Optional<String> validateRegisteredCurrencyMustInput(DynamicObject main) {
        return message(isChina(main) && main.get("registeredcurrency") == null, "注册地址国家为中国时，登记币种必填。", "TaxInfoUtil_6");
    }

    /**
     * 名称为空时取组织名称
     */
    public static void updateTaxMainTaxOrgEntryFields(DynamicObject[] mains) {
        for (DynamicObject main : mains) {
            // Skips records without an org, so the name stays blank rather than failing.
            if (StringUtils.isBlank(main.getString("name")) && main.getDynamicObject("orgid") != null) {
                main.set("name", main.getString("orgid.name"));
            }
        }
    }

    /**
     * 居民类型：中国为1，其他为2
     */
    public static void updateResidenttypeFields(DynamicObject[] mains) {
        // Any country number other than CN, including a missing country, gives "2".
        Arrays.stream(mains).forEach(main -> main.set("residenttype", isChina(main) ? "1" : "2"));
    }

    private static Optional<String> message(boolean failed, String text, String key) {
        // The text is passed as the default string of the resource key.
        return failed ? Optional.of(ResManager.loadKDString(text, key, "taxc-tctb-formplugin")) : Optional.empty();
    }

    private static boolean isChina(DynamicObject main) {
        return "CN".equals(main.getString("country.number"));
    }

    private static boolean hasEnabledVat(DynamicObject main) {
        DynamicObjectCollection categories = main.getDynamicObjectCollection("categoryentryentity");
        // Counts as enabled VAT only when a zzs row has enable "1". A missing collection means
        // none.
        return categories != null && categories.stream().anyMatch(c -> "zzs".equals(c.getString("taxtype")) && "1".equals(c.getString("enable")));
    }

    @SuppressWarnings("unchecked")
    private static List<DynamicObject> otherEffective(DynamicObject main, Map<String, Object> cache) {
        // A cache without the key acts as no effective records.
        List<DynamicObject> mains = (List<DynamicObject>) cache.getOrDefault(EFFECTIVE_MAINS, Collections.emptyList());
        // Keeps the same org's effective records minus this one. Excluding by id stops an already
        // effective record from clashing with itself.
        return mains.stream().filter(m -> m.getLong("orgid.id") == main.getLong("orgid.id") && m.getLong("id") != main.getLong("id"))
                .collect(Collectors.toList());
    }

    private static boolean sameValueEffective(DynamicObject main, Map<String, Object> cache, String field) {
        String value = main.getString(field);
        // Example: registerplace "A" on this record and "A" on another effective record of its org
        // fails. A blank value never fails.
        return StringUtils.isNotBlank(value) && otherEffective(main, cache).stream().anyMatch(m -> value.equals(m.getString(field)));
    }
}
