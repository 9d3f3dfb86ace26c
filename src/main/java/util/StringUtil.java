package util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 多功能字符串处理类
 */
public final class StringUtil{
	private StringUtil(){}
	
	/**
	 * Unicode转字符串
	 * @param inputString 需要转换的Unicode字符串
	 * @return 转换后的字符串
	 */
	public static String unicode2string
		(String inputString){
		
		if(inputString==null){//字符串为空
			return null;
		}else{
			StringBuffer returnString=new StringBuffer();//创建字符串
			for(int i=0;i<inputString.length();i++){
				if(inputString.charAt(i)=='\\'){//遇到反斜杠,检查是否为Unicode转义
					if(i<inputString.length()-5&&(inputString.charAt(i+1)=='u'||inputString.charAt(i+1)=='U')){
						try{
							returnString.append((char)Integer.parseInt(inputString.substring(i+2,i+6),16));//将其添加到字符串中
							// 5 here plus the loop's i++ consumes all six characters of the
							// escape.
							i+=5;//跳过该Unicode字节
						}catch(Exception exception){
							// If the digits are not hex, only the backslash is kept and scanning
							// continues with the next character.
							returnString.append(inputString.charAt(i));}//添加该位置的字符
					}else{//不是正常格式的Unicode字符
						returnString.append(inputString.charAt(i));}
				}else{//不是转义字符,则直接添加
					returnString.append(inputString.charAt(i));}
			}
			return returnString.toString();
		}
		
		
	}
	
	/**
	 * 字符串转URL
	 * @param inputString 字符串
	 * @param charset 字符集
	 * @return URL地址
	 */
	public static String string2url
		(String inputString,
		String charset){
			
		try{
			// Form encoding, so spaces become "+".
			return URLEncoder.encode(inputString,charset);
		}catch(UnsupportedEncodingException exception){
			return null;}
		
	
	}
	
	/**
	 * 返回实际长度(一个汉字长度为2,一位数字长度为1)
	 * @param inputString 需要计算的字符串
	 * @return 实际长度
	 */
	public static int getChinaLength
		(String inputString){
		
		int nowLength=0;//当前长度
		// A null string throws NullPointerException, unlike unicode2string. Counting is per UTF-16
		// char: characters accepted by CharUtil.isChinese count 2, all others count 1.
		int length=inputString.length();//得到字符串长度
		for(int i=0;i<length;i++){//统计字符串长度
			if(CharUtil.isChinese(inputString.charAt(i))){//若当前内容是汉字,则长度+2
				nowLength+=2;
			}else{//若当前内容是英文,则长度+1
				nowLength+=1;}
		}
		return nowLength;
		
	}
	
}
