/*
 * Wraps a cloud update stream so that it is decrypted with AES as it is read. The key comes from
 * the kd.cloudupdate.key system property.
 */
package kd.taxc.bdtaxr.common.util;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * 云更新文件解密：AES，密钥取自配置 kd.cloudupdate.key（16、24或32字节）
 */
public class FileEncryptorUtil {
    public static InputStream decryptDecryptFile(InputStream in) throws GeneralSecurityException {
        String key = System.getProperty("kd.cloudupdate.key");
        // Without the property, decryption cannot start, so it fails before any stream is wrapped.
        if (key == null) {
            throw new GeneralSecurityException("kd.cloudupdate.key is not set");
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is the property's UTF-8 bytes; any length other than 16, 24 or 32 makes init
        // throw.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new CipherInputStream(in, cipher);
    }
}
