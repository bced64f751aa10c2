/*
 * Tests generating tax calendar rows from the rules through the generate modal, the cases it
 * refuses, how the modal's two dates bound each other, how export fills columns from stored rows,
 * and how the rule form defaults and filters its pickers. seed creates month, season and year tax
 * years but only two rules, M (monthly) and S (seasonal), so generating for year has no rule.
 * generate drives the modal, and periods turns stored rows into sortable text for comparison.
 */
package kd.taxc.tctb.formplugin.taxcalendarlist;

import static kd.taxc.tctb.Seed.date;
import static kd.taxc.tctb.Seed.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.field.DateEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.taxc.tctb.Seed;

class TaxCalendarListTest {
    private DynamicObject month;
    private DynamicObject season;
    private DynamicObject year;

    @BeforeEach
    void seed() {
        Seed.clear();
        month = row("tctb_taxyear", "number", "month", "name", "月");
        season = row("tctb_taxyear", "number", "season", "name", "季");
        year = row("tctb_taxyear", "number", "year", "name", "年");
        // Rule M: declaration 0 months 15 days after the period end, payment 1 month 2 days before
        // it. For January 2025 that gives 2025-01-31 + 15 = 2025-02-15, and 2025-01-31 − 1 month −
        // 2 days = 2024-12-29.
        row("tctb_taxcalendar_rule", "number", "M", "taxcycle", "month", "sbjzrnssdlx", "afterendday", "sbjzry", 0, "sbjzrt", 15,
                "jkjzrnssdlx", "beforeendday", "jkjzry", 1, "jkjzrt", 2);
        // Rule S uses the period end for both deadlines, so both equal the last day of each
        // quarter.
        row("tctb_taxcalendar_rule", "number", "S", "taxcycle", "season", "sbjzrnssdlx", "endday", "jkjzrnssdlx", "endday");
    }

    /** Runs generate on the list, picks the periods and years in the modal and clicks OK. */
    private static FormView generate(ListView list, String start, String end, DynamicObject... taxyears) {
        list.invokeOperation("generate");
        FormView modal = list.lastChild();
        modal.edit("taxyear", Arrays.asList(taxyears));
        modal.edit("yearstart", date(start));
        modal.edit("yearend", date(end));
        modal.click("btnok");
        return modal;
    }

    /**
     * Formats each row of one cycle as "start~end declaration payment" in ISO dates; sorting this
     * text sorts by period start.
     */
    private static List<String> periods(ListView list, String cycle) {
        return list.getRows().stream().filter(r -> cycle.equals(r.getString("taxcycle")))
                .map(r -> String.format("%tF~%tF %tF %tF", r.getDate("skssqq"), r.getDate("skssqz"), r.getDate("sbjzr"), r.getDate("jkjzr")))
                .sorted().collect(Collectors.toList());
    }

    @Test
    void generateMakesCalendarRowsFromTheRules() {
        ListView list = ListView.open("tctb_taxcalendar_list", Collections.emptyMap());
        // Only the years count: 2025 to 2026 with month and season gives 24 + 8 = 32 rows, and
        // January 2025 is included even though the start date is March.
        FormView modal = generate(list, "2025-03-01", "2026-06-30", month, season);

        assertTrue(modal.isClosed());
        assertEquals("success: 已生成32条税务日历清单。", list.getMessages().get(0));
        assertEquals(32, list.getRows().size());
        List<String> months = periods(list, "month");
        assertEquals("2025-01-01~2025-01-31 2025-02-15 2024-12-29", months.get(0));
        assertEquals("2025-02-01~2025-02-28 2025-03-15 2025-01-26", months.get(1));
        // Index 23 is December 2026: 2026-12-31 − 1 month = 2026-11-30, minus 2 days = 2026-11-28.
        assertEquals("2026-12-01~2026-12-31 2027-01-15 2026-11-28", months.get(23));
        List<String> seasons = periods(list, "season");
        assertEquals("2025-04-01~2025-06-30 2025-06-30 2025-06-30", seasons.get(1));
        assertEquals("2026-10-01~2026-12-31 2026-12-31 2026-12-31", seasons.get(7));
        assertEquals(month.getLong("id"), list.getRows().get(0).getLong("taxyear.id"));
    }

    @Test
    void generateRefusesExistingYearsSpansOverTenYearsAndPeriodsWithoutRules() {
        ListView list = ListView.open("tctb_taxcalendar_list", Collections.emptyMap());
        // The first run makes four 2025 quarters. The second overlaps 2025 for season and is
        // refused as a duplicate (message 1, after the success at index 0).
        generate(list, "2025-01-01", "2025-12-31", season);
        generate(list, "2024-01-01", "2025-01-01", month, season);
        assertEquals("error: 系统中已生成相同纳税期间和年份的税务日历清单，不能重复生成。", list.getMessages().get(1));

        // 2020 to 2030 spans eleven years, so the modal shows a tip and the list gets no new
        // message.
        FormView modal = generate(list, "2020-01-01", "2030-01-01", month);
        assertEquals(Collections.singletonList("tip: 年份跨度不能超过10年。"), modal.getMessages());
        assertEquals(2, list.getMessages().size());

        // There is no rule for year, so nothing is generated and the row count stays at 4.
        generate(list, "2025-01-01", "2025-01-01", year);
        assertEquals("error: 没有与所选纳税期间对应的申报日历规则，未生成税务日历清单。", list.getMessages().get(2));
        assertEquals(4, list.getRows().size());

        // After deleting one 2025 row, generating 2026 quarters adds 4 rows: 3 + 4 = 7 distinct
        // bill numbers.
        list.select(list.getRows().get(0).get("id"));
        list.invokeOperation("delete");
        generate(list, "2026-01-01", "2026-01-01", season);
        assertEquals(7, list.getRows().stream().map(r -> r.get("billno")).distinct().count());
    }

