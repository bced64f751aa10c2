/*
 * After the upgrade SQL runs, moves matching datasource rule rows from one base data id to another
 * and adds one companion rule row for each of them that carries a third id.
 * afterExecuteSqlWithResult calls updateDataSource only when both tables exist, and turns any
 * throwable from it into a failed UpgradeResult that carries the error text as its log.
 * updateDataSource returns early if any row already carries the inserted id, so a rerun after a
 * committed upgrade changes nothing. The updates and inserts are built from one query and written
 * in a single transaction.
 */
package kd.taxc.tctb.upgradeservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.ExceptionUtils;
import kd.taxc.common.util.DBUtils;

/**
 * description: 取数规则Upgrade
 *
 */
public class TcvatIncomeRuleDataSourceUpgradeService implements IUpgradeService {

    private static final Log LOGGER = LogFactory.getLog(TcvatIncomeRuleDataSourceUpgradeService.class);

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // Stays true when a table is missing or nothing matches, so those cases report success
        // with an empty log.
        boolean success = true;
        String log = "";
        try {
            // 判断表是否存在再进行更新
            if(DB.exitsTable(DBRoute.of("taxc"), "t_tctb_datasource_pkrules") && DB.exitsTable(DBRoute.of("taxc"), "t_tctb_datasource")) {
                updateDataSource();
            }
        } catch (Throwable t) {
            success = false;
            // String.valueOf gives the throwable's class name and message as the upgrade log.
            log = String.valueOf(t);
            LOGGER.error("DATA UPGRADE FAILURE!!!!", t);
        }

        result.setLog(log);
        result.setSuccess(success);
        result.setEl("");
        return result;
    }

    /**
     * 数据源取数规则更新
     */
    private void updateDataSource() {
        // 已存在目标规则的，就不升级了
        String existsQuery = "select fpkid from t_tctb_datasource_pkrules where fbasedataid = 1916782912498648064;";
        try(DataSet existDataSet = DB.queryDataSet("TcvatIncomeRuleDataSourceUpgradeService", DBRoute.of("taxc"), existsQuery)) {
            if (!existDataSet.isEmpty()) {
                return;
            }
        } catch (Exception e) {
            LOGGER.error(ExceptionUtils.getExceptionStackTraceMessage(e));
            // Rethrown so that afterExecuteSqlWithResult marks the upgrade as failed.
            throw e;
        }
        // Selects the rules of datasources in one group, skipping four listed datasources, that
        // still point at the old base data id.
        String queryUpdateData = "select fpkid, fid, fbasedataid from t_tctb_datasource_pkrules where fid in (select fid from t_tctb_datasource where fid not in (1163062995127970816,1835580761286481920,1543335746595744768,1916656681010699264) and fgroupid = 978216567512983552) and fbasedataid = 1043426415279747072;";
        try(DataSet datasourcePkrulesDataSet = DB.queryDataSet("TcvatIncomeRuleDataSourceUpgradeService", DBRoute.of("taxc"), queryUpdateData)) {
            if (datasourcePkrulesDataSet.isEmpty()) {
                return;
            }
            // Counted on a copy so the loop below still reads every row; the count equals the row
            // count, which keeps the pkidArray indices in range.
            int dataCount = datasourcePkrulesDataSet.copy().count("FPKID", false);
            // 生成dataCount个id
            long[] pkidArray = DB.genLongIds("t_tctb_datasource_pkrules", dataCount);

            List<Object[]> insertParam = new ArrayList<>(dataCount);
            List<Object[]> updateParam = new ArrayList<>(dataCount);
            int i = 0;
            while (datasourcePkrulesDataSet.hasNext()) {
                Row row = datasourcePkrulesDataSet.next();
                updateParam.add(new Object[]{1916782639197675520L, row.getLong("FPKID")});
                // Each row yields one update of its own fpkid and one insert with a fresh id under
                // the same fid; for example, two matching rows give two updates and two inserts,
                // using pkidArray[0] and pkidArray[1].
                insertParam.add(new Object[]{pkidArray[i++], row.getLong("FID"), 1916782912498648064L});
            }
            // update
            String updateSql = "update t_tctb_datasource_pkrules set fbasedataid = ? where fpkid = ?;";
            // Updates and inserts run in one transaction, so a failed insert also undoes the
            // updates and a rerun finds those rows again.
            try (TXHandle tx = TX.requiresNew()) {
                try {
                    DBUtils.executeBatch(updateSql, updateParam);
                    // insert
                    String insertSql = "insert into t_tctb_datasource_pkrules (fpkid, fid, fbasedataid) values (?,?,?);";
                    DBUtils.executeBatch(insertSql, insertParam);
                } catch (Exception e) {
                    // After the rollback is marked, the exception is rethrown, so the outer catch
                    // logs it and afterExecuteSqlWithResult reports failure.
                    tx.markRollback();
                    throw e;
                }
            }
        } catch (Exception e) {
            LOGGER.error(ExceptionUtils.getExceptionStackTraceMessage(e));
            throw e;
        }
    }
}
