/*
 * Encrypts and decrypts with the JCE Blowfish cipher, using the password's default-charset bytes
 * as the key. The string methods wrap the byte methods, Base64-encoding ciphertext after
 * encryption and decoding it before decryption. Every failure yields null.
 */
package util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish加密算法
 * 
 */
public final class Blowfish {

	private Blowfish() {
	}

	/**
	 * 加密字符串
	 * @param string
	 * @param password
	 * @return encrypt
	 */
	public static String encryptString(String string, String password) {
		String encrypt = null;
		try {
			// A null string throws here; the exception is caught and null is returned.
			encrypt = Base64.encodeString(encryptByte(string.getBytes(), password));
		} catch (Exception e) {
		}
		return encrypt;
	}

	/**
	 * 加密字节
	 * @param bytes
	 * @param password
	 * @return encrypt
	 */
	public static byte[] encryptByte(byte[] bytes, String password) {
		byte[] encrypt = null;
		try {
			Cipher cipher = Cipher.getInstance("Blowfish");
			// Given only the algorithm name, the provider chooses the default mode and padding, so
			// both sides must use matching providers.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(password.getBytes(), "Blowfish"));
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
	 * @return encrypt
	 */
	public static String decryptString(String string, String password) {
		String encrypt = null;
		try {
			// A bad key or ciphertext makes decryptByte return null, new String then throws, and
			// the catch returns null.
			encrypt = new String(decryptByte(Base64.decodeByte(string), password));
		} catch (Exception e) {
		}
		return encrypt;
	}

	/**
	 * 解密字节
	 * @param bytes
	 * @param password
	 * @return encrypt
	 */
	public static byte[] decryptByte(byte[] bytes, String password) {
		byte[] encrypt = null;
		try {
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(password.getBytes(), "Blowfish"));
			encrypt = cipher.doFinal(bytes);
		} catch (Exception e) {
		}
		return encrypt;
	}

}
