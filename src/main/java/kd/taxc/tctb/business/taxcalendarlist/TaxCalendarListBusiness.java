/*
 * Generates tax calendar list rows from calendar rules and queries existing rows.
 * generateTaxcalendarlistData finds the highest SWRL serial in use. For each chosen tax period
 * type, it loads the rules with that cycle and creates one row per rule, year and period,
 * numbering the rows on from that serial and computing filing and payment deadlines. All rows are
 * saved together, and the returned map carries isSuccess and a message.
 */
package kd.taxc.tctb.business.taxcalendarlist;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.enums.TaxCalendarEndDayEnum;

/**
 * 税务日历清单（tctb_taxcalendar_list），按申报日历规则（tctb_taxcalendar_rule）生成
 */
public class TaxCalendarListBusiness {
    private static final String LIST = "tctb_taxcalendar_list";
    private static final String RULE = "tctb_taxcalendar_rule";
    /**
     * 每种纳税期间一年内的期数
     */
    private static final Map<String, Integer> PERIODS_PER_YEAR = new HashMap<>(4);

    static {
        // A cycle number missing from this map produces no rows, because periods is then null.
        PERIODS_PER_YEAR.put("month", 12);
        PERIODS_PER_YEAR.put("season", 4);
        PERIODS_PER_YEAR.put("halfyear", 2);
        PERIODS_PER_YEAR.put("year", 1);
    }

    /**
     * 这些纳税期间中，所属期起在起止年份内的清单
     */
    public static DynamicObject[] queryTaxCalendarListByYearAndTaxYear(List<DynamicObject> taxyears, int startYear, int endYear) {
        List<Long> ids = taxyears.stream().map(t -> t.getLong("id")).collect(Collectors.toList());
        // The year window runs from 1 January of startYear up to, but not including, 1 January of
        // endYear+1. Month 0 is January.
        return BusinessDataServiceHelper.load(LIST, "id", new QFilter[]{new QFilter("taxyear", "in", ids),
                new QFilter("skssqq", ">=", date(startYear, 0, 1)), new QFilter("skssqq", "<", date(endYear + 1, 0, 1))});
    }

    /**
     * 每个所选纳税期间、纳税期间相同的每条规则、每个年份的每一期生成一条清单
     */
    public static Map<String, Object> generateTaxcalendarlistData(List<DynamicObject> taxyears, int startYear, int endYear) {
        List<DynamicObject> lists = new ArrayList<>();
        // Only bill numbers made of SWRL followed by digits count. If none is found the serial
        // starts at 0, so the first row gets SWRL000001.
        int seq = QueryServiceHelper.query(LIST, "billno", null).stream().map(r -> r.getString("billno"))
                .filter(b -> b != null && b.matches("SWRL\\d+")).mapToInt(b -> Integer.parseInt(b.substring(4))).max().orElse(0);
        for (DynamicObject taxyear : taxyears) {
            String cycle = taxyear.getString("number");
            Integer periods = PERIODS_PER_YEAR.get(cycle);
            DynamicObject[] rules = BusinessDataServiceHelper.load(RULE, "id,group,taxareagroup,taxcategory,taxcycle,sbjzrnssdlx,sbjzry,sbjzrt,jkjzrnssdlx,jkjzry,jkjzrt",
                    new QFilter[]{new QFilter("taxcycle", "=", cycle)});
            // The null check sits in the loop condition, so an unknown cycle skips every rule.
            for (int i = 0; periods != null && i < rules.length; i++) {
                for (int year = startYear; year <= endYear; year++) {
                    for (int period = 0; period < periods; period++) {
                        // Each period spans 12/periods months. For a season this is 3, so period 2
                        // starts at month index 6, which is July.
                        int months = 12 / periods;
                        Date start = date(year, period * months, 1);
                        // The period ends on the day before the next period's first day. For the
                        // last period, month index 12 rolls into the next January, giving 31
                        // December.
                        Date end = addDays(date(year, (period + 1) * months, 1), 0, -1);
                        // Pre-increment gives each row a fresh serial, padded to six digits.
                        lists.add(newList(rules[i], taxyear, start, end, String.format("SWRL%06d", ++seq)));
                    }
                }
            }
        }
        Map<String, Object> result = new HashMap<>(2);
        // With no rows, nothing is saved and isSuccess is false.
        result.put("isSuccess", !lists.isEmpty());
        if (lists.isEmpty()) {
            result.put("message", ResManager.loadKDString("没有与所选纳税期间对应的申报日历规则，未生成税务日历清单。", "TaxCalendarListBusiness_0", "taxc-tctb-formplugin"));
            return result;
        }
        SaveServiceHelper.save(lists.toArray(new DynamicObject[0]));
        result.put("message", ResManager.loadKDString("已生成%s条税务日历清单。", "TaxCalendarListBusiness_1", "taxc-tctb-formplugin", lists.size()));
        return result;
    }

    public static DynamicObject[] queryTaxCalendarListByIds(List<Long> ids) {
        return BusinessDataServiceHelper.load(LIST, "id,taxyear,taxationsys,taxareagroup,taxcategory,taxcycle,skssqq,skssqz",
                new QFilter[]{new QFilter("id", "in", ids)});
    }

    private static DynamicObject newList(DynamicObject rule, DynamicObject taxyear, Date start, Date end, String billno) {
        DynamicObject list = BusinessDataServiceHelper.newDynamicObject(LIST);
        list.set("billno", billno);
        list.set("taxyear", taxyear);
        // The rule's group field fills the taxation system.
        list.set("taxationsys", rule.get("group"));
        list.set("taxareagroup", rule.get("taxareagroup"));
        list.set("taxcategory", rule.get("taxcategory"));
        list.set("taxcycle", rule.getString("taxcycle"));
        list.set("skssqq", start);
        list.set("skssqz", end);
        // The filing deadline comes from the sbjzr rule fields, and the payment deadline from the
        // jkjzr fields.
        list.set("sbjzr", deadline(end, rule.getString("sbjzrnssdlx"), rule.getInt("sbjzry"), rule.getInt("sbjzrt")));
        list.set("jkjzr", deadline(end, rule.getString("jkjzrnssdlx"), rule.getInt("jkjzry"), rule.getInt("jkjzrt")));
        return list;
    }

    /**
     * 截止日：所属期最后一天，其后或其前若干月、天
     */
    private static Date deadline(Date periodEnd, String type, int months, int days) {
        TaxCalendarEndDayEnum endDay = TaxCalendarEndDayEnum.getEnumByCode(type);
        if (endDay == null) {
            return null;
        }
        // ENDDAY gives sign 0, so the offsets are ignored and the deadline is the period end. An
        // unknown type gives a null deadline.
        int sign = endDay == TaxCalendarEndDayEnum.AFTERENDDAY ? 1 : endDay == TaxCalendarEndDayEnum.BEFOREENDDAY ? -1 : 0;
        // For example, afterendday with 0 months and 15 days on a period ending 31 March gives 15
        // April; beforeendday subtracts the offsets instead.
        return addDays(periodEnd, sign * months, sign * days);
    }

    private static Date date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time, so every date falls at midnight; the month argument is
        // zero-based.
        c.clear();
        c.set(year, month, day);
        return c.getTime();
    }

    private static Date addDays(Date date, int months, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Months are added before days. From 31 January, adding 1 month gives 28 February in a
        // non-leap year, and then -1 day gives 27 February.
        c.add(Calendar.MONTH, months);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }
}
