package util;

/**
 * Base64编码帮助类库（DES、Blowfish的密文编码）
 */
public final class Base64 {

	private Base64() {
	}

	/**
	 * 字节编码为Base64字符串
	 * @param bytes
	 * @return Base64字符串
	 */
	public static String encodeString(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * Base64字符串解码为字节
	 * @param string
	 * @return 字节
	 */
	public static byte[] decodeByte(String string) {
		return java.util.Base64.getMimeDecoder().decode(string);
	}
}
