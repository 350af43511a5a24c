package app.download;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple-DES (DESede/ECB/PKCS5Padding) decryption of the order string the server sends; the key
 * is 24 bytes. Null on failure.
 */
public final class ByteCipher {

	public static byte[] decrypt(byte[] key, byte[] data) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			// DESedeKeySpec throws on a key shorter than 24 bytes, so the method returns null.
			cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESedeKeySpec(key)));
			// A wrong key or bad padding throws here and also yields null.
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
