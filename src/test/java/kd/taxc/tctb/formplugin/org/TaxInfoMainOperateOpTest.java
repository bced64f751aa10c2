/*
 * Drives the tax-main bill's submit, audit and delete operations against seeded rows, and checks
 * both the stored bill and what those operations write to the tax org and the org. Each test seeds
 * the fixtures again, then builds bills with newMain. newMain fills the header and one enabled VAT
 * category row, and stored reads a bill back by org. The tests show that a refused submit stores
 * nothing, while a passing submit saves the bill and copies the taxpayer detail into the tax org.
 * Audit adds a version row and sets the org's taxpayer type, and TaxPayerTypeUtil is called
 * directly to show how that type depends on the version and its effective date.
 */
package kd.taxc.tctb.formplugin.org;

import static kd.taxc.tctb.Seed.date;
import static kd.taxc.tctb.Seed.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tctb.Seed;
import kd.taxc.tctb.formplugin.util.TaxPayerTypeUtil;

class TaxInfoMainOperateOpTest {
    /**
     * Country and currency rows made in seed; newMain puts them on every bill it builds.
     */
    private DynamicObject cn;
    private DynamicObject cny;

    @BeforeEach
    void seed() {
        Seed.clear();
        cn = row("bd_country", "number", "CN");
        cny = row("bd_currency", "number", "CNY");
        row("bastax_taxationsys", "id", 1L, "name", "中国");
        // Org 201 starts with taxpayer type "2" and 202 with "1"; the audit and TaxPayerTypeUtil
        // tests expect 201 to move to "1".
        row("bos_org", "id", 201L, "name", "甲公司", "taxpayertype", "2");
        row("bos_org", "id", 202L, "name", "乙公司", "taxpayertype", "1");
        // Tax org 201 starts with an empty taxpayer detail and no entries, so a value there after
        // submit can only come from the sync. Tax org 202 starts filled, so the delete test can
        // see it reset to "".
        row("bastax_taxorg", "id", 201L, "taxpayerdetail", "");
        row("bastax_taxorg", "id", 202L, "taxpayerdetail", "ybnsr", "entryentity", chinaEntry());
    }

    private static DynamicObjectCollection chinaEntry() {
        DynamicObject entry = new DynamicObject("entryentity");
        entry.set("entry_taxationsys", BusinessDataServiceHelper.loadSingle(1L, "bastax_taxationsys"));
        entry.set("entry_taxpayerdetail", "ybnsr");
        DynamicObjectCollection entries = new DynamicObjectCollection();
        entries.add(entry);
        return entries;
    }

    /**
     * Opens a new, unsaved bill for the given org. Place and jurisdiction are parameters so that
     * tests can either collide with, or stay clear of, the scope checks against an audited bill.
     */
    private FormView newMain(long org, String place, String jurisdiction) {
        FormView form = FormView.open("tctb_tax_main");
        IDataModel model = form.getModel();
        // Alternating field name and value; the array length must stay even or the loop below
        // reads past the end.
        Object[] values = {"orgid", org, "taxationsys", 1L, "country", cn, "registeraddress", "深圳市南山区1号", "registerplace", place,
                "taxjurisdiction", jurisdiction, "registeredcurrency", cny, "financetaxperiod", "month"};
        for (int i = 0; i < values.length; i += 2) {
            model.setValue((String) values[i], values[i + 1]);
        }
        // Creates exactly one category row at index 0. It is enabled VAT ("zzs") with type ybnsr,
        // which is what the VAT-related submit checks apply to.
        model.batchCreateNewEntryRow("categoryentryentity", 1);
        model.setValue("taxtype", "zzs", 0);
        model.setValue("taxpayertype", "ybnsr", 0);
        model.setValue("enable", "1", 0);
        return form;
    }

    /**
     * Returns null when no bill exists for the org; tests use this to show a refused submit or a
     * completed delete.
     */
    private static DynamicObject stored(long org) {
        return BusinessDataServiceHelper.loadSingle("tctb_tax_main", "id", new QFilter[]{new QFilter("orgid", "=", org)});
    }

