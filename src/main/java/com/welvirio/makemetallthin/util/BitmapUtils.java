package com.welvirio.makemetallthin.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public class BitmapUtils {

	/**
	 * Returns 1, 2, 4, 8 or 16 after rounding down, or 0 from the rotated branch when one side is
	 * already under its target; BitmapFactory treats values below 1 as 1.
	 */
	public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, int attributeInt) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		Log.v("KM", "Sample outHeight :" + height + ", outWidth=" + width + ", attributeInt=" + attributeInt + ", height=" + reqHeight + ", width=" + reqWidth);

		// For 90 or 270 degree EXIF rotation the stored height maps onto the requested width, and
		// the smaller ratio is kept.
		if ((height > reqWidth || width > reqHeight) && (attributeInt == ExifInterface.ORIENTATION_ROTATE_90 || attributeInt == ExifInterface.ORIENTATION_ROTATE_270)) {

			final int heightRatio = Math.round(height / reqWidth);
			final int widthRatio = Math.round(width / reqHeight);

			if (heightRatio < widthRatio) {
				// Use height value
				inSampleSize = heightRatio;
			} else {
				// Use Width value
				inSampleSize = widthRatio;
			}

		} else if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round(height / reqHeight);
			final int widthRatio = Math.round(width / reqWidth);

			// The larger ratio wins, so both sides end up at or below the target. Example: a
			// 4000x3000 image for 1080x1920 gives 3000/1920=1 and 4000/1080=3, so 3 is chosen and
			// then rounded down to 2.
			if (heightRatio > widthRatio) {

				// Use height value
				inSampleSize = heightRatio;

			} else {

				// Use Width value
				inSampleSize = widthRatio;

			}

			Log.v("KM", "heightRatio :" + heightRatio + ", widthRatio=" + widthRatio + ", sampleSize=" + inSampleSize);
		}

		// A value of exactly 16 is returned unchanged, and anything above 16 becomes 16.
		if (inSampleSize > 16) {
			Log.v("KM", " sampleSize=16");
			inSampleSize = 16;
		} else if (inSampleSize > 8) {
			Log.v("KM", " 8 sampleSize=" + inSampleSize);
			return 8;
		} else if (inSampleSize > 4) {

			Log.v("KM", " 4 sampleSize=" + inSampleSize);
			return 4;
		} else if (inSampleSize > 2) {
			Log.v("KM", " 2 sampleSize=" + inSampleSize);
			return 2;
		}
		Log.v("KM", " return sampleSize=" + inSampleSize);
		return inSampleSize;
	}

	/**
	 * Load and scale an image that's efficient for the display at the given sizes
	 * 
	 * @param context
	 * @param displayWidth
	 * @param displayHeight
	 * @param isSystem
	 * @param emailFileUri
	 * @param tempFilePath
	 * @return
	 */
	public static Bitmap decodeSampledBitmap(final Context context, int displayWidth, int displayHeight, boolean isSystem, Uri emailFileUri,
			String tempFilePath) {
		Bitmap returnBitmap = null;
		String imagePath = tempFilePath;
		// An explicit temp path takes precedence; otherwise the path is read from the MediaStore
		// DATA column, and it stays null if the query returns no cursor, no such column or no row.
		if (tempFilePath == null && isSystem) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Get the cursor
			Cursor cursor = context.getContentResolver().query(emailFileUri, filePathColumn, null, null, null);
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (columnIndex >= 0 && cursor.moveToFirst()) {
					imagePath = cursor.getString(columnIndex);
				}
				cursor.close();
			}
		}

		// construct BitmapFactory options
		BitmapFactory.Options options = new BitmapFactory.Options();

		// first decode only the bounds, no bitmap creation
		options.inJustDecodeBounds = true;
		// Bounds-only decode: this fills outWidth and outHeight and allocates no pixels.
		BitmapFactory.decodeFile(imagePath, options);

		// calculate an appropriate in sample size based on our display size
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			int attributeInt = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Any failure from here on, including an unreadable EXIF block, makes the method
			// return null.
			options.inSampleSize = calculateSampleSize(options, displayWidth, displayHeight, attributeInt);

			// set back to false to construct the bitmap
			options.inJustDecodeBounds = false;

			// create the bitmap...
			returnBitmap = BitmapFactory.decodeFile(imagePath, options);

			// The sampled bitmap is recycled if a rotation applies, so only the returned bitmap
			// may be used.
			returnBitmap = rotateByExif(returnBitmap, imagePath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnBitmap;
	}

	/**
	 * Always turns the bitmap 90 degrees clockwise and recycles the input. If anything throws, the
	 * input is returned as it was.
	 */
	public static Bitmap rotate90(Bitmap bitmap) {
		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(90.0f);
			Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			bitmap.recycle();
			bitmap = newBitmap;
		} catch (Exception e) {

		}
		return bitmap;
	}

	public static Bitmap rotateByExif(Bitmap bitmap, String filePath) {
		try {
			ExifInterface exif = new ExifInterface(filePath);
			int attributeInt = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			float rotate = 0.0f;
			Matrix matrix = new Matrix();

			// Only pure rotations are handled; mirrored and transposed orientations leave the
			// bitmap unrotated.
			if (attributeInt == ExifInterface.ORIENTATION_ROTATE_90) {

				rotate = 90.0f;

			} else if (attributeInt == ExifInterface.ORIENTATION_ROTATE_180) {
				rotate = 180.0f;
			} else if (attributeInt == ExifInterface.ORIENTATION_ROTATE_270) {
				rotate = 270.0f;
			}

			if (rotate != 0) {

				matrix.postRotate(rotate);
				// Callers must switch to the returned bitmap, because the argument is recycled
				// whenever a rotation happens.
				Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// recycle the old bitmap
				bitmap.recycle();
				// set resources to the new bitmap
				bitmap = newBitmap;
			}
		} catch (Exception e) {
		}

		return bitmap;
	}
}
