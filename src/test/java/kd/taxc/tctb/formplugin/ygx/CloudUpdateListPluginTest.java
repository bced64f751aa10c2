/*
 * Runs the ygx operation of the tctb_cloud_update list against a local ContentServer that is given
 * a per-test temporary folder, then checks the messages, the database effects and the run records
 * it leaves. start builds the server and sets the three system properties before each test body,
 * and stop shuts the server and clears them, so no test sees another's folder or settings. Each
 * test writes packages with zip, triggers the operation through ygx and reads the recorded runs
 * through runs.
 */
package kd.taxc.tctb.formplugin.ygx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.tctb.Seed;
import stub.contentserver.ContentServer;

class CloudUpdateListPluginTest {
    @TempDir
    File folder;
    private ContentServer server;

    @BeforeEach
    void start() throws IOException {
        Seed.clear();
        // The server is built with the same public key string that is set as a property just
        // below; the second test breaks only this match, by changing the property.
        server = new ContentServer(folder, "pk-123");
        System.setProperty("kd.thirdapp.targeturl", server.getUrl());
        System.setProperty("kd.thirdapp.publickey", "pk-123");
        System.setProperty("kd.cloudupdate.key", "0123456789abcdef");
    }

    @AfterEach
    void stop() {
        // System properties are global to the JVM, so they are cleared here to keep them from
        // reaching other test classes.
        server.stop();
        System.clearProperty("kd.thirdapp.targeturl");
        System.clearProperty("kd.thirdapp.publickey");
        System.clearProperty("kd.cloudupdate.key");
    }

    private void zip(String name, String entry, String text) throws IOException {
        // Writes one archive with a single UTF-8 entry; closing the stream at the end of the try
        // block writes the zip's central directory, so the file is complete before ygx runs.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, name)))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
    }

    private static List<DynamicObject> runs() {
        // The tests read this list by position, taking index 0 as the first recorded run and index
        // 1 as the second.
        return BusinessDataServiceHelper.find("tctb_cloud_update", null, "billno");
    }

    private static ListView ygx() {
        // Every call opens a new list view, so the messages checked afterwards belong to that one
        // operation only.
        ListView list = ListView.open("tctb_cloud_update", Collections.emptyMap());
        list.invokeOperation("ygx");
        return list;
    }

    @Test
    void appliesThePackagesSqlAndLongTextAndRecordsTheRun() throws IOException {
        // Each statement sits on its own line with no semicolon; the script leaves t_cloud_demo
        // with row 1 holding 'old' and row 2 holding 'keep'.
        zip("p1.zip", "a.sql", "drop table if exists t_cloud_demo\ncreate table t_cloud_demo (fid bigint, fdata varchar(100))\n"
                + "insert into t_cloud_demo values (1, 'old')\ninsert into t_cloud_demo values (2, 'keep')\n");
        // The longtextdata element names the taxc database, table t_cloud_demo, column fdata and
        // the row with FID 1, and carries the text expected to replace 'old' there.
        zip("p2.zip", "b.xml", "<r><longtextdata dbkey=\"taxc\" tablename=\"t_cloud_demo\" colname=\"fdata\"><pkcols>"
                + "<pkcol name=\"FID\" type=\"11\" value=\"1\"/></pkcols><data>新文本</data></longtextdata></r>\n");

        ListView list = ygx();

        assertEquals(Collections.singletonList("success: 操作成功。"), list.getMessages());
        // Both rows match only if row 1 now holds the new text and row 2 was left alone;
        // DataSet.count without distinct counts each matching row once, giving 2.
        try (DataSet ds = DB.queryDataSet("test", DBRoute.of("taxc"), "select fid from t_cloud_demo where fdata in ('新文本', 'keep')")) {
            assertEquals(2, ds.count("fid", false));
        }
        DynamicObject run = runs().get(0);
        // Eight digits sit between the prefix and a four-digit sequence, the first run taking
        // 0001.
        assertTrue(run.getString("billno").matches("YGX-\\d{8}-0001"));
        // Joining operatype and operaresult checks both in one assertion: 0 and 1 here, while the
        // failing run in the other test records operaresult 0.
        assertEquals("0/1", run.getString("operatype") + "/" + run.getString("operaresult"));
        assertEquals(1, list.getRows().size());
        // A second run over the same folder must get the next sequence number, 0002; its messages
        // are not checked.
        ygx();
        assertTrue(runs().get(1).getString("billno").endsWith("-0002"));
    }

    @Test
    void emptyFolderBadFileBadSignatureAndStoppedServer() throws IOException {
        // With an empty folder the operation only tips that there is nothing to update, and no run
        // is recorded.
        assertEquals(Collections.singletonList("tip: 暂无可以“更新”的数据。"), ygx().getMessages());
        assertTrue(runs().isEmpty());

        // With the property differing from the key the server was built with, a package in the
        // folder still yields the same tip, as if the folder were empty.
        System.setProperty("kd.thirdapp.publickey", "wrong");
        zip("p1.zip", "c.txt", "hello");
        assertEquals(Collections.singletonList("tip: 暂无可以“更新”的数据。"), ygx().getMessages());

        // Restoring the key makes the same c.txt package visible; it is reported as a format error
        // and recorded as a run with operaresult 0.
        System.setProperty("kd.thirdapp.publickey", "pk-123");
        assertEquals(Collections.singletonList("error: “云更新”文件格式错误，请联系管理员。"), ygx().getMessages());
        assertEquals("0", runs().get(0).getString("operaresult"));

        // Once the server is down, exactly one error message comes back; only its prefix is
        // compared.
        server.stop();
        List<String> messages = ygx().getMessages();
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).startsWith("error: Connection refused"));
    }
}
