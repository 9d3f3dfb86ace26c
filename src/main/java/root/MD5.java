package root;

import java.security.MessageDigest;

/**
 * <p>
 * MD5类
 * </p>
 **/
public final class MD5 {

	private MD5() {
		
	}

	/**
	 * 编码
	 * 
	 * @param in
	 *            输入
	 * @return 字符串加密结果
	 */
	public static String get(String in) {

		return encode("MD5", in.getBytes());
	}

	/**
	 * 编码
	 * 
	 * @param in
	 *            输入
	 * @return byte数组加密结果
	 */
	public static String get(byte[] in) {

		return encode("MD5", in);

	}

	/**
	 * 编码
	 * 
	 * @param algorithm
	 *            加密算法 MD2、MD5、SHA-1、SHA-224、SHA-256、SHA-384、SHA-512
	 * 
	 * @param byteIn
	 *            输入
	 * @return 输出
	 * 
	 */
	private static String encode(String algorithm, byte[] byteIn) {

		StringBuilder stringBuilder = new StringBuilder();
		char HEXS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		String result = null;

		try {
			MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
			messageDigest.update(byteIn);

			for (byte temp : messageDigest.digest()) {
				stringBuilder.append(HEXS[temp >> 4 & 15]);
				stringBuilder.append(HEXS[temp & 15]);
			}
			result = stringBuilder.toString();
		} catch (Exception e) {

		}

		return result;
	}

}
