package util;

import java.security.MessageDigest;

/**
 * 多功能SHA-1加密算法
 */
public final class SHA1{
	private SHA1(){}
	
	/**
	 * 融汇SHA-1加密算法
	 * @param string 需要加密的字符串
	 * @return 加密后的字符串(SHA-1),失败为null
	 */
	public static String get
		(String string){
		
		// Uses the platform default charset. A null string throws NullPointerException.
		return encode("SHA-1",string.getBytes());
		
	}
	
	/**
	 * 融汇SHA-1加密算法
	 * @param byteArray 需要加密的字节数组
	 * @return 加密后的字符串(SHA-1),失败为null
	 */
	public static String get
		(byte[] byteArray){

		return encode("SHA-1",byteArray);

	}
	
	/**
	 * 融汇SHA-1加密算法
	 * @param algorithm 加密使用算法
	 * @param inputByte 需要加密内容
	 * @return 16进制字符串
	 */
	private static String encode
		(String algorithm,
		byte[] inputByte){
		
		StringBuilder stringBuilder=new StringBuilder();//字符串构建器
		String encodeString=null;
		try{
			// Returns null if the algorithm is unavailable. Otherwise the result is 40 lowercase
			// hex characters.
			MessageDigest messageDigest=MessageDigest.getInstance(algorithm);
			messageDigest.update(inputByte);
			byte[] resultByte=messageDigest.digest();//得到计算信息
			for(byte temp:resultByte){//拼接字节数组
				// &0xf removes the sign extension of the shift. Byte 0xA5 gives "a5".
				stringBuilder.append("0123456789abcdef".charAt(temp>>4&0xf));
				stringBuilder.append("0123456789abcdef".charAt(temp&0xf));
			}
			encodeString=stringBuilder.toString();//构造新的字符串
		}catch(Exception exception){}
		return encodeString;
		
	}
	
}