    @Test
    void submitValidatesSavesAndSyncsTheTaxOrg() {
        FormView bad = newMain(201L, "P1", "J1");
        // With financetaxperiod cleared, submit fails with exactly one error message and no bill
        // is stored.
        bad.getModel().setValue("financetaxperiod", null);
        assertFalse(bad.invokeOperation("submit").isSuccess());
        assertEquals(Collections.singletonList("error: 启用增值税时，“增值税发票开具”必填。"), bad.getMessages());
        assertNull(stored(201L));

        assertTrue(newMain(201L, "P1", "J1").invokeOperation("submit").isSuccess());
        DynamicObject main = stored(201L);
        // A passing submit leaves billstatus "B" and residenttype "1", and copies the org's name
        // into the bill.
        assertEquals(Arrays.asList("B", "1", "甲公司"), Arrays.asList(main.getString("billstatus"), main.getString("residenttype"), main.getString("name")));
        DynamicObject taxOrg = BusinessDataServiceHelper.loadSingle(201L, "bastax_taxorg");
        // The sync writes ybnsr into both the tax org header and its first entry row, which did
        // not exist before submit.
        assertEquals("ybnsr", taxOrg.getString("taxpayerdetail"));
        assertEquals("ybnsr", taxOrg.getDynamicObjectCollection("entryentity").get(0).getString("entry_taxpayerdetail"));
    }

    @Test
    void submittingTwoMainsInTheListSyncsEachTaxOrg() {
        FormView second = newMain(202L, "P2", "J2");
        second.getModel().setValue("taxpayertype", "xgmnsr", 0);
        // Both bills are saved directly, without submit, so only the list submit can sync them.
        // The second is set to xgmnsr so that each tax org is checked against its own bill.
        SaveServiceHelper.save(new DynamicObject[]{newMain(201L, "P1", "J1").getModel().getDataEntity(), second.getModel().getDataEntity()});
        ListView list = ListView.open("tctb_tax_main", new HashMap<>());
        list.select(list.getRows().stream().map(r -> r.get("id")).toArray());
        assertTrue(list.invokeOperation("submit").isSuccess());
        assertEquals("ybnsr", BusinessDataServiceHelper.loadSingle(201L, "bastax_taxorg").getString("taxpayerdetail"));
        assertEquals("xgmnsr", BusinessDataServiceHelper.loadSingle(202L, "bastax_taxorg").getString("taxpayerdetail"));
    }

    @Test
    void auditSavesAVersionAndTheOrgsTaxpayerType() {
        FormView form = newMain(201L, "P1", "J1");
        form.invokeOperation("submit");
        // Audit is run after submit; the test does not check submit's result here.
        assertTrue(form.invokeOperation("audit").isSuccess());

        assertEquals("C", stored(201L).getString("billstatus"));
        DynamicObject version = BusinessDataServiceHelper.loadSingle("tctb_tax_ver_normal", "id", new QFilter[]{new QFilter("org", "=", 201L)});
        assertEquals(1L, version.getLong("ver"));
        assertEquals("ybnsr", version.getDynamicObjectCollection("entryentity").get(0).getString("modifycontexafter"));
        // Org 201's taxpayer type moves from the seeded "2" to "1" after audit of a ybnsr bill;
        // the version row is numbered 1 and records ybnsr as the value after the change.
        assertEquals("1", BusinessDataServiceHelper.loadSingle(201L, "bos_org").getString("taxpayertype"));

        // Same org and jurisdiction J1 but a new place and name; with the first bill already
        // audited, submit is refused because the same scope already has effective data.
        FormView second = newMain(201L, "P2", "J1");
        second.getModel().setValue("name", "甲公司二部");
        assertFalse(second.invokeOperation("submit").isSuccess());
        assertEquals(Collections.singletonList("error: 同一征管范围已存在已生效数据。"), second.getMessages());
    }

    @Test
    void twoMainsOfOneOrgAuditTogetherInTheList() {
        newMain(201L, "P1", "J1").invokeOperation("submit");
        FormView second = newMain(201L, "P2", "J1");
        second.getModel().setValue("name", "二部");
        second.invokeOperation("submit");
        ListView list = ListView.open("tctb_tax_main", new HashMap<>());
        list.select(list.getRows().stream().map(r -> r.get("id")).toArray());
        assertTrue(list.invokeOperation("audit").isSuccess());
        assertEquals(2, BusinessDataServiceHelper.load("tctb_tax_main", "id", new QFilter[]{new QFilter("billstatus", "=", "C")}).length);
        assertEquals("1", BusinessDataServiceHelper.loadSingle(201L, "bos_org").getString("taxpayertype"));
    }

