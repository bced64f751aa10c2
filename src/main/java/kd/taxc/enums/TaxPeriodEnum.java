/*
 * Lists payment periods by number, each with a localized name.
 */
package kd.taxc.enums;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;

/**
 * 缴纳期限
 */
public enum TaxPeriodEnum {
    MONTH("month", "月"), SEASON("season", "季"), HALFYEAR("halfyear", "半年"), YEAR("year", "年");

    private final String number;
    private final String name;

    TaxPeriodEnum(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getName() {
        // The resource key is TaxPeriodEnum_ plus the number, for example TaxPeriodEnum_season.
        // The stored Chinese name serves as the default text.
        return ResManager.loadKDString(name, "TaxPeriodEnum_" + number, "taxc-tctb-formplugin");
    }

    public static TaxPeriodEnum getEnumByNumber(String number) {
        return Arrays.stream(values()).filter(v -> v.number.equals(number)).findFirst().orElse(null);
    }
}
