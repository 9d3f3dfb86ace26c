/*
 * Static helpers for Android bitmaps: reading a file's size and MIME type from its header alone,
 * decoding files with a sample size and EXIF-based rotation, re-encoding at a chosen quality into
 * memory or to a file through Stream.output, and cropping to a centred square masked into a
 * rounded shape. The path-based decoders funnel into toZoomBitmap, which calls getDegrees and
 * setRotate. getRoundBitmap chains getCenterBitmap, the width/height compress and a canvas mask.
 * No state is shared between calls.
 */
package root;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * 图片类
 * </p>
 **/

public final class Bitmap {
	
	/** jpg格式 **/
	public static String JPEG = "image/jpeg";
	
	/** png格式 **/
	public static String PNG = "image/png";
	
	/** webp格式 **/
	public static String WEBP = "image/webp";
	
	/**
	 * Holds only static members, so the private constructor blocks instantiation.
	 */
	private Bitmap() {
		
	}
	
	/**
	 * 将资源目录的图片转位Bitmap
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static android.graphics.Bitmap drawableToBitmap(final Context context, final int id){
		// The raw stream is closed in the finally block whether decoding succeeds or throws;
		// BitmapFactory returns null when the data cannot be decoded.
		InputStream is = context.getResources().openRawResource(id);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 将Bitmap转为Drawable
	 * 
	 * @param context
	 * @param bitmap
	 * @return
	 */
	public static Drawable bitmapToDrawable(final Context context, android.graphics.Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * 获取图片宽度
	 * 
	 * @param fromPath
	 * @return
	 */
	public static int getWidth(String fromPath) {

		int width = 0;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile only parses the header and fills outWidth
		// without allocating pixels; 0 stays the result only if decoding throws.
		options.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeFile(fromPath, options);
			width = options.outWidth;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return width;
	}

	/**
	 * 获取图片高度
	 * 
	 * @param fromPath
	 * @return
	 */
	public static int getHeight(String fromPath) {

		int height = 0;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Same header-only decode as getWidth, reading outHeight instead.
		options.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeFile(fromPath, options);
			height = options.outHeight;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return height;
	}

	/**
	 * 获取图片类型
	 * 
	 * @param fromPath
	 * @return
	 */
	public static String getType(String fromPath) {

		String type = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeFile(fromPath, options);
			type = options.outMimeType;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return type;
	}

	/**
	 * 转为Bitmap
	 * 
	 * @param path
	 *            路径
	 * @param rotate
	 *            需要旋转的角度
	 * @return
	 */
	public static android.graphics.Bitmap toBitmap(String path, int rotate) {

		return toZoomBitmap(path, 1, rotate);

	}

	/**
	 * 转为Bitmap
	 * 
	 * @param path
	 *            路径
	 * @param size
	 *            尺寸(px)
	 * @param rotate
	 *            需要旋转的角度
	 * @return
	 */
	public static android.graphics.Bitmap toBitmap(String path, int size, int rotate) {

		// Two header-only decodes give the dimensions, and the longer side divided by size becomes
		// the sample factor. Example: 4000x3000 with size 1000 gives 4.0, so 4; 1500x1000 gives
		// 1.5, rounded to 2; an image already within size keeps 1.
		int width = getWidth(path);
		int height = getHeight(path);
		float sampleSize = 1.0f;

		if (width > size || height > size) {

			if (width > height)
				sampleSize = width / (float) size;
			else
				sampleSize = height / (float) size;
		}

		// BitmapFactory rounds inSampleSize down to a power of two, so a factor of 3 decodes like
		// 2 and the result can exceed size.
		return toZoomBitmap(path, (int) (float) Math.round(sampleSize), rotate);

	}

	/**
	 * 转为Bitmap
	 * 
	 * @param path
	 *            路径
	 * @param sampleSize
	 *            缩放
	 * @param rotate
	 *            需要旋转的角度
	 * @return
	 */
	public static android.graphics.Bitmap toZoomBitmap(String path, int sampleSize, int rotate) {

		int degrees = getDegrees(path);
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		// RGB_565 stores two bytes per pixel and no alpha, so transparency is dropped.
		options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;

		try {
			// When the EXIF angle differs from rotate, the image is turned by their sum: EXIF 90
			// with rotate 0 turns 90. When they are equal, both 0 included, it is returned
			// unrotated. Any exception falls through to null.
			if (degrees != rotate) {
				return setRotate(BitmapFactory.decodeFile(path, options), degrees + rotate);
			} else
				return BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			return null;
		} catch (Exception error) {
			error.printStackTrace();
		}

		return null;
	}

	/**
	 * 压缩图片
	 * 
	 * @param bitmap
	 *            图片
	 * @param fixedSize
	 *            期望大小(byte)
	 * @param type
	 *            图片类型
	 * @param toPath
	 *            目标路径
	 * @return
	 */
	public static boolean compress(android.graphics.Bitmap bitmap, String type, long fixedSize, String toPath) {

		boolean result = false;
		if (bitmap == null)
			return result;

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		android.graphics.Bitmap.CompressFormat format;
		int bitmapQuality = 100;

		if (type != null && type.equals(PNG))
			format = android.graphics.Bitmap.CompressFormat.JPEG;
		else if (type != null && type.equals(WEBP))
			format = android.graphics.Bitmap.CompressFormat.WEBP;
		else
			format = android.graphics.Bitmap.CompressFormat.JPEG;

		// Qualities 100, 90, ... 0 are tried, eleven at most, and the first output not above
		// fixedSize is written. Example: with fixedSize 50000 and outputs of 120000, 70000 and
		// 45000 bytes, the quality 80 bytes are written.
		bitmap.compress(format, bitmapQuality, os);
		// 逐步降低品质，直到大小符合要求；始终超出时不写入文件
		do {
			if (os.toByteArray().length <= fixedSize) {
				return Stream.output(toPath, os.toByteArray());
			}
			bitmapQuality = bitmapQuality - 10;
			if (bitmapQuality < 0)
				break;
			// reset empties the buffer so the next encode replaces, rather than appends to, the
			// previous bytes.
			os.reset();
			bitmap.compress(format, bitmapQuality, os);
		} while (bitmapQuality >= 0);

		return result;
	}

	/**
	 * 压缩图片
	 * 
	 * @param bitmap
	 *            图片
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * @return
	 */
	public static android.graphics.Bitmap compress(android.graphics.Bitmap bitmap, int width, int height) {

		android.graphics.Bitmap result = null;
		if (bitmap == null)
			return result;

		int originalWidth = bitmap.getWidth();
		int originalHeight = bitmap.getHeight();
		Matrix matrix = new Matrix();

		// Each axis is scaled on its own, so aspect ratio is not kept: 400x200 to 100x100 uses
		// factors 0.25 and 0.5.
		matrix.postScale(width / (float) originalWidth, height / (float) originalHeight);
		result = android.graphics.Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);

		return result;
	}

