/*
 * Static helpers that load image files or resources into Bitmaps, read their size, MIME type and
 * EXIF rotation, and rescale, re-encode, rotate or center-crop Bitmaps. File loading goes through
 * toZoomBitmap. It decodes with a sample size, then passes the caller's angle plus getDegree's
 * EXIF angle to setRotate. toBitmap(path, px, degree) first reads bounds through getWidth and
 * getHeight to pick that sample size. The zoom overloads and zoomByte compress into memory, then
 * decode again, return the bytes or write them out. Most methods swallow exceptions and return
 * null, 0 or false.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap工具类库
 * 
 */
public final class BitmapUtil {

	/**
	 * MIME strings matched with equals in the zoom overloads; getType's outMimeType result can be
	 * compared against them. Any other type, or null, is encoded as JPEG.
	 */
	public static String JPEG = "image/jpeg";
	public static String PNG = "image/png";
	public static String WEBP = "image/webp";

	private BitmapUtil() {
	}

	/**
	 * Drawable转换为Bitmap
	 * @param context
	 * @param drawableID
	 * @return Bitmap
	 */
	public static Bitmap drawable2bitmap(Context context, int drawableID) {
		// The stream is closed in finally whether decodeStream returns or throws; a failure while
		// closing is ignored.
		InputStream is = context.getResources().openRawResource(drawableID);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * bitmap转换为Drawable
	 * @param context
	 * @param bitmap
	 * @return Drawable
	 */
	public static Drawable bitmap2drawable(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}
	
	/**
	 * 取图片文件宽度
	 * @param bitmapPath
	 * @return width
	 */
	public static int getWidth(String bitmapPath) {
		int width = 0;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// In a bounds-only decode, decodeFile allocates no pixels and returns null, but fills
			// outWidth, outHeight and outMimeType. The 0 default survives only if an exception is
			// thrown.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(bitmapPath, opts);
			width = opts.outWidth;
		} catch (Exception e) {
		}
		return width;
	}
	
