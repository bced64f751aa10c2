/*
 * Tests the license list page, which shows tctb_license_from records under a tree of groups. The
 * seed creates seven 3.0 groups (34–39, 38001, 39001) and one 4.0 group (40). It adds three orgs
 * with tax organizations and structure view "40", one of them (丙) with a blank credit code. Org
 * 104 exists only in bos_org. The seed also adds five licenses. The tests cover tree labels, row
 * order, reloads, the order of apply checks, the list filter by node and quotation mode, and the
 * org event syncs.
 */
package kd.taxc.tctb.formplugin.license;

import static kd.taxc.tctb.Seed.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.tree.TreeNode;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.taxc.tctb.Seed;
import kd.taxc.tctb.formplugin.org.TaxcOrgSaveEventPlugin;
import kd.taxc.tctb.formplugin.org.TaxcOrgSyncEventPlugin;

class LicenseGroupListTest {
    /**
     * Ids of the licenses seeded below, used to select rows in the list.
     */
    private long b101;
    private long a102;
    private long a103;
    private long c101;

    @BeforeEach
    void seed() {
        Seed.clear();
        // Groups 38001 and 39001 also use version 3.0, so they take part in the syncs and counts
        // even though they are not top-level tree nodes.
        for (Object[] g : new Object[][]{{34L, "个税"}, {35L, "印花税"}, {37L, "附加税"}, {38L, "增值税"}, {39L, "特性"}, {38001L, "应用"}, {39001L, "特性一"}}) {
            row("tctb_license_group", "id", g[0], "name", g[1], "ver", "3.0");
        }
        row("tctb_license_group", "id", 40L, "name", "新版", "ver", "4.0");
        org(101L, "01", "甲", "X1");
        org(102L, "02", "乙", "X2");
        // A single space counts as blank, so 丙 fails the credit code check.
        org(103L, "03", "丙", " ");
        // Org 104 has no tax organization and no structure row, so it is never shown and never
        // gets new licenses.
        DynamicObject gone = row("bos_org", "id", 104L, "number", "04", "name", "丁");
        b101 = license(101L, 38L, "B");
        a102 = license(102L, 38L, "A");
        a103 = license(103L, 38L, "A");
        c101 = license(101L, 34L, "C");
        // A B license whose org is not a tax organization.
        row("tctb_license_from", "orgid", gone, "group", BusinessDataServiceHelper.loadSingle(38L, "tctb_license_group"), "ver", "3.0", "licensestatus", "B");
    }

    @AfterEach
    void offQuotationMode() {
        // Resets the parameter after each test so quotation mode cannot leak into the next one.
        SystemParamServiceHelper.setParameter("quotationmode", false);
    }

    private static void org(long id, String number, String name, String code) {
        row("bos_org", "id", id, "number", number, "name", name);
        row("bastax_taxorg", "id", id, "unifiedsocialcode", code);
        // Puts the org in structure view "40". Only orgs of that view appear in the list.
        row("bos_org_structure", "view", "40", "org", BusinessDataServiceHelper.loadSingle(id, "bos_org"));
    }

    private static long license(long org, long group, String status) {
        return row("tctb_license_from", "orgid", BusinessDataServiceHelper.loadSingle(org, "bos_org"), "ver", "3.0", "licensestatus", status,
                "group", BusinessDataServiceHelper.loadSingle(group, "tctb_license_group")).getLong("id");
    }

    private static List<Object> orgNames(ListView list) {
        return list.getShownRows().stream().map(r -> r.get("orgid")).collect(Collectors.toList());
    }

    private static ListView open() {
        return ListView.open("tctb_license_from", Collections.emptyMap());
    }

    @Test
    void treeShowsGroupsWithCountsAndFocusesNode38() {
        ListView list = open();
        TreeNode root = list.getTreeListView().getTreeModel().getRoot();

        List<String> labels = root.getChildren().stream().map(n -> n.getId() + ":" + n.getText()).collect(Collectors.toList());
        // Only 34–39 are top-level nodes. 38 shows 1 assigned and 0 purchased, the same figures as
        // the quantity message below, and 39 shows no count.
        assertEquals(Arrays.asList("34:个税(0/0)", "35:印花税(0/0)", "37:附加税(0/0)", "38:增值税(1/0)", "39:特性"), labels);
        assertNull(root.getTreeNode("38").getChildren());
        assertEquals("38", list.getTreeView().getFocusedNode().getId());
        // Creating, editing, deleting and searching are all hidden on this list.
        assertFalse(list.isVisible("btnnew") || list.isVisible("btnedit") || list.isVisible("btndel") || list.isVisible("searchap"));
    }

    @Test
    void listShowsTheNodesRowsOfViewOrgsByOrgNumber() {
        ListView list = open();
        // Rows are ordered by org number 01, 02, 03, and org 104 is absent.
        assertEquals(Arrays.asList("甲", "乙", "丙"), orgNames(list));

        list.clickTreeNode("0");
        // 21 is three view orgs times seven 3.0 groups, so every org has a record in every group.
        assertEquals(21, list.getRows().size());
        list.clickTreeNode("34");
        // In group 34, org 101 keeps its seeded C, and the other two orgs show A.
        assertEquals(Arrays.asList("C", "A", "A"), list.getShownRows().stream().map(r -> r.get("licensestatus")).collect(Collectors.toList()));
    }