    @Test
    void eachSubmitCheckRefusesItsCase() {
        FormView first = newMain(201L, "P1", "J1");
        first.invokeOperation("submit");
        first.invokeOperation("audit");
        // Each case is a field, the value that breaks one check, and the expected first message.
        // The base form (org 201, P2, J1, name 二部) is changed in that one field only.
        Object[][] cases = {{"name", "甲公司", "税务组织、组织名称与国家的组合已存在。"}, {"registeraddress", "", "启用增值税的企业，注册地址不能为空且须为详细地址。"},
                {"registerplace", "P1", "同一行政区域已设置主管税务所。"}, {"taxjurisdiction", "J2", "注册地址为中国的已生效数据已存在。"}};
        for (Object[] c : cases) {
            FormView form = newMain(201L, "P2", "J1");
            form.getModel().setValue("name", "二部");
            form.getModel().setValue((String) c[0], c[1]);
            form.invokeOperation("submit");
            assertEquals("error: " + c[2], form.getMessages().get(0));
        }
        // Org 202 at place P1 with no currency: only the currency error is returned.
        FormView noCurrency = newMain(202L, "P1", "J1");
        noCurrency.getModel().setValue("registeredcurrency", null);
        noCurrency.invokeOperation("submit");
        assertEquals(Collections.singletonList("error: 注册地址国家为中国时，登记币种必填。"), noCurrency.getMessages());
    }

    @Test
    void taxpayerTypeFollowsTheVersionAndItsEffectiveDate() {
        // Id 9 is set by hand because the dates map passed to uodateNsrType is keyed by the bill
        // id.
        DynamicObject main = newMain(201L, "P1", "J1").getModel().getDataEntity();
        main.set("id", 9L);
        Map<Long, String> dates = new HashMap<>();
        TaxPayerTypeUtil.uodateNsrType(Collections.singletonList(main), dates);
        // With an empty dates map and no version row, ybnsr on the category row leads to org type
        // "1".
        assertEquals("1", BusinessDataServiceHelper.loadSingle(201L, "bos_org").getString("taxpayertype"));

        main.getDynamicObjectCollection("categoryentryentity").get(0).set("taxpayertype", "xgmnsr");
        DynamicObject change = new DynamicObject("entryentity");
        change.set("modifycontexttitleysjbs", "taxenddate");
        DynamicObjectCollection changes = new DynamicObjectCollection();
        changes.add(change);
        // The version row for org 201 and VAT marks a taxenddate change. From here the outcome
        // depends on the date given for bill 9.
        row("tctb_tax_ver_normal", "org", BusinessDataServiceHelper.loadSingle(201L, "bos_org"), "taxtype", "zzs", "ver", 1L, "entryentity", changes);
        // A future date (2999) leaves the type at "1" even though the row now says xgmnsr; the
        // past date below (2020) changes it to "2".
        dates.put(9L, "2999-01-01");
        TaxPayerTypeUtil.uodateNsrType(Collections.singletonList(main), dates);
        assertEquals("1", BusinessDataServiceHelper.loadSingle(201L, "bos_org").getString("taxpayertype"));
        dates.put(9L, "2020-01-01");
        TaxPayerTypeUtil.uodateNsrType(Collections.singletonList(main), dates);
        assertEquals("2", BusinessDataServiceHelper.loadSingle(201L, "bos_org").getString("taxpayertype"));
    }

    /**
     * Opens the persisted bill by primary key, so delete runs on a saved bill rather than on a new
     * form.
     */
    private static FormView openStored(long org) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tctb_tax_main");
        parameter.setPkId(stored(org).getLong("id"));
        return FormView.open(parameter, null);
    }

    @Test
    void deleteIsRefusedWhileTheOrgIsReferencedAndClearsTheTaxOrgAfter() {
        newMain(201L, "P1", "J1").invokeOperation("submit");
        newMain(202L, "P1", "J1").invokeOperation("submit");
        // A provision bill that references org 201 is what blocks deleting 201's tax main; 202 has
        // no such reference.
        row("itp_proviston_taxes", "taxorg", BusinessDataServiceHelper.loadSingle(201L, "bos_org"));

        FormView referenced = openStored(201L);
        assertFalse(referenced.invokeOperation("delete").isSuccess());
        assertEquals(Collections.singletonList("error: 该组织已被“税金计提单”引用，不能删除。"), referenced.getMessages());
        assertNotNull(stored(201L));

        assertTrue(openStored(202L).invokeOperation("delete").isSuccess());
        assertNull(stored(202L));
        DynamicObject taxOrg = BusinessDataServiceHelper.loadSingle(202L, "bastax_taxorg");
        // After 202 is deleted, both the tax org header and its first entry hold "" instead of
        // ybnsr.
        assertEquals("", taxOrg.getString("taxpayerdetail"));
        assertEquals("", taxOrg.getDynamicObjectCollection("entryentity").get(0).getString("entry_taxpayerdetail"));
    }
}
