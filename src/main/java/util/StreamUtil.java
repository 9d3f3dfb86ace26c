package util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 文件读写类(流输出)_可读String或字节数组或对象,输出文件
 */
public final class StreamUtil{
	private StreamUtil(){}

	/**
	 * 字符流转字符串
	 * @param stream 流数据
	 * @param charset 字符集
	 * @return 字符串
	 */
	public static String toString
		(InputStream stream,
		String charset){

		String readString=null;
		try{
			// readLine drops line terminators and the lines are joined with no separator, so
			// "a\nb" comes back as "ab". Closing the reader also closes the passed stream. Any
			// error, including an unknown charset, returns null.
			BufferedReader bufferedReader=
				new BufferedReader(new InputStreamReader(stream,charset));//创建缓冲字符流
			StringBuffer stringBuffer=new StringBuffer();//创建字符缓存
			String line=null;//创建字符串
			while((line=bufferedReader.readLine())!=null){//若没有读到文件尾
				stringBuffer.append(line);//将该行缓存起来
			}
			bufferedReader.close();
			readString=stringBuffer.toString();//将字符缓存转为字符串
		}catch(Exception exception){}
		return readString;

	}
	
	//----------读出文件文本内容----------//
	/**
	 *	读出指定文件的内容(字符流)
	 * @param path 读取路径
	 * @param charset 字符集
	 * @return 文件内容
	 */
	public static String toString
		(String path,
		String charset){

		String readString=null;
		try(FileInputStream fileInputStream=new FileInputStream(path)){
			BufferedReader bufferedReader=
				new BufferedReader(new InputStreamReader(fileInputStream,charset));//创建缓冲字符流
			StringBuffer stringBuffer=new StringBuffer();//创建字符缓存
			String line=null;//创建字符串
			while((line=bufferedReader.readLine())!=null){//若没有读到文件尾
				stringBuffer.append(line);//将该行缓存起来
			}
			bufferedReader.close();
			readString=stringBuffer.toString();//将字符缓存转为字符串
		}catch(Exception exception){}
		return readString;

	}

	//----------读出文件内容----------//
	/**
	 * 读出指定文件的内容(字节流)
	 * @param path 读取路径
	 * @return 文件内容
	 */
	public static byte[] toByte
		(String path){

		byte[] readByte=null;
		try(FileInputStream fileInputStream=new FileInputStream(path)){
			// The array is sized from available(), which for a FileInputStream is the remaining
			// byte count, and is filled by a single read call.
			readByte=new byte[fileInputStream.available()];//创建字节数组
			fileInputStream.read(readByte);//将文件内容读入字节数组
			fileInputStream.close();
		}catch(Exception exception){
			readByte=null;}
		return readByte;

	}

	/**
	 * 读出指定对象或集合
	 * @param path 读取路径
	 * @return 读取的对象或集合(使用前请转换类型)
	 */
	public static Object toObject
		(String path){

		Object object=null;
		try(FileInputStream fileInputStream=new FileInputStream(path);
			ObjectInputStream objectInputStream=new ObjectInputStream(fileInputStream)){//创建对象输入流
			// Returns null for a missing file, bad data or an unknown class. The caller must cast
			// the result.
			object=objectInputStream.readObject();//读取需要的对象
		}catch(Exception exception){}
		return object;

	}

	//----------写入文件----------//
	/**
	 * 写入指定文件的内容(字节流)
	 * @param path 写入路径
	 * @param inputStream 输入流
	 * @return 是否写入成功
	 */
	public static boolean output
		(String path,
		InputStream inputStream){

		try(FileOutputStream fileOutputStream=new FileOutputStream(path)){//创建文件输出流
			// Uses a 262144-byte buffer. The file is overwritten, and the input stream is left
			// open for the caller.
			byte[] cache=new byte[1024*256];
			int len=inputStream.read(cache);
			while(len!=-1){//循环输出缓存
				fileOutputStream.write(cache,0,len);//将数据写入文件
				fileOutputStream.flush();//刷新缓存流
				len=inputStream.read(cache);
			}
			fileOutputStream.close();
		}catch(Exception exception){
			return false;}
		return true;

	}

	/**
	 * 写入指定文件的内容(字节流)
	 * @param path 写入路径
	 * @param byteArray 需要写入的字节数组
	 * @return 是否写入成功
	 */
	public static boolean output
		(String path,
		byte[] byteArray){

		// Overwrites any existing file at path.
		try(FileOutputStream fileOutputStream=new FileOutputStream(path)){//创建文件输出流(字节流)
			fileOutputStream.write(byteArray);
			fileOutputStream.close();
		}catch(Exception exception){
			return false;}
		return true;

	}

	/**
	 * 写入指定文件的内容(字节流)
	 * @param path 写入路径
	 * @param inputObject 需要写入的对象或集合
	 * @return 是否写入成功
	 */
	public static boolean output
		(String path,
		Object inputObject){

		// The overload is chosen by static type: a byte[] or InputStream declared as Object lands
		// here and is serialized rather than copied raw.
		try(FileOutputStream fileOutputStream=new FileOutputStream(path);
			ObjectOutputStream outputStream=new ObjectOutputStream(fileOutputStream)){//创建对象输出流
			outputStream.writeObject(inputObject);//将需要写出的对象传输出去
			// Closing flushes the object stream's buffer, which is needed before the file is
			// complete.
			outputStream.close();//关闭流,确保缓存内容写入文件
		}catch(Exception exception){
			return false;}
		return true;

	}

}