	/**
	 * 取图片文件高度
	 * @param bitmapPath
	 * @return height
	 */
	public static int getHeight(String bitmapPath) {
		int height = 0;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(bitmapPath, opts);
			height = opts.outHeight;
		} catch (Exception e) {
		}
		return height;
	}
	
	/**
	 * 取图片文件类型
	 * @param bitmapPath
	 * @return type
	 */
	public static String getType(String bitmapPath) {
		String type = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(bitmapPath, opts);
			type = opts.outMimeType;
		} catch (Exception e) {
		}
		return type;
	}

	/**
	 * Bitmap转换
	 * @param bitmapPath
	 * @param degree
	 * @return bitmap
	 */
	public static Bitmap toBitmap(String bitmapPath, int degree) {
		// BitmapFactory treats a sample size of 0 like 1, so the file is decoded at full size
		// before rotation.
		return toZoomBitmap(bitmapPath, 0, degree);
	}

	/**
	 * Bitmap转换
	 * @param bitmapPath
	 * @param px
	 * @param degree
	 * @return bitmap
	 */
	public static Bitmap toBitmap(String bitmapPath, int px, int degree) {
		Bitmap bitmap = null;
		int width = getWidth(bitmapPath);
		int height = getHeight(bitmapPath);
		float scaling = 1.0F;
		// Example: a 4000x3000 file with px 1000 gives scaling 4000/1000 = 4.0, so inSampleSize 4.
		// If both sides already fit within px, scaling stays 1.
		if (width > px || height > px) {
			if (width > height) {
				scaling = width / (float) px;
			} else {
				scaling = height / (float) px;
			}
		}
		// Rounding to the nearest whole sample size means the result can end up a little over or
		// under px; 2.5 rounds to 3.
		bitmap = toZoomBitmap(bitmapPath, Math.round(scaling), degree);
		return bitmap;
	}

	/**
	 * Bitmap缩放
	 * @param bitmapPath
	 * @param scaling (缩放比例, 2表示原图的1/2, 4表示原图的1/4)
	 * @param degree
	 * @return bitmap
	 */
	public static Bitmap toZoomBitmap(String bitmapPath, int scaling, int degree) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = scaling;
			bitmap = BitmapFactory.decodeFile(bitmapPath, opts);
			// The total angle is the caller's degree plus the EXIF angle. If decoding returned
			// null, setRotate throws and null is returned. Any other failure here leaves the
			// unrotated decoded bitmap as the result.
			bitmap = setRotate(bitmap, degree + getDegree(bitmapPath));
		} catch (Exception e) {
		}
		return bitmap;
	}
	
	/**
	 * Bitmap缩放
	 * @param bitmap
	 * @param size
	 * @return bitmap
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, long size) {
		return BitmapFactory.decodeStream(new ByteArrayInputStream(zoomByte(bitmap, size)), null, null);
	}
	
	/**
	 * Byte缩放
	 * @param bitmap
	 * @param size
	 * @return byte
	 */
	public static byte[] zoomByte(Bitmap bitmap, long size) {
		byte[] bytes = null;
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int options = 100;
			bitmap.compress(CompressFormat.JPEG, options, baos);
			// Quality drops by 10 per try while the JPEG is larger than size. The last try uses
			// quality 0, then options becomes -10 and the loop ends, so the bytes can still exceed
			// size.
			while (baos.toByteArray().length > size && options >= 0) {
				baos.reset();
				bitmap.compress(CompressFormat.JPEG, options, baos);
				options -= 10;
			}
			bytes = baos.toByteArray();
		}
		return bytes;
	}
	
	/**
	 * Bitmap缩放
	 * @param bitmap
	 * @param width
	 * @param height
	 * @return bitmap
	 */
	public static Bitmap zoom(Bitmap bitmap, int width, int height) {
		Bitmap resizeBitmap = null;
		if (bitmap != null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Matrix matrix = new Matrix();
			// Each axis scales on its own, so the aspect ratio is not kept: 200x100 to 100x100
			// uses 0.5 and 1.0.
			float scaleWidth = (float) width / w;
			float scaleHeight = (float) height / h;
			matrix.postScale(scaleWidth, scaleHeight);
			resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		}
		return resizeBitmap;
	}
	
	/**
	 * Bitmap缩放
	 * @param bitmap
	 * @param value
	 * @param type
	 * @return bitmap
	 */
	public static Bitmap zoom(Bitmap bitmap, int value, String type) {
		Bitmap zoomBitmap = null;
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (type != null) {
				if (type.equals(PNG)) {
					bitmap.compress(CompressFormat.PNG, value, baos);
				} else if (type.equals(WEBP)) {
					bitmap.compress(CompressFormat.WEBP, value, baos);
				} else {
					bitmap.compress(CompressFormat.JPEG, value, baos);
				}
			} else {
				bitmap.compress(CompressFormat.JPEG, value, baos);
			}
			// The result carries the chosen format's compression losses; PNG is lossless and
			// ignores quality.
			zoomBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
		}
		return zoomBitmap;
	}
	
	/**
	 * Bitmap缩放  type==null则处理为JPEG
	 * @param bitmap
	 * @param value
	 * @param outputPath
	 * @param type
	 * @return boolean
	 */
	public static boolean zoom(Bitmap bitmap, int value, String outputPath, String type) {
		boolean state = false;
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (type != null) {
				if (type.equals(PNG)) {
					bitmap.compress(CompressFormat.PNG, value, baos);
				} else if (type.equals(WEBP)) {
					bitmap.compress(CompressFormat.WEBP, value, baos);
				} else {
					bitmap.compress(CompressFormat.JPEG, value, baos);
				}
			} else {
				bitmap.compress(CompressFormat.JPEG, value, baos);
			}
			// Returns what StreamUtil.output reports for the encoded bytes; a null bitmap returns
			// false without writing.
			state = StreamUtil.output(outputPath, baos.toByteArray());
		}
		return state;
	}
	
	/**
	 * Bitmap大小不变 旋转
	 * @param bitmap
	 * @param degree
	 * @return bitmap
	 */
	public static Bitmap setRotate(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The output takes the rotated bounds, so 90 or 270 degrees swaps the sides (400x300
		// becomes 300x400). A null bitmap throws NullPointerException.
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
	
	/**
	 * 图片旋转角度
	 * @param outputPath
	 * @return degree
	 */
	public static int getDegree(String outputPath) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(outputPath);
			// A missing tag reads as normal. Normal, flipped or transposed orientations, and an
			// unreadable file, all give 0.
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
		return degree;
	}
	
	/**
	 * 取中心裁剪Bitmap
	 * @param bitmap
	 * @return bitmap
	 */
	public static Bitmap getCenterBitmap(Bitmap bitmap) {
		Bitmap centerBitmap = null;
		if (bitmap != null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int number = w > h ? h : w;
			// number is the shorter side and wh works out to the longer side, so the scaled copy
			// keeps the original size. Example: 400x300 gives number 300, wh 400, x 50, y 0, and a
			// 300x300 middle crop.
			int wh = Math.max(w, h) * number / Math.min(w, h);
			Bitmap b = Bitmap.createScaledBitmap(bitmap, w > h ? wh : number, w > h ? number : wh, true);
			int x = (int) ((b.getWidth() - number) * 0.5);
			int y = (int) ((b.getHeight() - number) * 0.5);
			centerBitmap = Bitmap.createBitmap(b, x, y, number, number);
		}
		return centerBitmap;
	}

}
