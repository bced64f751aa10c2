// Stand-in for the content server the cloud update talks to: lists each .zip of a folder as a package and serves it AES-encrypted (key from kd.cloudupdate.key).
package stub.contentserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.login.utils.ShaSignUtils;

public class ContentServer {
    private final HttpServer server;
    private final File folder;
    private final String publicKey;

    /** Starts on a free loopback port. */
    public ContentServer(File folder, String publicKey) throws IOException {
        this.folder = folder;
        this.publicKey = publicKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/kapi/v2/kdec/kdec_taxc/nrgl/attachs", this::list);
        server.createContext("/files/", this::file);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void list(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        String expected = ShaSignUtils.HMACSHA256StrByKey("pageSize=1000&pageNo=1" + query.get("timestamp") + query.get("signatureNonce"), publicKey);
        JSONObject answer = new JSONObject();
        answer.put("status", expected.equals(query.get("signature")));
        answer.put("errorCode", expected.equals(query.get("signature")) ? "00" : "401");
        List<Map<String, Object>> packages = new ArrayList<>();
        File[] zips = folder.listFiles((dir, name) -> name.endsWith(".zip"));
        Arrays.sort(zips);
        for (File zip : zips) {
            Map<String, Object> attach = new HashMap<>();
            attach.put("name", zip.getName());
            attach.put("url", getUrl() + "files/" + zip.getName());
            Map<String, Object> pack = new HashMap<>();
            pack.put("kdec_name", zip.getName());
            pack.put("kdec_billno", zip.getName().replace(".zip", ""));
            pack.put("attachDtos", Arrays.asList(attach));
            packages.add(pack);
        }
        answer.put("data", JSON.toJSONString(packages));
        send(exchange, answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] key = System.getProperty("kd.cloudupdate.key").getBytes(StandardCharsets.UTF_8);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            send(exchange, cipher.doFinal(Files.readAllBytes(file.toPath())));
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
