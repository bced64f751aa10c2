/*
 * Lists collection items with their allowed payment periods and the fields that must not repeat.
 * getEnumByNumber finds an item by its number and returns null when none matches.
 */
package kd.taxc.enums;

import java.util.Arrays;
import java.util.List;

/**
 * 征收品目：可选的缴纳期限（第一个为默认值）与重复校验的字段
 */
public enum CollectRateEnum {
    /**
     * 教育费附加，按月或按季缴纳，同一品目不能重复
     */
    JYFFJ("jyffj", Arrays.asList("month", "season"), Arrays.asList("collectrate")),
    /**
     * 地方教育附加，按月或按季缴纳，同一品目不能重复
     */
    DFJYFJ("dfjyfj", Arrays.asList("month", "season"), Arrays.asList("collectrate")),
    /**
     * 工会经费，按月、季、半年或年缴纳，品目与子目的组合不能重复
     */
    GHJF("ghjf", Arrays.asList("month", "season", "halfyear", "year"), Arrays.asList("collectrate", "collectitem")),
    /**
     * 残疾人就业保障金，按年缴纳，品目与子目的组合不能重复
     */
    CJRJYBZJ("cjrjybzj", Arrays.asList("year"), Arrays.asList("collectrate", "collectitem"));

    private final String number;
    /**
     * These period numbers match TaxPeriodEnum numbers, and the first element is the default
     * period.
     */
    private final List<String> taxPeriods;
    /**
     * Fields whose combined values must be unique: collectrate alone, or collectrate together with
     * collectitem.
     */
    private final List<String> checkKey;

    CollectRateEnum(String number, List<String> taxPeriods, List<String> checkKey) {
        this.number = number;
        this.taxPeriods = taxPeriods;
        this.checkKey = checkKey;
    }

    public List<String> getTaxPeriods() {
        return taxPeriods;
    }

    public List<String> getCheckKey() {
        return checkKey;
    }

    public static CollectRateEnum getEnumByNumber(String number) {
        return Arrays.stream(values()).filter(v -> v.number.equals(number)).findFirst().orElse(null);
    }
}
