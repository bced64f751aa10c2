/*
 * Names the ways a filing or payment deadline relates to the end of a tax period, each with a
 * localized tip.
 */
package kd.taxc.enums;

import java.util.Arrays;

/**
 * 申报/缴款截止日类型
 */
public enum TaxCalendarEndDayEnum {
    ENDDAY("endday", new LocaleText("所属期最后一天", "TaxCalendarEndDayEnum_0")),
    BEFOREENDDAY("beforeendday", new LocaleText("所属期结束前", "TaxCalendarEndDayEnum_1")),
    AFTERENDDAY("afterendday", new LocaleText("所属期结束后", "TaxCalendarEndDayEnum_2"));

    private final String code;
    private final LocaleText showTip;

    TaxCalendarEndDayEnum(String code, LocaleText showTip) {
        this.code = code;
        this.showTip = showTip;
    }

    public String getCode() {
        return code;
    }

    public LocaleText getShowTip() {
        return showTip;
    }

    /**
     * Returns null for an unknown or null code.
     */
    public static TaxCalendarEndDayEnum getEnumByCode(String code) {
        return Arrays.stream(values()).filter(v -> v.code.equals(code)).findFirst().orElse(null);
    }
}
