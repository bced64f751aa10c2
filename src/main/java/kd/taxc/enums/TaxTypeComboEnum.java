/*
 * Lists tax type codes; ZZS has code zzs.
 */
package kd.taxc.enums;

/**
 * 税种
 */
public enum TaxTypeComboEnum {
    ZZS("zzs");

    private final String code;

    TaxTypeComboEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