    @Test
    void refreshItemAndClosingViewApplyReloadTheCurrentNode() {
        ListView list = open();
        // Org 100 is created after the list opened. The refresh item shows it first because its
        // number "00" sorts first.
        org(100L, "00", "零", "X0");
        list.itemClick("baritemap1");
        assertEquals(Arrays.asList("零", "甲", "乙", "丙"), orgNames(list));

        // Opening the apply list and then closing it reloads the focused node, which is why org
        // 99, number "0", appears.
        list.invokeOperation("viewapply");
        assertEquals("tctb_license_apply", ((ListShowParameter) list.lastChild().getFormShowParameter()).getBillFormId());
        org(99L, "0", "新", "X9");
        list.lastChild().close();
        assertEquals("新", orgNames(list).get(0));
        assertEquals("38", list.getTreeView().getFocusedNode().getId());
    }

    @Test
    void applyChecksRunInOrder() {
        // The bill status B is not C, so this bill makes checkOnTheWay refuse any selection that
        // includes b101.
        DynamicObject apply = row("tctb_license_apply", "billstatus", "B", "entryentity", new DynamicObjectCollection());
        apply.getDynamicObjectCollection("entryentity").add(row("tctb_license_apply_entry", "licenseid", b101));
        // Registers the bill with its entry under its own id in the apply table.
        BusinessDataServiceHelper.table("tctb_license_apply").put(apply.getLong("id"), apply);
        ListView list = open();

        // Node 0 is not a group, which triggers the first message.
        list.clickTreeNode("0");
        list.select(a102);
        list.invokeOperation("addapply");
        list.clickTreeNode("38");
        // Each selection fails at a later check: cancelled status, then credit code, then pending
        // apply, then quantity. This shows the order in which the checks run.
        for (long id : new long[]{c101, a103, b101, a102}) {
            list.select(id);
            list.invokeOperation("addapply");
        }

        assertEquals(Arrays.asList("message: 请选择对应分组，才能授权。",
                "message: 所选择的数据中包含了状态是“已注销”的数据，不能对“已注销”的数据进行操作，请重新选择。",
                "message: 组织“丙”的税务组织未维护统一社会信用代码，不能授权。",
                "message: 所选数据已在审批中的授权申请里，不能重复申请。",
                "message: 许可数量不足：已分配1个，本次申请1个，可分配总额0个。"), list.getMessages());
        // No apply form opens, because every request was refused.
        assertTrue(list.getChildren().isEmpty());
    }

    @Test
    void listFilterFollowsTheNodeAndQuotationMode() {
        ListView list = open();
        LiscenseListModel model = (LiscenseListModel) list.getTreeListView().getTreeModel();
        DynamicObject of38 = new DynamicObject("tctb_license_from");
        of38.set("group", 38L);
        DynamicObject of381 = new DynamicObject("tctb_license_from");
        of381.set("group", 38001L);

        // On node 38001 the filter keeps only group 38001 rows.
        model.setCurrentNodeId("38001");
        assertTrue(model.getListFilter().test(of381) && !model.getListFilter().test(of38));
        // A new model built on the same page cache and plugin proxy still filters by node 38001,
        // so the current node lasts across requests through the page cache.
        LiscenseListModel nextRequest = new LiscenseListModel(list.getPageId(), EntityMetadataCache.getDataEntityType("tctb_license_from"));
        nextRequest.setCache(list.getPageCache());
        nextRequest.setPluginProxy(list.getService(ListViewPluginProxy.class));
        assertFalse(nextRequest.getListFilter().test(of38));
        // In quotation mode, node 38001 also lets group 38 rows through, while node 38 still
        // excludes group 38001.
        SystemParamServiceHelper.setParameter("quotationmode", true);
        assertTrue(model.getListFilter().test(of381) && model.getListFilter().test(of38));
        model.setCurrentNodeId("38");
        assertFalse(model.getListFilter().test(of381));
        // With node 0 in quotation mode, the filter is ver = "4.0".
        model.setCurrentNodeId("0");
        assertEquals("ver", model.getListFilter().getProperty());
        assertEquals("4.0", model.getListFilter().getValue());
    }

    private static List<String> statuses(long org) {
        // Each item is the group id followed by the status, ordered by group.
        return Arrays.stream(BusinessDataServiceHelper.load("tctb_license_from", "id", new QFilter[]{new QFilter("orgid", "=", org)}, "group"))
                .map(l -> l.getString("group.id") + l.getString("licensestatus")).collect(Collectors.toList());
    }

    @Test
    void orgSaveEventSyncsTheLicensesOfItsOrgs() {
        // The payload names orgs 102 and 104.
        Object result = new TaxcOrgSaveEventPlugin().handleEvent(new KDBizEvent(1L, "org_save", "[{\"org\":{\"id\":102}},{\"org\":{\"id\":104}}]"));

        assertEquals("success", result);
        // Org 102 ends with one A license in each of the seven 3.0 groups. Its seeded A in 38
        // remains.
        assertEquals(Arrays.asList("34A", "35A", "37A", "38A", "39A", "38001A", "39001A"), statuses(102L));
        // Org 104 gets no new licenses, and its one group 38 license is now C.
        assertEquals(Collections.singletonList("38C"), statuses(104L));
        // Org 101 was not in the event, so it keeps just its two seeded licenses.
        assertEquals(Arrays.asList("34C", "38B"), statuses(101L));
    }

    @Test
    void orgSyncEventSyncsTheLicensesOfItsIds() {
        // Here the ids arrive as strings in an "ids" array.
        Object result = new TaxcOrgSyncEventPlugin().handleEvent(new KDBizEvent(2L, "org_sync", "[{\"ids\":[\"103\",\"104\"]}]"));

        assertEquals("success", result);
        // Org 103 now has seven licenses, one per 3.0 group.
        assertEquals(7, statuses(103L).size());
        // Opening the list afterwards still leaves 104's C license in place.
        open();
        assertEquals(Collections.singletonList("38C"), statuses(104L));
    }
}
