package util;

import java.security.MessageDigest;

/**
 * MD5加密工具类
 */
public final class MD5{
	private MD5(){}
	
	/**
	 * 返回16进制字符串
	 * @param string 字符串
	 * @return MD5
	 */
	public static String get
		(String string){
		
		// Uses the platform default charset, so the same text can hash differently under another
		// charset. A null string throws NullPointerException.
		return encode("MD5",string.getBytes());
		
	}
	
	/**
	 * 返回16进制字符串
	 * @param byteArray 字节数组
	 * @return MD5
	 */
	public static String get
		(byte[] byteArray){
		
		return encode("MD5",byteArray);
		
	}
	
	/**
	 * 融汇MD5加密算法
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
			// Returns null if the algorithm is unavailable. Otherwise the result is 32 lowercase
			// hex characters.
			MessageDigest messageDigest=MessageDigest.getInstance(algorithm);//得到指定算法
			messageDigest.update(inputByte);//将字节序列传给算法
			byte[] resultByte=messageDigest.digest();//得到计算信息
			for(byte temp:resultByte){//拼接字节数组
				// The shift sign-extends, so &0xf is needed to keep the high nibble. Byte 0xA5
				// (-91) gives "a5".
				stringBuilder.append("0123456789abcdef".charAt(temp>>4&0xf));
				stringBuilder.append("0123456789abcdef".charAt(temp&0xf));
			}
			encodeString=stringBuilder.toString();//构造新的字符串
		}catch(Exception exception){}
		return encodeString;
		
	}
	
}
