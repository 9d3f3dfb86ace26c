/*
 * Static helpers that read text, bytes or a serialized object from a file path, and write a
 * stream, byte array or serializable object to one. Each method swallows its exceptions. Readers
 * report failure by returning null, and writers by returning false.
 */
package root;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class Stream {
	
	private Stream() {
		
	}
	
	/**
	 * readLine drops line terminators, so lines "a" and "b" become "ab". Any error, including an
	 * unknown charset, yields null.
	 */
	public static String toString(InputStream is, String charset){
		String junk = null;
		try {
			StringBuffer sb = new StringBuffer();
			String line;
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset));
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			junk = sb.toString();
		} catch (Exception e) {
		}
		return junk;
	}
	
	public static String toString(String path, String charset) {
		String s = null;
		try (FileInputStream in = new FileInputStream(path)) {
			s = toString(in, charset);
		} catch (Exception e) {
		}
		return s;
	}
	
	public static byte[] toByte(String path) {
		byte[] data = null;
		try (FileInputStream in = new FileInputStream(path)) {
			// The array is sized from available() and filled by one read call, so the result holds
			// at most that many bytes.
			data = new byte[in.available()];
			in.read(data);
			in.close();
		} catch (Exception e) {
			data = null;
		}
		return data;
	}

	public static Object toObject(String path) {
		Object number = null;
		try (FileInputStream fileInputStream = new FileInputStream(path);
				ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
			// The caller must cast the result. A missing file, a bad stream or an unresolvable
			// class all give null.
			number = objectInputStream.readObject();
		} catch (Exception e) {
		}
		return number;
	}
	
	public static boolean output(String path, InputStream is){
		boolean isSucceed = false;
		try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
			// Copies in 262144-byte chunks and flushes after each write. The input stream is left
			// open for the caller.
			byte[] buffer = new byte[1024 * 256];
			int number = is.read(buffer);
			while (number != -1) {
				fileOutputStream.write(buffer, 0, number);
				fileOutputStream.flush();
				number = is.read(buffer);
			}
			fileOutputStream.close();
			isSucceed = true;
		} catch (Exception e) {
		}
		return isSucceed;
	}
	
	public static boolean output(String path, byte[] data){
		boolean isSucceed = false;
		try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
			fileOutputStream.write(data);
			fileOutputStream.close();
			isSucceed = true;
		} catch (Exception e) {
		}
		return isSucceed;
	}
	
	/**
	 * o must be Serializable, otherwise writeObject throws and false is returned.
	 */
	public static boolean output(String path, Object o) {
		boolean isSucceed = false;
		try (FileOutputStream fileOutputStream = new FileOutputStream(path);
				ObjectOutputStream outputStream = new ObjectOutputStream(fileOutputStream)) {
			outputStream.writeObject(o);
			outputStream.close();
			isSucceed = true;
		} catch (Exception e) {
		}
		return isSucceed;
	}
}
