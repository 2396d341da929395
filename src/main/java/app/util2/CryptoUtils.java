/*
 * AES encryption and decryption of strings with one static key, carrying ciphertext as hex text.
 * encrypt encodes the input in the charset, encrypts it, renders the bytes through toHex and
 * lowercases the result; decrypt reverses this via hexToBytes. Both return "" for empty input and
 * for any exception.
 */
package app.util2;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    public static String secretKey = "YOUR_AES_KEY_16B";

    public static String charset = "utf-8";

    /**
     * 解密
     *
     * @param content 待解密内容
     */
    public static String decrypt(String content) {
        try {
            if (TextUtils.isEmpty(content)) {
                return "";
            }

            // The key is the charset bytes of secretKey; AES accepts only 16, 24 or 32 bytes,
            // otherwise init throws and the method returns "".
            byte[] raw = secretKey.getBytes(charset);

            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

            Cipher cipher = Cipher.getInstance("AES");

            cipher.init(Cipher.DECRYPT_MODE, skeySpec);

            byte[] original = cipher.doFinal(hexToBytes(content));

            return new String(original, charset);
        } catch (Exception ex) {

            return "";
        }
    }

    public static String encrypt(String content) {
        try {
            if (TextUtils.isEmpty(content)) {
                return "";
            }
            byte[] raw = secretKey.getBytes(charset);

            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

            Cipher cipher = Cipher.getInstance("AES");

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

            byte[] bytes = cipher.doFinal(content.getBytes(charset));

            String hexString = toHex(bytes);

            return hexString.toLowerCase();

        } catch (Exception ex) {

            return "";

        }
    }


    /**
     * 将字节数组转换成16进制
     *
     * @param buf
     */
    public static String toHex(byte buf[]) {

        StringBuffer result = new StringBuffer("");

        for (int i = 0; i < buf.length; i++) {

            // Masking with 0xFF turns a negative byte into 0-255, so -1 gives "ff"; a single digit
            // such as "a" for 10 is padded to "0a".
            String hex = Integer.toHexString(buf[i] & 0xFF);

            if (hex.length() == 1) {

                result.append("0");

                result.append(hex);

            } else {

                result.append(hex);

            }

        }

        return result.toString().toUpperCase();

    }

    public static byte[] hexToBytes(String hex) {

        if (hex == null) return null;

        if ((hex.length() % 2) == 1) return null;

        int nBytes = hex.length() / 2;

        byte[] b = new byte[nBytes];

        for (int i = 0; i != nBytes; i++)
            b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);

        return b;

    }
}
