/*
 * Tests the provision bill list: how page parameters narrow it, the tax org picker, hyperlinks to
 * drafts and vouchers behind permission checks, and the seepapers, audit and delete operations.
 * seed builds two orgs, three bills P1 to P3 in states B, C and A, a draft, a voucher and grants
 * for users 1 to 4. Some tests switch the current user through RequestContext, and backToUser1
 * sets user 1 again after each test.
 */
package kd.taxc.tctb.formplugin.provision;

import static kd.taxc.tctb.Seed.date;
import static kd.taxc.tctb.Seed.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.message.MessageServiceHelper;
import kd.taxc.tctb.Seed;

class TaxprovisionListTest {
    /**
     * Ids of the seeded bills, the draft and the voucher that the hyperlink and operation tests
     * compare against.
     */
    private long p1;
    private long p2;
    private long p3;
    private long draft1;
    private long voucher;

    @BeforeEach
    void seed() {
        Seed.clear();
        DynamicObject org1 = row("bos_org", "id", 301L, "name", "甲");
        DynamicObject org2 = row("bos_org", "id", 302L, "name", "乙");
        DynamicObject vat = row("bastax_taxtype", "number", "001");
        DynamicObject cit = row("bastax_taxtype", "number", "003");
        DynamicObject city = row("itp_provistonitem", "number", "JTSX-0061", "name", "城建");
        row("itp_provistonitem", "number", "JTSX-0062", "name", "教育");
        DynamicObject other = row("itp_provistonitem", "number", "JTSX-0001", "name", "所得税");
        p1 = row("itp_proviston_taxes", "billno", "P1", "billstatus", "B", "taxorg", org1, "taxtype", vat, "provistonitem", city, "creator", 7L,
                "entitynumber", "DG-1", "entitytype", row("bos_entityobject", "number", "tpo_declare_main_tsd"),
                "startdate", date("2025-01-01"), "enddate", date("2025-01-31"), "voucherno", "V-1").getLong("id");
        p2 = row("itp_proviston_taxes", "billno", "P2", "billstatus", "C", "taxorg", org2, "taxtype", cit, "provistonitem", other,
                "entitynumber", "DG-2", "entitytype", row("bos_entityobject", "number", "tcvat_declare_main")).getLong("id");
        // P3 points at DG-9, for which no draft is seeded, and P2 has no voucher number; the
        // hyperlink test expects a "does not exist" error for each.
        p3 = row("itp_proviston_taxes", "billno", "P3", "billstatus", "A", "taxorg", org1, "taxtype", cit, "entitynumber", "DG-9").getLong("id");
        draft1 = row("tpo_declare_main_tsd", "billno", "DG-1", "org", org1, "templatetype", row("bastax_templatetype", "number", "tsd")).getLong("id");
        row("tcvat_declare_main", "billno", "DG-2", "org", org2, "templatetype", "vat");
        voucher = row("gl_voucher", "billno", "V-1").getLong("id");
        // User 1 is granted on org 0, users 2 to 4 on org 301. Users 3 and 4 differ only in the
        // org of their tpo_draft_tsd grant (302 against 0), and the test shows only user 4 may
        // open P1's draft, which belongs to org 301.
        grant(1L, "itp", "itp_proviston_taxes", "47150e89000000ac", 0L);
        grant(1L, "itp", "itp_proviston_taxes", "2LZ9GWKAIUXE", 0L);
        grant(2L, "itp", "itp_proviston_taxes", "47150e89000000ac", 301L);
        grant(3L, "itp", "itp_proviston_taxes", "47150e89000000ac", 301L);
        grant(3L, "itp", "itp_proviston_taxes", "2KBDG21ABT42", 301L);
        grant(3L, "tpo", "tpo_draft_tsd", "47150e89000000ac", 302L);
        grant(4L, "itp", "itp_proviston_taxes", "47150e89000000ac", 301L);
        grant(4L, "itp", "itp_proviston_taxes", "2KBDG21ABT42", 301L);
        grant(4L, "tpo", "tpo_draft_tsd", "47150e89000000ac", 0L);
    }

    @AfterEach
    void backToUser1() {
        // Puts user 1 back as the current user after any test that switched it.
        RequestContext.get().setCurrUserId(1L);
    }

    private static void grant(long user, String app, String entity, String item, long org) {
        row("perm_grant", "user", user, "app", app, "entity", entity, "permitem", item, "org", org);
    }