	/**
	 * 压缩图片
	 * 
	 * @param bitmap
	 *            图片
	 * @param fixedSize
	 *            品质(1-100)
	 * @param type
	 *            图片类型
	 * @return
	 */
	public static android.graphics.Bitmap compress(android.graphics.Bitmap bitmap, int fixedSize, String type) {

		android.graphics.Bitmap result = null;
		if (bitmap == null)
			return result;

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		if (type != null && type.equals(PNG))
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, fixedSize, os);
		else if (type != null && type.equals(WEBP))
			bitmap.compress(android.graphics.Bitmap.CompressFormat.WEBP, fixedSize, os);
		else
			bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, fixedSize, os);

		// The encode and decode round trip keeps the dimensions but carries the format's
		// compression loss; fixedSize here is encoder quality, not a byte count.
		result = BitmapFactory.decodeStream(new ByteArrayInputStream(os.toByteArray()));
		return result;

	}

	/**
	 * 压缩图片
	 * 
	 * @param bitmap
	 *            图片
	 * @param fixedSize
	 *            品质(1-100)
	 * @param type
	 *            图片类型
	 * @param toPath
	 *            目标路径
	 * @return
	 */
	public static boolean compress(android.graphics.Bitmap bitmap, int fixedSize, String type, String toPath) {

		boolean result = false;
		if (bitmap == null)
			return result;

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		if (type != null && type.equals(PNG))
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, fixedSize, os);
		else if (type != null && type.equals(WEBP))
			bitmap.compress(android.graphics.Bitmap.CompressFormat.WEBP, fixedSize, os);
		else
			bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, fixedSize, os);

		result = Stream.output(toPath, os.toByteArray());
		return result;
	}

	/**
	 * 旋转
	 * 
	 * @param bitmap
	 * @param rotate
	 * @return
	 */
	public static android.graphics.Bitmap setRotate(android.graphics.Bitmap bitmap, int rotate) {

		Matrix matrix = new Matrix();
		matrix.setRotate(rotate);
		// For 90 or 270 degrees the result's width and height are swapped relative to the input.
		return android.graphics.Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

	}

	/**
	 * 获取图片旋转角度
	 * 
	 * @param path
	 * @return
	 */
	public static int getDegrees(String path) {

		int degrees = 0;

		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// A missing tag reads as ORIENTATION_NORMAL. That value, any other unlisted one such
			// as the mirrored orientations, and an IOException all leave 0.
			switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return degrees;
	}

	/**
	 * 取图形中间部分
	 * 
	 * @param bitmap
	 * @return
	 */
	public static android.graphics.Bitmap getCenterBitmap(android.graphics.Bitmap bitmap) {

		int reqWidth = bitmap.getWidth();
		int reqHeight = bitmap.getHeight();
		int reqSize = (reqWidth > reqHeight) ? reqHeight : reqWidth;
		int newBitmapWidth = 0;
		int newBitmapHeight = 0;
		android.graphics.Bitmap newBitmap = null;
		android.graphics.Bitmap result = null;

		if (Math.max(reqWidth, reqHeight) / (double) Math.min(reqWidth, reqHeight) * reqSize > Math.max(reqWidth, reqHeight)) {

			newBitmapWidth = (reqWidth > reqHeight) ? (int) (reqSize / (double) Math.min(reqWidth, reqHeight) * Math.max(reqWidth, reqHeight)) : reqSize;
			newBitmapHeight = (reqWidth > reqHeight) ? reqSize : (int) (reqSize / (double) Math.min(reqWidth, reqHeight) * Math.max(reqWidth, reqHeight));
		} else {

			newBitmapWidth = (reqWidth > reqHeight) ? (int) (reqSize / (double) Math.min(reqWidth, reqHeight) * Math.max(reqWidth, reqHeight)) : reqSize;
			newBitmapHeight = (reqWidth > reqHeight) ? reqSize : (int) (reqSize / (double) Math.min(reqWidth, reqHeight) * Math.max(reqWidth, reqHeight));
		}

		// Because reqSize equals the shorter side, the scale factor is 1 and newBitmap keeps the
		// original size, up to truncation: 400x300 stays 400x300.
		newBitmap = android.graphics.Bitmap.createScaledBitmap(bitmap, newBitmapWidth, newBitmapHeight, true);
		// The square is cut from the centre: for 400x300 the offsets are (400-300)*0.5 = 50 and 0,
		// giving 300x300.
		result = android.graphics.Bitmap.createBitmap(newBitmap, (int) ((newBitmap.getWidth() - reqSize) * 0.5),
				(int) ((newBitmap.getHeight() - reqSize) * 0.5), reqSize, reqSize);
		return result;
	}

	/**
	 * 转为圆形图片
	 * 
	 * @param bitmap
	 *            图片
	 * @param size
	 *            尺寸
	 * @return
	 */
	public static android.graphics.Bitmap getRoundBitmap(android.graphics.Bitmap bitmap, int size) {
		
		android.graphics.Bitmap bitmapTemp = getCenterBitmap(bitmap);
		// The square is scaled to size by size, which fixes the canvas dimensions below.
		bitmapTemp = compress(bitmapTemp, size, size);
		
		// ARGB_8888 keeps an alpha channel, so pixels outside the mask stay transparent.
		android.graphics.Bitmap result = android.graphics.Bitmap.createBitmap(bitmapTemp.getWidth(), bitmapTemp.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		RectF rectF = new RectF(0, 0, result.getWidth(), result.getHeight());

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The mask must be drawn before the transfer mode is set; its corner radii equal size, the
		// full side length.
		canvas.drawRoundRect(rectF, size, size, paint);

		// SRC_IN keeps the image only where the mask already has coverage, so the bitmap takes the
		// mask's rounded outline.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmapTemp, null, rectF, paint);
		return result;
	}
	
}
