/*
 * Runs the "ygx" list operation. It looks up the third-party app credentials, builds a signed
 * request to a remote attachments endpoint, downloads each listed archive and applies the
 * archive's SQL and XML lines to the database. afterDoOperation drives the whole flow:
 * getUrlAndParams signs the query, getAttaFiles turns the JSON reply into AllAttachResp items, and
 * dealSqlData streams each decrypted zip into lineExecuteSql and lineExecuteXml. When a run
 * reaches the save step, it records a tctb_cloud_update bill with the run time, operation type "0"
 * and a result flag of "1" or "0".
 */
package kd.taxc.tctb.formplugin.ygx;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.ShaSignUtils;
import kd.bos.open.res.model.ThirdAppApplyDto;
import kd.bos.open.res.model.ThirdAppApplyInfoDto;
import kd.bos.open.res.plugin.service.impl.ThirdAppApplyClientServiceImpl;
import kd.bos.open.res.service.ThirdAppApplyClientService;
import kd.bos.service.authorize.model.ApiCommonResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.HttpClientUtils;
import kd.bos.util.JSONUtils;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.util.FileEncryptorUtil;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.db.DBUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.common.dto.AllAttachResp;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

/**
 * kd.taxc.tctb.formplugin.ygx.CloudUpdateListPlugin
 * tctb_cloud_update列表插件
 */
public class CloudUpdateListPlugin extends AbstractListPlugin {

