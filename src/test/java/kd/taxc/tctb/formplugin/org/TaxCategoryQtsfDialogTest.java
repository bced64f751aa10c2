/*
 * Tests the qtsf dialog opened from a tax information form. The rate jyffj is open-ended from
 * 2020, and ghjf runs from 2020 to 2030. ghjf has one sub item, "工会", from 2024, plus one empty
 * sub item. The parent form has an enabled and a disabled category row, three qtsf rows, and a
 * pending change mark of "zzs". The tests cover copying rows into the dialog, what edits do,
 * submit refusals and write-back, the period fit rules, and matchDimension.
 */
package kd.taxc.tctb.formplugin.org;

import static kd.taxc.tctb.Seed.date;
import static kd.taxc.tctb.Seed.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.taxc.tctb.Seed;
import kd.taxc.tctb.formplugin.util.TaxCategoryCommonUtil;

class TaxCategoryQtsfDialogTest {
    private DynamicObject jyffj;
    private DynamicObject ghjf;
    private DynamicObject union;
    private FormView main;

    @BeforeEach
    void openTaxMain() {
        Seed.clear();
        jyffj = row("bd_collectrate", "number", "jyffj", "name", "教育费附加", "starttime", date("2020-01-01"));
        ghjf = row("bd_collectrate", "number", "ghjf", "name", "工会经费", "starttime", date("2020-01-01"), "endtime", date("2030-12-31"));
        union = row("bd_collectitem", "parent", ghjf, "projectname", "工会", "validfrom", date("2024-01-01"));
        row("bd_collectitem", "parent", ghjf);
        main = FormView.open("tctb_tax_main");
        IDataModel model = main.getModel();
        model.batchCreateNewEntryRow("categoryentryentity", 2);
        model.setValue("enable", "1", 0);
        model.setValue("enable", "0", 1);
        model.batchCreateNewEntryRow("qtsfentity", 3);
        // Row 1 is jyffj, monthly and open-ended. Row 2 is ghjf, yearly for 2024. Row 3 is ghjf,
        // quarterly for 2025.
        Object[][] rows = {{jyffj, "month", "2024-01-01", null}, {ghjf, "year", "2024-01-01", "2024-12-31"}, {ghjf, "season", "2025-01-01", "2025-12-31"}};
        for (int i = 0; i < rows.length; i++) {
            model.setValue("collectrate", rows[i][0], i);
            model.setValue("taxperiod", rows[i][1], i);
            model.setValue("amountrate", 0.03, i);
            model.setValue("effectivestart", date((String) rows[i][2]), i);
            model.setValue("effectiveend", rows[i][3] == null ? null : date((String) rows[i][3]), i);
        }
        // The pending mark lets the tests check that the dialog does not inherit it and that
        // submit appends "qtsf" to it.
        main.getPageCache().put("taxtypechange", "zzs");
    }

