/*
 * Lists the entities that reference an organization, with the field that holds the org and the
 * localized message shown when deletion is blocked.
 */
package kd.taxc.taxorg.validator;

import kd.bos.dataentity.resource.ResManager;

/**
 * 引用组织的实体：实体编码、组织字段与提示
 */
public enum QuoteOrgEntityEnum {
    /**
     * Order matters, because the validator checks these constants in declaration order and reports
     * only the first one that matches.
     */
    PROVISION("itp_proviston_taxes", "taxorg", "该组织已被“税金计提单”引用，不能删除。", "QuoteOrgEntityEnum_0"),
    DECLARE("tpo_declare_main_tsd", "org", "该组织已被“申报底稿”引用，不能删除。", "QuoteOrgEntityEnum_1");

    private final String entityNumber;
    private final String orgField;
    private final String message;
    private final String key;

    QuoteOrgEntityEnum(String entityNumber, String orgField, String message, String key) {
        this.entityNumber = entityNumber;
        this.orgField = orgField;
        this.message = message;
        this.key = key;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getOrgField() {
        return orgField;
    }

    public String getMessage() {
        return ResManager.loadKDString(message, key, "taxc-tctb-formplugin");
    }
}