    private static Log LOGGER = LogFactory.getLog(CloudUpdateListPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        // Registers this plugin for item clicks on the toolbar with key "toolbarap".
        addItemClickListeners("toolbarap");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        if ("ygx".equals(operateKey)) {
            ThirdAppApplyInfoDto dto = new ThirdAppApplyInfoDto();
            ThirdAppApplyClientService service = new ThirdAppApplyClientServiceImpl();
            ApiCommonResult<ThirdAppApplyDto> result = null;
            try {
                // The lookup is called with an empty DTO. Any exception is rethrown as a
                // KDBizException carrying the same message, so no bill is created.
                result = service.findThirdAppApplyInfo(dto);
                LOGGER.info("findThirdAppApplyInfo result:{}", result == null ? null : result.getErrorCode());
            } catch (Exception e) {
                throw new KDBizException(e.getMessage());
            }
            DynamicObject object = BusinessDataServiceHelper.newDynamicObject("tctb_cloud_update");
            // The bill number is generated for tctb_cloud_update under the organisation id taken
            // from the current request context.
            String number = DeclareServiceHelper.generateSBBNo("tctb_cloud_update", object, String.valueOf(RequestContext.get().getOrgId()));
            object.set("billno", number);
            object.set("ygxtime", new Date());
            object.set("operatype", "0");
            // Stays "0" unless dealSqlData returns true.
            String operaresult = "0";
            String url = null;
            if ("0".equals(result.getErrorCode())) {
                url = getUrlAndParams(result.getData());
            } else {
                ApiCommonResult<ThirdAppApplyDto> retryResult = null;
                try {
                    retryResult = service.findThirdAppApplyInfo(dto);
                    LOGGER.info("findThirdAppApplyInfo2 result:{}", retryResult == null ? null : retryResult.getErrorCode());
                } catch (Exception e) {
                    throw new KDBizException(e.getMessage());
                }
                if ("0".equals(retryResult.getErrorCode())) {
                    url = getUrlAndParams(retryResult.getData());
                }
            }
            try {
                // Skipped when neither lookup returned error code "0".
                if (StringUtil.isNoneBlank(url)) {
                    List<AllAttachResp> allAttachResps = getAttaFiles(HttpClientUtils.get(url));
                    // getAttaFiles returns null for any unsuccessful reply. A failed reply and an
                    // empty list therefore both end here with a tip and a refresh, and no bill is
                    // saved.
                    if (CollectionUtils.isEmpty(allAttachResps)) {
                        getView().showTipNotification(ResManager.loadKDString("暂无可以“更新”的数据。", "CloudUpdateListPlugin1", "taxc-tctb-formplugin", new Object[0]));
                        getView().invokeOperation("refresh");
                        return;
                    }
                    Boolean dealSqlData = dealSqlData(allAttachResps);
                    // A null result means dealSqlData hit a connection failure and has already
                    // shown an error, so the method returns without saving a bill. A false result
                    // continues and saves the bill with result "0".
                    if (Objects.isNull(dealSqlData)) {
                        return;
                    }
                    operaresult = dealSqlData ? "1" : "0";
                }
            } catch (Exception e) {
                LOGGER.error("HttpClient exec ERROR !!!", e);
                throw new KDBizException(e.getMessage());
            }
            object.set("operaresult", operaresult);
            SaveServiceHelper.save(new DynamicObject[]{object});
            getView().invokeOperation("refresh");

            // The success notice appears only for result "1". For a false result, the error
            // notification shown inside dealSqlData is the only message.
            if ("1".equals(operaresult)) {
                getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "CloudUpdateListPlugin2", "taxc-tctb-formplugin", new Object[0]));
            }
        }
    }

    /**
     * Walks every attachment of every item in order. Returns true only when all attachments
     * succeed, null on the first ConnectException and false on the first other failure. Statements
     * already run for earlier lines or attachments are not undone by this method.
     */
    private Boolean dealSqlData(List<AllAttachResp> param) throws Exception {
        for (AllAttachResp o : param) {
            String kdec_name = o.getKdec_name();
            String kdec_billno = o.getKdec_billno();
            String kdec_startdate = o.getKdec_startdate();
            String kdec_enddate = o.getKdec_enddate();
            List<AllAttachResp.AttachDto> attachDtos = o.getAttachDtos();
            LOGGER.info("dealSqlData kdec_name:{},kdec_billno:{},kdec_startdate:{},kdec_enddate:{},size:{}",
                    kdec_name, kdec_billno, kdec_startdate, kdec_enddate, attachDtos.size());
            for (AllAttachResp.AttachDto v : attachDtos) {
                String url = v.getUrl();
                String name = v.getName();
                InputStream inputStream = null;
                ZipInputStream zipInputStream = null;
                BufferedReader reader = null;
                try {
                    URL urlCon = new URL(url);
                    // The downloaded stream is decrypted by FileEncryptorUtil before it is read as
                    // a zip archive.
                    inputStream = new BufferedInputStream(FileEncryptorUtil.decryptDecryptFile(urlCon.openStream()));
                    zipInputStream = new ZipInputStream(inputStream);
                    ZipEntry entry;
                    String line;
                    List<String> xmldata = new ArrayList<>();
                    // Every entry must end in ".sql" or ".xml"; any other entry throws, and the
                    // catch below turns that into false. SQL lines run immediately as they are
                    // read, while XML lines are collected and applied only after the whole archive
                    // has been read.
                    while ((entry = zipInputStream.getNextEntry()) != null) {
                        LOGGER.info("Reading file:{},form:{}", entry.getName(), name);
                        if (entry.getName().endsWith(".sql") || entry.getName().endsWith(".xml")) {
                            // The reader wraps the zip stream itself, so readLine reaches
                            // end-of-stream at the end of the current entry. A new reader is made
                            // for each entry, and only the last one is kept for closing in
                            // finally.
                            reader = new BufferedReader(new InputStreamReader(zipInputStream, StandardCharsets.UTF_8));
                            while ((line = reader.readLine()) != null) {
                                if (entry.getName().endsWith(".sql")) {
                                    lineExecuteSql("taxc", line);
                                } else if (entry.getName().endsWith(".xml")) {
                                    xmldata.add(line);
                                }
                            }
                            zipInputStream.closeEntry();
                        } else {
                            throw new KDBizException(ResManager.loadKDString("“云更新”文件格式错误，请联系管理员。", "CloudUpdateListPlugin0", "taxc-tctb-formplugin", new Object[0]));
                        }
                    }
                    // Each collected line is parsed as a separate document, so every XML line must
                    // hold one complete document.
                    for (String xmlText : xmldata) {
                        lineExecuteXml(xmlText);
                    }
                } catch (ConnectException e) {
                    LOGGER.error("ConnectException dealSqlData ERROR,", e);
                    getView().showErrorNotification(ResManager.loadKDString("“云更新”网络链接失败，请联系管理员。", "CloudUpdateListPlugin3", "taxc-tctb-formplugin", new Object[0]));
                    return null;
                } catch (Exception e) {
                    LOGGER.error("dealSqlData ERROR,", e);
                    getView().showErrorNotification(ResManager.loadKDString("“云更新”文件格式错误，请联系管理员。", "CloudUpdateListPlugin0", "taxc-tctb-formplugin", new Object[0]));
                    return false;
                } finally {
                    // Closes the reader, then the zip stream, then the input stream. Errors from
                    // closing are only logged and do not change the return value.
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                        if (zipInputStream != null) {
                            zipInputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception e2) {
                        LOGGER.error(e2.getMessage());
                    }
                }
            }
        }
        return true;
    }

    /**
     * Empty lines are skipped. Each other line runs as one whole statement on the given route key,
     * which the caller passes as "taxc".
     */
    private void lineExecuteSql(String routeKey, String sqlContent) {
        if (!StringUtils.isEmpty(sqlContent)) {
            LOGGER.info("执行SQL：{}", sqlContent);
            DB.execute(new DBRoute(routeKey), sqlContent);
        }
    }

    /**
     * Expects a root with a longtextdata child carrying dbkey, tablename and colname attributes, a
     * pkcols/pkcol element, and non-blank data text. A line missing any of these is ignored
     * without error. The pkcol must have type "11" and name "FID". For tablename T and colname C,
     * this builds "update T set C = ? where FID = ?", bound to the data text and the pkcol value
     * parsed as a long. Any failure, including a non-numeric value, is rethrown as a
     * KDBizException.
     */
    private void lineExecuteXml(String sqlContent) {
        if (StringUtils.isEmpty(sqlContent)) {
            return;
        } else {
            LOGGER.info("执行SQL：{}", sqlContent);
        }
        try {
            SAXReader reader = new SAXReader();
            // With this feature the parser rejects any document that declares a DOCTYPE, so such a
            // line fails to parse and throws.
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document document = reader.read(new InputSource(new StringReader(sqlContent)));
            Element rootElement = document.getRootElement();
            Element longtextdata = rootElement.element("longtextdata");
            Element pkcols = longtextdata == null ? null : longtextdata.element("pkcols");
            Element pkcol = pkcols == null ? null : pkcols.element("pkcol");
            if (longtextdata != null  && pkcol != null && StringUtil.isNoneBlank(longtextdata.elementText("data"))) {
                String dbkey = longtextdata.attributeValue("dbkey");
                String tablename = longtextdata.attributeValue("tablename");
                String colname = longtextdata.attributeValue("colname");

                String name = pkcol.attributeValue("name");
                String type = pkcol.attributeValue("type");
                if (!"11".equals(type) || !"FID".equals(name)) {
                    throw new KDBizException("XML File TYPE ERROR !!!");
                }
                String idvalue = pkcol.attributeValue("value");
                String textContent = longtextdata.elementText("data");

                String sqlStr = "update " + tablename + " set " + colname + " = ? where " + name + " = ? ";
                // The batch holds a single row for the one document.
                List<Object[]> updateParams = new ArrayList<Object[]>(16);
                Object[] object = {textContent, Long.parseLong(idvalue)};
                updateParams.add(object);
                DBUtils.executeBatch(dbkey, sqlStr, updateParams);
            }
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * Accepts the reply only when status is true and errorCode is "00", then converts its data
     * string into a list of AllAttachResp. Returns null in every other case, including an
     * IOException during conversion.
     */
    private List<AllAttachResp> getAttaFiles(String result) {
        JSONObject json = JSONObject.parseObject(result);
        if (json != null && Boolean.TRUE.equals(json.getBoolean("status")) && "00".equals(json.getString("errorCode"))) {
            try {
                String data = json.getString("data");
                return JSONUtils.cast(data, List.class, AllAttachResp.class);
            } catch (IOException e) {
                LOGGER.error("getAttaFiles exec ERROR !!!", e);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The endpoint path is appended directly to targeturl. The nonce is a random UUID with its
     * hyphens removed, which gives 32 hex characters. The HMAC-SHA256 signature, keyed with
     * publickey, covers "pageSize=1000&pageNo=1" followed by the raw timestamp and the nonce. Only
     * page 1 with a page size of 1000 is ever requested.
     */
    private String getUrlAndParams(ThirdAppApplyDto dto) {
        String url = dto.getTargeturl() + "kapi/v2/kdec/kdec_taxc/nrgl/attachs";
        String publickey = dto.getPublickey();
        String uuidAsString = UUID.randomUUID().toString().replace("-", "");
        Date date = new Date();
        String longDateStr = DateUtils.format(date, "yyyy-MM-dd HH:mm:ss");
        String signkey;
        String encodedDate;
        try {
            signkey = ShaSignUtils.HMACSHA256StrByKey("pageSize=1000&pageNo=1" + longDateStr + uuidAsString, publickey);
            // Only the copy placed in the query is URL-encoded: the space in the "yyyy-MM-dd
            // HH:mm:ss" value becomes "+" and each colon becomes "%3A". The signature is computed
            // over the unencoded text.
            encodedDate = URLEncoder.encode(longDateStr, StandardCharsets.UTF_8.toString());
        } catch (Exception e) {
            LOGGER.error("CloudUpdateListPlugin getUrlAndParams ERROR!", e);
            throw new KDBizException("ShaSignUtils.HMACSHA256StrByKey ERROR !!!" + e);
        }
        return url + "?pageSize=1000&pageNo=1&appId=" + dto.getThirdcode() + "&timestamp=" + encodedDate
                + "&signatureNonce=" + uuidAsString + "&signature=" + signkey
                + "&parameters=pageSize,pageNo&user=" + dto.getEmail() + "&accountId=" + dto.getTargetaccountid()
                + "&usertype=Email";
    }

}
