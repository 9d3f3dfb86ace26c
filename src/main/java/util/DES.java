/*
 * Symmetric encryption with DES or triple DES through the JCE, chosen by a transformation string
 * such as the four constants. Each byte method builds the Cipher from the full transformation and
 * derives the bare key algorithm name for SecretKeySpec. It passes an IV only when one is given.
 * The string methods add Base64, and failures return null.
 */
package util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES对称加密算法
 * 
 */
public final class DES {

	public static final String DES = "DES";
	public static final String DESCBC = "DES/CBC/PKCS5Padding";
	public static final String DESede = "DESede";
	public static final String DESedeCBC = "DESede/CBC/PKCS5Padding";

	private DES() {
	}

	/**
	 * 加密字符串
	 * @param string
	 * @param password
	 * @param ivParameter
	 * @param algorithm
	 * @return encrypt
	 */
	public static String encryptString(String string, String password, byte[] ivParameter, String algorithm) {
		String encrypt = null;
		try {
			// A null string throws here and the catch returns null.
			encrypt = Base64.encodeString(encryptByte(string.getBytes(), password, ivParameter, algorithm));
		} catch (Exception e) {
		}
		return encrypt;
	}

	/**
	 * 加密字节
	 * @param bytes
	 * @param password
	 * @param ivParameter
	 * @param algorithm
	 * @return encrypt
	 */
	public static byte[] encryptByte(byte[] bytes, String password, byte[] ivParameter, String algorithm) {
		byte[] encrypt = null;
		try {
			// getInstance needs the full transformation, so it must run before algorithm is
			// overwritten below.
			Cipher cipher = Cipher.getInstance(algorithm);
			// SecretKeySpec needs the bare name: DES/CBC/PKCS5Padding becomes DES, and
			// DESede/CBC/PKCS5Padding becomes DESede. Other strings pass through unchanged.
			if (algorithm.equals(DES) || algorithm.equals(DESCBC)) {
				algorithm = DES;
			} else if (algorithm.equals(DESede) || algorithm.equals(DESedeCBC)) {
				algorithm = DESede;
			}
			// Decryption must get the same IV bytes that encryption used.
			if (ivParameter != null) {
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(password.getBytes(), algorithm), new IvParameterSpec(ivParameter));
			} else {
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(password.getBytes(), algorithm));
			}
			encrypt = cipher.doFinal(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrypt;
	}
	
	/**
	 * 解密字符串
	 * @param string
	 * @param password
	 * @param ivParameter
	 * @param algorithm
	 * @return encrypt
	 */
	public static String decryptString(String string, String password, byte[] ivParameter, String algorithm) {
		String encrypt = null;
		try {
			// If decryptByte returns null, new String throws; the catch turns that into a null
			// result.
			encrypt = new String(decryptByte(Base64.decodeByte(string), password, ivParameter, algorithm));
		} catch (Exception e) {
		}
		return encrypt;
	}
	
	/**
	 * 解密字节
	 * @param bytes
	 * @param password
	 * @param ivParameter
	 * @param algorithm
	 * @return encrypt
	 */
	public static byte[] decryptByte(byte[] bytes, String password, byte[] ivParameter, String algorithm) {
		byte[] encrypt = null;
		try {
			Cipher cipher = Cipher.getInstance(algorithm);
			if (algorithm.equals(DES) || algorithm.equals(DESCBC)) {
				algorithm = DES;
			} else if (algorithm.equals(DESede) || algorithm.equals(DESedeCBC)) {
				algorithm = DESede;
			}
			if (ivParameter != null) {
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(password.getBytes(), algorithm), new IvParameterSpec(ivParameter));
			} else {
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(password.getBytes(), algorithm));
			}
			encrypt = cipher.doFinal(bytes);
		} catch (Exception e) {
		}
		return encrypt;
	}

}
