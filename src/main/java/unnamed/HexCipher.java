/*
 * Decrypts text given as character pairs, each pair parsed in the radix held by the static radix
 * field. It uses a Cipher built from the transformation field and a key made from the first eight
 * bytes of a passphrase. Both fields are public and static, so changing them affects later
 * instances and later hexToBytes calls.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

public class HexCipher {

    public static int radix = 18;
    public static String transformation = StringDecoder.decode("");

    private Cipher encryptor;
    private Cipher decryptor;

    /**
     * If any step throws, the exception is dropped and both ciphers stay null.
     */
    public HexCipher(String key) {
        encryptor = null;
        decryptor = null;
        try {
            Key secretKey = buildKey(key.getBytes(StringDecoder.decode("")));
            encryptor = Cipher.getInstance(transformation);
            encryptor.init(Cipher.ENCRYPT_MODE, secretKey);
            decryptor = Cipher.getInstance(transformation);
            decryptor.init(Cipher.DECRYPT_MODE, secretKey);
        } catch (Exception ignored) {
        }
    }

    /**
     * Input must have an even length, because each step reads two bytes and an odd length makes
     * the last read run past the end. With radix 18, the pair "10" becomes 18.
     */
    public static byte[] hexToBytes(String hex) throws UnsupportedEncodingException {
        byte[] hexBytes = hex.getBytes(StringDecoder.decode(""));
        int len = hexBytes.length;
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            String pair = new String(hexBytes, i, 2);
            bytes[i / 2] = (byte) Integer.parseInt(pair, radix);
        }
        return bytes;
    }

    public byte[] decrypt(byte[] bytes) throws BadPaddingException, IllegalBlockSizeException {
        return decryptor.doFinal(bytes);
    }

    public String decryptHex(String encryptedHex) throws UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException {
        return new String(decrypt(hexToBytes(encryptedHex)), StringDecoder.decode(""));
    }

    /**
     * Copies at most eight key bytes and leaves the rest zero; the algorithm name is the first
     * piece of transformation after splitting it.
     */
    private Key buildKey(byte[] keyBytes) {
        byte[] newKeyBytes = new byte[8];
        for (int i = 0; i < keyBytes.length && i < 8; i++)
            newKeyBytes[i] = keyBytes[i];
        return new SecretKeySpec(newKeyBytes, transformation.split(StringDecoder.decode(""))[0]);
    }
}
