/*
 * Checks the tax calendar host forms: which columns the list's filter panels offer, the import
 * form's defaults, how the rule list shows deadlines and refuses new rules without a tax system
 * node, and that the edit form opens cleanly.
 */
package kd.taxc.tctb.formplugin.taxcalendarlist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.taxc.tctb.Seed;

class TaxCalendarHostTest {
    @BeforeEach
    void clear() {
        Seed.clear();
    }

    private static List<String> names(List<FilterColumn> columns) {
        return columns.stream().map(FilterColumn::getFieldName).collect(Collectors.toList());
    }

    @Test
    void calendarListFilterPanelHidesBuiltInColumns() {
        ListView list = ListView.open("tctb_taxcalendar_list", Collections.emptyMap());

        // All three filter panels offer exactly these three columns, in this order.
        List<String> expected = Arrays.asList("billno", "taxyear.name", "skssqq");
        assertEquals(expected, names(list.getFilterArgs().getSchemeFilterColumns()));
        assertEquals(expected, names(list.getFilterArgs().getCommonFilterColumns()));
        assertEquals(expected, names(list.getFilterArgs().getFastFilterColumns()));
    }

    @Test
    void importFormDefaultsToOverrideByBillnoInBatch() {
        FormView form = FormView.open("tctb_taxcalendar_list_imp");

        // Import defaults to override keyed by billno with forced batch, and both radio fields are
        // disabled.
        assertEquals("override", form.getModel().getValue("importtype"));
        assertEquals("billno", form.getModel().getValue("keyfields"));
        assertEquals(true, form.getModel().getValue("isforcebatch"));
        assertFalse(form.isEnable("radiofield"));
        assertFalse(form.isEnable("radiofield2"));
    }

    @Test
    void ruleListShowsDeadlinesAsTextAndHidesTreeButtons() {
        // R1 gives 1 month 15 days after the period end for payment, and R2 gives 0 months 5 days
        // before the end for declaration, with no payment type. The test expects a zero month
        // count to be left out of the text and an empty type to give "".
        Seed.row("tctb_taxcalendar_rule", "number", "R1", "sbjzrnssdlx", "endday", "jkjzrnssdlx", "afterendday", "jkjzry", 1, "jkjzrt", 15);
        Seed.row("tctb_taxcalendar_rule", "number", "R2", "sbjzrnssdlx", "beforeendday", "sbjzry", 0, "sbjzrt", 5, "jkjzrnssdlx", "");
        ListView list = ListView.open("tctb_taxcalendar_rule", Collections.emptyMap());

        assertEquals("所属期最后一天", list.getShownRows().get(0).get("sbjzr"));
        assertEquals("所属期结束后1月15天", list.getShownRows().get(0).get("jkjzr"));
        assertEquals("所属期结束前5天", list.getShownRows().get(1).get("sbjzr"));
        assertEquals("", list.getShownRows().get(1).get("jkjzr"));
        // The rule list hides new, edit and delete buttons, and rows keep seed order, R1 first.
        assertFalse(list.isVisible("btnnew") || list.isVisible("btnedit") || list.isVisible("btndel"));
        assertEquals("R1", list.getShownRows().get(0).get("number"));
    }

    @Test
    void newRuleNeedsATaxSystemNodeAndOpensModal() {
        Seed.row("bastax_taxationsys", "id", 1L, "name", "中国");
        ListView list = ListView.open("tctb_taxcalendar_rule", Collections.emptyMap());
        String tip = "tip: 请选择具体税收制度，根节点不支持新增规则。";

        // Both the initial state and tree node "0" refuse new with the same tip, and no child form
        // is opened.
        assertFalse(list.invokeOperation("new").isSuccess());
        assertEquals(Collections.singletonList(tip), list.getMessages());
        list.clickTreeNode("0");
        assertFalse(list.invokeOperation("new").isSuccess());
        assertEquals(2, list.getMessages().size());
        assertTrue(list.getChildren().isEmpty());

        // Node "1" matches taxation system id 1 seeded above; there, new succeeds and opens a rule
        // form as a modal.
        list.clickTreeNode("1");
        assertTrue(list.invokeOperation("new").isSuccess());
        assertEquals(ShowType.Modal, list.lastChild().getFormShowParameter().getOpenStyle().getShowType());
        assertEquals("tctb_taxcalendar_rule", list.lastChild().getFormShowParameter().getFormId());
    }

    @Test
    void calendarEditFormOpens() {
        FormView form = FormView.open("tctb_taxcalendar_list");

        assertTrue(form.getMessages().isEmpty());
        assertEquals("tctb_taxcalendar_list", form.getModel().getDataEntity().getEntityName());
    }
}
