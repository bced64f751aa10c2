/*
 * Checks the upgrade step run after an SQL script on the taxc database: in
 * t_tctb_datasource_pkrules, rules holding OLD for data sources of group GROUP are switched to
 * NEW, each such data source gains one MARKER rule, and a second run adds nothing. Each test
 * empties the in-memory database, creates the tables it needs, calls afterExecuteSqlWithResult and
 * inspects the rules through count. The other two tests expect a broken query or a failing insert
 * to give an unsuccessful result.
 */
package kd.taxc.tctb.upgradeservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

class TcvatIncomeRuleDataSourceUpgradeServiceTest {
    /**
     * DB opens one in-memory H2 database per lower-cased route key with DB_CLOSE_DELAY=-1, so its
     * tables outlive each test.
     */
    private static final DBRoute TAXC = DBRoute.of("taxc");
    /**
     * Read from the assertions: OLD is the value the step replaces, NEW its replacement, MARKER
     * the value of the rows it adds and GROUP the group it is limited to.
     */
    private static final long OLD = 1043426415279747072L;
    private static final long NEW = 1916782639197675520L;
    private static final long MARKER = 1916782912498648064L;
    private static final long GROUP = 978216567512983552L;

    @BeforeEach
    void dropTables() {
        // DROP ALL OBJECTS is the H2 command that removes every table and view; without it, tables
        // left by the previous test would make the create statements fail.
        DB.execute(TAXC, "drop all objects");
    }

    private static long count(String where, Object... params) throws SQLException {
        // The where text is appended as written and params are bound to its ? marks in order, from
        // index 1; count(*) always yields one row, so the single next() is enough.
        try (PreparedStatement ps = DB.getConnection(TAXC).prepareStatement("select count(*) from t_tctb_datasource_pkrules where " + where)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getLong(1);
            }
        }
    }

    @Test
    void repointsMatchingRulesAndAddsTheMarkerOnce() throws SQLException {
        DB.execute(TAXC, "create table t_tctb_datasource (fid bigint, fgroupid bigint)");
        DB.execute(TAXC, "create table t_tctb_datasource_pkrules (fpkid bigint, fid bigint, fbasedataid bigint)");
        // Data sources 1, 2 and 1163062995127970816 are in GROUP and 3 is in group 5; rules 10 to
        // 13 hold OLD and rule 14 holds 7.
        DB.executeBatch(TAXC, "insert into t_tctb_datasource values (?, ?)", Arrays.asList(
                new Object[]{1L, GROUP}, new Object[]{2L, GROUP}, new Object[]{3L, 5L}, new Object[]{1163062995127970816L, GROUP}));
        DB.executeBatch(TAXC, "insert into t_tctb_datasource_pkrules values (?, ?, ?)", Arrays.asList(
                new Object[]{10L, 1L, OLD}, new Object[]{11L, 2L, OLD}, new Object[]{12L, 3L, OLD},
                new Object[]{13L, 1163062995127970816L, OLD}, new Object[]{14L, 1L, 7L}));
        TcvatIncomeRuleDataSourceUpgradeService service = new TcvatIncomeRuleDataSourceUpgradeService();

        assertTrue(service.afterExecuteSqlWithResult("1.0", "1", "taxc", "x.sql").isSuccess());
        // Rules 10 and 11, on data sources 1 and 2, now hold NEW.
        assertEquals(2, count("fbasedataid = ? and fpkid in (10, 11)", NEW));
        // One MARKER row each was added for data sources 1 and 2.
        assertEquals(2, count("fbasedataid = ? and fid in (1, 2)", MARKER));
        // Rule 12 (other group), rule 13 (data source 1163062995127970816, though in GROUP) and
        // rule 14 (not OLD) keep their values.
        assertEquals(3, count("fpkid in (12, 13, 14) and fbasedataid <> ?", NEW));
        // Five seeded rules plus two markers gives 7, so nothing was deleted.
        assertEquals(7, count("1 = 1"));

        // Running again keeps the total at 7 and the markers at 2, so a repeat run adds no
        // duplicates.
        assertTrue(service.afterExecuteSqlWithResult("1.0", "1", "taxc", "x.sql").isSuccess());
        assertEquals(7, count("1 = 1"));
        assertEquals(2, count("fbasedataid = ?", MARKER));
    }

    @Test
    void aFailingQueryReportsFailure() {
        DB.execute(TAXC, "create table t_tctb_datasource_pkrules (fpkid bigint, fid bigint, fbasedataid bigint)");
        // CREATE FORCE VIEW makes H2 create the view even though nocolumn does not exist, so
        // t_tctb_datasource is present but any select from it fails; the step must report that as
        // failure rather than throw.
        DB.execute(TAXC, "create force view t_tctb_datasource as select nocolumn from t_tctb_datasource_pkrules");

        assertFalse(new TcvatIncomeRuleDataSourceUpgradeService().afterExecuteSqlWithResult("1.0", "1", "taxc", "x.sql").isSuccess());
    }

    @Test
    void aFailingInsertLeavesTheRulesUnchangedAndReportsFailure() throws SQLException {
        DB.execute(TAXC, "create table t_tctb_datasource (fid bigint, fgroupid bigint)");
        // fpkid is int here, bigint in the first test; the test expects this narrower column to
        // make the run fail.
        DB.execute(TAXC, "create table t_tctb_datasource_pkrules (fpkid int, fid bigint, fbasedataid bigint)");
        DB.executeBatch(TAXC, "insert into t_tctb_datasource values (?, ?)", Collections.singletonList(new Object[]{1L, GROUP}));
        // fpkid 10 is passed as an Integer to match the int column.
        DB.executeBatch(TAXC, "insert into t_tctb_datasource_pkrules values (?, ?, ?)", Collections.singletonList(new Object[]{10, 1L, OLD}));

        assertFalse(new TcvatIncomeRuleDataSourceUpgradeService().afterExecuteSqlWithResult("1.0", "1", "taxc", "x.sql").isSuccess());
        // Rule 10 still holds OLD, so no repointing survives the failed run.
        assertEquals(1, count("fpkid = 10 and fbasedataid = ?", OLD));
    }
}