    /**
     * Turns alternating key and value arguments into the list's parameter map; an odd count fails
     * on the last key.
     */
    private static ListView open(Object... params) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], params[i + 1]);
        }
        return ListView.open("itp_proviston_taxes", map);
    }

    private static List<Object> billnos(ListView list) {
        return list.getShownRows().stream().map(r -> r.get("billno")).collect(Collectors.toList());
    }

    private static CommonFilterColumn column(ListView list, String field) {
        // Throws if the list has no common filter column for the field.
        return (CommonFilterColumn) list.getFilterArgs().getCommonFilterColumns().stream().filter(c -> c.getFieldName().equals(field)).findFirst().get();
    }

    @Test
    void pageParamsNarrowTheList() {
        ListView vat = open("appid", "tcvat");
        // appid tcvat shows only P1, the VAT (001) bill, and its start date is shown as the text
        // range start~end.
        assertEquals(Collections.singletonList("P1"), billnos(vat));
        assertEquals("2025-01-01~2025-01-31", vat.getShownRows().get(0).get("startdate"));
        // Listing tax type numbers 003,019 shows P2 and P3; filterKey audited shows only P2, the
        // bill in status "C".
        assertEquals(Arrays.asList("P2", "P3"), billnos(open("appid", "tcvat", "taxtype.number", "003,019")));
        assertEquals(Collections.singletonList("P2"), billnos(open("filterKey", "audited")));

        // Opened from draft DG-1: only P1 is shown, the org and tax system parameters become
        // filter defaults, and no source flag is cached. An unmatched number (DG-0) gives no rows
        // and source "1".
        ListView draft = open("isFromDraft", "1", "entitynumber", "DG-1", "orgId", "301", "taxsystem", "5");
        assertEquals(Collections.singletonList("P1"), billnos(draft));
        assertEquals("301", column(draft, "taxorg.name").getDefaultValue());
        assertEquals("5", column(draft, "taxsystem.name").getDefaultValue());
        assertNull(draft.getPageCache().get("source"));
        ListView none = open("isFromDraft", "1", "entitynumber", "DG-0");
        assertTrue(none.getRows().isEmpty());
        assertEquals("1", none.getPageCache().get("source"));

        // In qtsf mode only P1 is listed. The item filter offers just the two items numbered
        // JTSX-0061 and JTSX-0062, and without these parameters the filter has no combo items.
        ListView qtsf = open("modle", "qtsf", "enableListProvistonItemcomboByFilter", "true");
        assertEquals(Collections.singletonList("P1"), billnos(qtsf));
        assertEquals(Arrays.asList("城建", "教育"), column(qtsf, "provistonitem.name").getComboItems().stream()
                .map(c -> c.getCaption().toString()).sorted().collect(Collectors.toList()));
        assertNull(column(open(), "provistonitem.name").getComboItems());
    }

    @Test
    void taxOrgPickerIsLimitedToPermittedOrgs() {
        // User 1 gets a single null value from the picker, while user 2 is limited to org 301.
        assertEquals(Collections.singletonList(null), open().openFilterF7("taxorg.id"));
        RequestContext.get().setCurrUserId(2L);
        assertEquals(Collections.singletonList(301L), open().openFilterF7("taxorg.id").get(0).getValue());
    }

    @Test
    void hyperlinksOpenTheDraftOrVoucherAfterPermissionChecks() {
        ListView list = open();
        // P1 opens its tsd draft with the draft id passed as custom parameter. P2 opens
        // tcvat_draft, and P1's voucher opens gl_voucher read-only by primary key.
        list.clickHyperLink("entitynumber", p1);
        FormShowParameter draft = list.lastChild().getFormShowParameter();
        assertEquals(Arrays.asList("tpo_draft_tsd", draft1), Arrays.asList(draft.getFormId(), draft.getCustomParam("id")));
        list.clickHyperLink("entitynumber", p2);
        assertEquals("tcvat_draft", list.lastChild().getFormShowParameter().getFormId());
        list.clickHyperLink("voucherno", p1);
        BillShowParameter bill = (BillShowParameter) list.lastChild().getFormShowParameter();
        assertEquals(Arrays.asList("gl_voucher", voucher, OperationStatus.VIEW), Arrays.asList(bill.getFormId(), bill.getPkId(), bill.getStatus()));
        list.clickHyperLink("entitynumber", p3);
        list.clickHyperLink("voucherno", p2);
        assertEquals(Arrays.asList("error: 您要读取的计提底稿任务数据在系统中不存在，可能已经被删除。", "error: 您要查看的凭证在系统中不存在，可能已经被删除。"),
                list.getMessages());

        // Messages 2 to 4 are user 2's two refusals and user 3's refusal to query the draft. The
        // child count stays at the three opened by user 1.
        RequestContext.get().setCurrUserId(2L);
        list.clickHyperLink("entitynumber", p1);
        list.clickHyperLink("voucherno", p1);
        RequestContext.get().setCurrUserId(3L);
        list.clickHyperLink("entitynumber", p1);
        assertEquals(Arrays.asList("error: 无“税金计提单”的“查看底稿”权限。", "error: 无“税金计提单”的“预览凭证”权限。",
                "error: 无“计提底稿”的“查询”权限。"), list.getMessages().subList(2, 5));
        assertEquals(3, list.getChildren().size());
        RequestContext.get().setCurrUserId(4L);
        list.clickHyperLink("entitynumber", p1);
        assertEquals("tpo_draft_tsd", list.lastChild().getFormShowParameter().getFormId());
    }

    @Test
    void seePapersAuditAndDeleteClose() {
        ListView list = open();
        // Two rows are selected to trigger the single-row rule; after one row is selected,
        // seepapers opens P1's draft.
        list.select(p1, p2);
        list.invokeOperation("seepapers");
        assertEquals(Collections.singletonList("error: 查看底稿只允许选择一条数据。"), list.getMessages());
        list.select(p1);
        list.invokeOperation("seepapers");
        assertEquals("tpo_draft_tsd", list.lastChild().getFormShowParameter().getFormId());

        int sent = MessageServiceHelper.getSentMessages().size();
        // Audit sets P1 to "C" and sends one message, addressed to creator 7, naming bill P1.
        list.invokeOperation("audit");
        assertEquals("C", BusinessDataServiceHelper.loadSingle(p1, "itp_proviston_taxes").getString("billstatus"));
        assertEquals("7: 税金计提单已审核: 税金计提单已审核：P1", MessageServiceHelper.getSentMessages().get(sent));

        // P3 is deleted from its own bill form. Closing that form reports success to the list,
        // clears the isDelSucc cache entry and refreshes the list to P1 and P2.
        list.showBill(p3);
        list.lastChild().invokeOperation("delete");
        list.lastChild().close();
        assertEquals("success: 删除成功。", list.getMessages().get(1));
        assertNull(list.getPageCache().get("isDelSucc"));
        assertEquals(Arrays.asList("P1", "P2"), billnos(list));
    }
}