    private FormView openDialog(String isForbidden) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tctb_qtsf_dialog");
        // Index 1 points at the second category row. Its enable "0" appears as enablegroup, and
        // submit writes it back.
        parameter.setCustomParam("index", 1);
        // With isForbidden "true", the advanced bar items are hidden. The last assert shows
        // "false" makes them visible.
        parameter.setCustomParam("isForbidden", isForbidden);
        main.showForm(parameter);
        return main.lastChild();
    }

    private static List<String> periods(IDataModel model, String entry) {
        // Each row reads as rate number/period, for example "ghjf/year".
        return model.getEntryEntity(entry).stream().map(r -> r.getString("collectrate.number") + "/" + r.getString("taxperiod"))
                .collect(Collectors.toList());
    }

    @Test
    void openingCopiesTheParentRowsAndEnable() {
        FormView dialog = openDialog("true");

        assertEquals(periods(main.getModel(), "qtsfentity"), periods(dialog.getModel(), "entryentity"));
        assertEquals(date("2024-12-31"), dialog.getModel().getValue("effectiveend", 1));
        assertEquals("0", dialog.getModel().getValue("enablegroup"));
        assertFalse(dialog.isVisible("advconbaritemap") || dialog.isVisible("advconbaritemap3"));
        // The dialog's own cache starts without the parent's change mark.
        assertNull(dialog.getPageCache().get("taxtypechange"));
        assertTrue(openDialog("false").isVisible("advconbaritemap"));
    }

    @Test
    void editingResetsRevertsSnapsFiltersAndMarksTheChange() {
        FormView dialog = openDialog("false");
        // jyffj cannot be yearly. The tip is shown, the value goes back to month, and the dialog
        // marks the change as "qtsf".
        dialog.edit("taxperiod", "year", 0);
        assertEquals("tip: 此征收品目不能选择按年申报。", dialog.getMessages().get(0));
        assertEquals("month", dialog.getModel().getValue("taxperiod", 0));
        assertEquals("qtsf", dialog.getPageCache().get("taxtypechange"));

        // Switching row 3's rate clears its sub item and sets its period to month.
        dialog.edit("collectitem", union, 2);
        dialog.edit("collectrate", jyffj, 2);
        assertNull(dialog.getModel().getValue("collectitem", 2));
        assertEquals("month", dialog.getModel().getValue("taxperiod", 2));
        // Dates snap to whole months: a start of 02-15 becomes 02-01, and an end of 02-10 becomes
        // 02-28.
        dialog.edit("effectivestart", date("2025-02-15"), 1);
        dialog.edit("effectiveend", date("2025-02-10"), 1);
        assertEquals(date("2025-02-01"), dialog.getModel().getValue("effectivestart", 1));
        assertEquals(date("2025-02-28"), dialog.getModel().getValue("effectiveend", 1));
        // ghjf's sub item list offers only "工会". Row 3, now jyffj, offers none.
        assertEquals(1, dialog.openF7("collectitem", 1).size());
        assertEquals(union.getLong("id"), dialog.openF7("collectitem", 1).get(0).getLong("id"));
        assertTrue(dialog.openF7("collectitem", 2).isEmpty());

        FormView other = openDialog("false");
        // Deleting a row alone marks the change, and two rows remain.
        other.deleteRows("entryentity", 2);
        assertEquals("qtsf", other.getPageCache().get("taxtypechange"));
        assertEquals(2, other.getModel().getEntryEntity("entryentity").size());
    }

    @Test
    void submitRefusesBadRowsAndWritesGoodOnesBack() {
        FormView dialog = openDialog("false");
        // A quarterly start of February is not the first month of a quarter. Messages number rows
        // from 1.
        dialog.edit("effectivestart", date("2025-02-01"), 2);
        dialog.invokeOperation("submit");
        assertEquals("error: 第3行：按季申报时，有效期起必须是季度首月。", dialog.getMessages().get(0));

        // Row 3 becomes half-yearly from 2024-07-01 to 2025-12-31, which overlaps ghjf's 2024 row.
        // The duplicate error keeps the dialog open.
        dialog.edit("effectivestart", date("2024-07-01"), 2);
        dialog.edit("taxperiod", "halfyear", 2);
        dialog.invokeOperation("submit");
        assertEquals("error: 在同一有效期起止范围内，存在两个或以上相同征收品目。", dialog.getMessages().get(1));
        assertFalse(dialog.isClosed());

        dialog.edit("effectivestart", date("2025-01-01"), 2);
        // An end before the start is refused on row 1.
        dialog.edit("effectiveend", date("2019-12-31"), 0);
        dialog.invokeOperation("submit");
        assertEquals("error: 第1行：有效期止不能早于有效期起。", dialog.getMessages().get(2));

        dialog.edit("effectiveend", null, 0);
        // After enabling the group and deleting the yearly row, submit closes the dialog. The
        // parent gets the two remaining rows, enable "1" on category row 2, and the mark
        // "zzs,qtsf".
        dialog.edit("enablegroup", "1");
        dialog.deleteRows("entryentity", 1);
        dialog.invokeOperation("submit");
        assertTrue(dialog.isClosed());
        assertEquals(Arrays.asList("jyffj/month", "ghjf/halfyear"), periods(main.getModel(), "qtsfentity"));
        assertEquals("1", main.getModel().getValue("enable", 1));
        assertEquals("1", main.getModel().getValue("enable", 0));
        assertEquals("zzs,qtsf", main.getPageCache().get("taxtypechange"));
    }

    @Test
    void submitRefusesDatesOutsideTheRateOrItemAndMissingFields() {
        FormView dialog = openDialog("false");
        // An end of 2031 passes ghjf's 2030 end date.
        dialog.edit("effectiveend", date("2031-12-31"), 1);
        dialog.invokeOperation("submit");
        dialog.edit("effectiveend", date("2024-12-31"), 1);
        // The sub item starts in 2024, so a start of 2023 falls outside it.
        dialog.edit("collectitem", union, 1);
        dialog.edit("effectivestart", date("2023-01-01"), 1);
        dialog.invokeOperation("submit");
        dialog.edit("effectivestart", date("2024-01-01"), 1);
        // After row 1 is deleted, the former row 2 becomes row 1. Its blank rate, and then its
        // blank start, are reported against row 1.
        dialog.deleteRows("entryentity", 0);
        dialog.edit("amountrate", null, 0);
        dialog.invokeOperation("submit");
        dialog.edit("amountrate", 0.03, 0);
        dialog.edit("effectivestart", null, 0);
        dialog.invokeOperation("submit");
        dialog.edit("effectivestart", date("2024-01-01"), 0);
        // Switching row 2 to the new rate slj leaves its period reported as missing.
        dialog.edit("collectrate", row("bd_collectrate", "number", "slj", "name", "水利建设基金", "starttime", date("2020-01-01")), 1);
        dialog.invokeOperation("submit");
        // Five submits give five messages in order, so each submit reports only its first problem.
        assertEquals(Arrays.asList("error: 2的有效期起止不在“税务政策运维>征收品目”有效期起止的范围内。",
                "error: 2的有效期起止不在征收子目的有效期起止范围内。", "tip: 请按要求填写第1行：费率。", "tip: 请按要求填写第1行：有效期起。",
                "tip: 请按要求填写第2行：缴纳期限。"), dialog.getMessages());
    }

    /**
     * Builds a bare entry row with only the rate, sub item and start date, for matchDimension.
     */
    private static DynamicObject entry(DynamicObject rate, DynamicObject item, String start) {
        DynamicObject entry = new DynamicObject("entryentity");
        entry.set("collectrate", rate);
        entry.set("collectitem", item);
        entry.set("effectivestart", date(start));
        return entry;
    }

    @Test
    void periodFitAndRangeRules() {
        FormView view = FormView.open("tctb_qtsf_dialog");
        // A monthly period fits any start with an open end. The last argument is the row number
        // used in messages.
        assertTrue(TaxCategoryCommonUtil.checkIsDataRangeMatchPeriod(view, date("2024-02-01"), null, "month", 1));
        assertTrue(TaxCategoryCommonUtil.checkIsDataRangeMatchPeriod(view, date("2024-04-01"), date("2024-09-30"), "season", 1));
        // A quarter ending in August fails, and row 1's end-of-quarter error is recorded.
        assertFalse(TaxCategoryCommonUtil.checkIsDataRangeMatchPeriod(view, date("2024-04-01"), date("2024-08-31"), "season", 1));
        assertTrue(TaxCategoryCommonUtil.checkIsDataRangeMatchPeriod(view, date("2024-07-01"), date("2025-06-30"), "halfyear", 2));
        // A half-year starting in March fails.
        assertFalse(TaxCategoryCommonUtil.checkIsDataRangeMatchPeriod(view, date("2024-03-01"), null, "halfyear", 2));
        // A yearly end in November fails.
        assertFalse(TaxCategoryCommonUtil.checkIsDataRangeMatchPeriod(view, date("2024-01-01"), date("2024-11-30"), "year", 3));
        assertEquals(Arrays.asList("error: 第1行：按季申报时，有效期止必须是季度的最后一个月。", "error: 第2行：按半年申报时，有效期起必须是1月或7月。",
                "error: 第3行：按年申报时，有效期止必须是12月。"), view.getMessages());

        TaxCategoryQtsfDialogPlugin plugin = new TaxCategoryQtsfDialogPlugin();
        DynamicObject a = entry(ghjf, union, "2024-06-30");
        DynamicObject b = entry(ghjf, null, "2024-01-01");
        // With the same rate ghjf, a row with a sub item does not match one without.
        assertFalse(plugin.matchDimension(a, b));
        b.set("collectitem", union);
        assertTrue(plugin.matchDimension(a, b));
        // For jyffj, which has no sub items seeded, a sub item against none still matches.
        assertTrue(plugin.matchDimension(entry(jyffj, union, "2024-01-01"), entry(jyffj, null, "2024-01-01")));
        // b now ends on 06-29, before a starts on 06-30. The ranges no longer overlap, so they do
        // not match.
        b.set("effectiveend", date("2024-06-29"));
        assertFalse(plugin.matchDimension(a, b));
    }
}