    @Test
    void generateModalDatesBoundEachOther() {
        ListView list = ListView.open("tctb_taxcalendar_list", Collections.emptyMap());
        list.invokeOperation("generate");
        FormView modal = list.lastChild();
        modal.edit("yearstart", date("2024-05-01"));
        modal.edit("yearend", date("2027-05-01"));

        // Each date sets the other's limit: the start is the end's minimum and the end is the
        // start's maximum.
        assertEquals(date("2024-05-01"), ((DateEdit) modal.getControl("yearend")).getMinDate());
        assertEquals(date("2027-05-01"), ((DateEdit) modal.getControl("yearstart")).getMaxDate());
        // With the end date cleared, OK shows a tip and the modal stays open.
        modal.edit("yearend", null);
        modal.click("btnok");
        assertEquals(Collections.singletonList("tip: 请选择“开始年份”和“结束年份”。"), modal.getMessages());
        assertFalse(modal.isClosed());
    }

    @Test
    void exportFillsTheExportColumnsFromStoredRows() {
        ListView list = ListView.open("tctb_taxcalendar_list", Collections.emptyMap());
        generate(list, "2025-01-01", "2025-01-01", season);
        DynamicObject queried = new DynamicObject("tctb_taxcalendar_list");
        queried.set("id", list.getRows().get(0).getLong("id"));
        DynamicObject gone = new DynamicObject("tctb_taxcalendar_list");
        // Id -1 matches no stored row, so its export fields stay null while the real row gets
        // cycle, tax year and period end.
        gone.set("id", -1L);

        list.export(new DynamicObject[]{queried, gone});

        assertEquals("season", queried.getString("taxcycle_export"));
        assertEquals(season.getLong("id"), queried.getDynamicObject("taxyear_export").getLong("id"));
        assertEquals(list.getRows().get(0).getDate("skssqz"), queried.getDate("skssqz_export"));
        assertNull(gone.get("taxcycle_export"));
    }

    @Test
    void ruleEditDefaultsAndFiltersTheAreaGroupAndCategoryPickers() {
        DynamicObject china = row("bd_country", "number", "CN");
        // System 1 is tied to country CN and system 2 to XX. Only groups N and S have CN areas,
        // and categories are tied to a group and a system.
        row("bastax_taxationsys", "id", 1L, "name", "中国", "countryid", china);
        row("bastax_taxationsys", "id", 2L, "name", "其他", "countryid", row("bd_country", "number", "XX"));
        DynamicObject north = row("bastax_taxareagroup", "number", "N");
        DynamicObject south = row("bastax_taxareagroup", "number", "S");
        row("bastax_taxareagroup", "number", "W");
        row("bastax_taxarea", "number", "02", "country", china, "group", south);
        row("bastax_taxarea", "number", "01", "country", china, "group", north);
        DynamicObject vat = row("bastax_taxcategory", "taxarea", areas(north), "taxationsysid", 1L);
        row("bastax_taxcategory", "taxarea", areas(south), "taxationsysid", 1L);
        row("bastax_taxcategory", "taxarea", areas(north), "taxationsysid", 2L);

        FormView rule = openRule(1L);
        // For system 1 the group defaults to N, the group picker offers N and S but not W, and the
        // category picker offers only the N, system 1 category.
        assertEquals(north.getLong("id"), rule.getModel().getDataEntity().getLong("taxareagroup.id"));
        assertEquals(Arrays.asList(north.getLong("id"), south.getLong("id")), ids(rule.openF7("taxareagroup", -1)));
        assertEquals(Collections.singletonList(vat.getLong("id")), ids(rule.openF7("taxcategory", -1)));
        rule.edit("taxcategory", vat.getLong("id"));
        // Changing the group clears the category chosen for the previous group.
        rule.edit("taxareagroup", south.getLong("id"));
        assertNull(rule.getModel().getValue("taxcategory"));

        // System 2 (country XX) gets no default group and an empty group picker. Opening the
        // category picker returns null with a tip to choose the jurisdiction first.
        FormView other = openRule(2L);
        assertNull(other.getModel().getValue("taxareagroup"));
        assertTrue(other.openF7("taxareagroup", -1).isEmpty());
        assertNull(other.openF7("taxcategory", -1));
        assertEquals(Collections.singletonList("tip: 请先选择“税收辖区”。"), other.getMessages());
        // Clearing "group" instead leads the category picker to ask for the tax system.
        rule.edit("group", null);
        assertNull(rule.openF7("taxcategory", -1));
        assertEquals(Collections.singletonList("tip: 请先选择“税收体制”。"), rule.getMessages());
    }

    /**
     * Builds a one-row area collection linking a category to the given group; pkid is fixed at 1.
     */
    private static DynamicObjectCollection areas(DynamicObject group) {
        DynamicObject area = new DynamicObject("taxarea");
        area.set("pkid", 1L);
        area.set("fbasedataid", group);
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.add(area);
        return rows;
    }

    /**
     * Passes the taxation system id as custom parameter "group", which the rule form uses for its
     * defaults and picker filters.
     */
    private static FormView openRule(long taxationsys) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tctb_taxcalendar_rule");
        parameter.setCustomParam("group", taxationsys);
        return FormView.open(parameter, null);
    }

    private static List<Long> ids(List<DynamicObject> rows) {
        return rows.stream().map(r -> r.getLong("id")).collect(Collectors.toList());
    }
}
