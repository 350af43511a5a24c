/*
 * Decodes len pairs of ASCII hex digits from the start of b into len bytes.
 */
package app.download;

public final class HexCodec {
	public static byte[] hexToBytes(byte[] b, int len) {
		byte[] enc_tmp = new byte[len];
		String str;
		for (int i = 0; i < len; i++) {
			str = new String(b, i * 2, 2);
			enc_tmp[i] = (byte) Integer.valueOf(str, 16).intValue();
		}
		return enc_tmp;
	}
}
