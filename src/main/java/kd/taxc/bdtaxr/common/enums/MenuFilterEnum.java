/*
 * Maps an entity number and a menu filter key to a list filter on one field. getEnumByKey finds
 * the constant, and getFilter turns it into an equality QFilter.
 */
package kd.taxc.bdtaxr.common.enums;

import java.util.Arrays;

import kd.bos.orm.query.QFilter;

/**
 * 菜单进入列表时的过滤
 */
public enum MenuFilterEnum {
    /**
     * Both constants filter the itp_proviston_taxes list on billstatus, with B for toaudit and C
     * for audited.
     */
    PROVISION_TOAUDIT("itp_proviston_taxes", "toaudit", "billstatus", "B"),
    PROVISION_AUDITED("itp_proviston_taxes", "audited", "billstatus", "C");

    private final String entityNumber;
    private final String filterKey;
    private final String field;
    private final String value;

    MenuFilterEnum(String entityNumber, String filterKey, String field, String value) {
        this.entityNumber = entityNumber;
        this.filterKey = filterKey;
        this.field = field;
        this.value = value;
    }

    public QFilter getFilter() {
        return new QFilter(field, "=", value);
    }

    /**
     * Returns null when no constant matches both keys, so callers must check the result before
     * calling getFilter.
     */
    public static MenuFilterEnum getEnumByKey(String entityNumber, String filterKey) {
        return Arrays.stream(values()).filter(v -> v.entityNumber.equals(entityNumber) && v.filterKey.equals(filterKey))
                .findFirst().orElse(null);
    }
}
