/*
 * Resizes a bitmap for a view by drawing a source rectangle of it into a destination rectangle on
 * a new ARGB_8888 bitmap. In CROP mode the destination is the full view size and the source is a
 * centred slice of the bitmap with the view's aspect ratio. In FIT mode the source is the whole
 * bitmap and the destination is the largest rectangle with the bitmap's ratio that fits inside the
 * view.
 */
package com.welvirio.makemetallthin.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ScaleUtils {

	public enum ScaleMode {
		CROP, FIT
	}

	public static Rect fitRect(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight, ScaleMode mode) {
		Rect fitRect;

		if (ScaleMode.FIT != mode) {
			fitRect = new Rect(0, 0, viewWidth, viewHeight);
			return fitRect;
		}

		final float bitmapRatio = (float) bitmapWidth / (float) bitmapHeight;
		final float viewRatio = (float) viewWidth / (float) viewHeight;

		// Example: a 400x200 bitmap (ratio 2) shown in a 300x300 view (ratio 1) gives a 300x150
		// destination.
		if (bitmapRatio > viewRatio) {
			fitRect = new Rect(0, 0, viewWidth, (int) ((float) viewWidth / bitmapRatio));
		} else {
			fitRect = new Rect(0, 0, (int) ((float) viewHeight * bitmapRatio), viewHeight);
		}

		return fitRect;
	}

	public static Rect cropRect(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight, ScaleMode mode) {
		Rect cropRect;

		if (ScaleMode.CROP != mode) {
			cropRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
			return cropRect;
		}

		final float bitmapRatio = (float) bitmapWidth / (float) bitmapHeight;
		final float viewRatio = (float) viewWidth / (float) viewHeight;

		// Example: a 400x200 bitmap in a 300x300 view gives w = 200 and offset 100, so the source
		// is (100,0)-(300,200).
		if (bitmapRatio > viewRatio) {
			int w = (int) (bitmapHeight * viewRatio);
			int offset = (bitmapWidth - w) / 2;
			cropRect = new Rect(offset, 0, w + offset, bitmapHeight);
		} else {
			int h = (int) (bitmapWidth / viewRatio);
			int offset = (bitmapHeight - h) / 2;
			cropRect = new Rect(0, offset, bitmapWidth, h + offset);
		}

		return cropRect;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int viewWidth, int viewHeight, ScaleMode mode) {

		final Rect cropRect = cropRect(bitmap.getWidth(), bitmap.getHeight(), viewWidth, viewHeight, mode);
		final Rect fitRect = fitRect(bitmap.getWidth(), bitmap.getHeight(), viewWidth, viewHeight, mode);
		// The new bitmap takes the size of the destination rectangle, which in FIT mode can be
		// smaller than the view on one axis.
		Bitmap cropBitmap = Bitmap.createBitmap(fitRect.width(), fitRect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cropBitmap);

		canvas.drawBitmap(bitmap, cropRect, fitRect, new Paint(Paint.FILTER_BITMAP_FLAG));

		return cropBitmap;
	}
}
