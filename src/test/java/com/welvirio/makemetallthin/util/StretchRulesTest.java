/*
 * Tests two helpers in isolation. BitmapUtils.calculateSampleSize, fed only the bounds fields, is
 * checked for power-of-two sample sizes, including photos turned by EXIF. StretchHandles, fed raw
 * down and move events over a 400 x 500 picture, is checked to refuse handle moves that leave the
 * picture, overlap a neighbour or jump past one. A last test checks that decoding a file Uri with
 * no media store row gives null.
 */
package com.welvirio.makemetallthin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StretchRulesTest {

	private static int sample(int width, int height, int reqWidth, int reqHeight, int orientation) {
		// Only outWidth and outHeight are set, as after a bounds-only decode.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;
		return BitmapUtils.calculateSampleSize(options, reqWidth, reqHeight, orientation);
	}

	@Test
	public void sampleSizeRoundsTheLargerRatioDownToAPowerOfTwo() {
		int normal = ExifInterface.ORIENTATION_NORMAL;
		// A photo smaller than the request is not reduced.
		assertEquals(1, sample(400, 300, 1080, 1920, normal));
		// The ratios are 4000/1080 ≈ 3.7 and 3000/1920 ≈ 1.56. The larger, 3.7, rounds down to 2.
		assertEquals(2, sample(4000, 3000, 1080, 1920, normal));
		// The ratios 6, 10 and 40 round down to 4, 8 and 16.
		assertEquals(4, sample(6000, 1000, 1000, 1000, normal));
		assertEquals(8, sample(10000, 1000, 1000, 1000, normal));
		assertEquals(16, sample(40000, 1000, 1000, 1000, normal));
		// A turned photo measures its height against the width asked for, and takes the smaller ratio.
		assertEquals(4, sample(4000, 3000, 800, 2000, normal));
		// Turned, the ratios are 3000/800 = 3.75 and 4000/2000 = 2. The smaller, 2, gives 2.
		assertEquals(2, sample(4000, 3000, 800, 2000, ExifInterface.ORIENTATION_ROTATE_90));
		// The ratios are 1000/800 = 1.25 and 500/1200 ≈ 0.42. The smaller, below 1, gives 0.
		assertEquals(0, sample(500, 1000, 800, 1200, ExifInterface.ORIENTATION_ROTATE_270));
	}

	private static void drag(StretchHandles handles, float x, float y, float toX, float toY) {
		// Events go straight to onTouch with no up, as one grab and one move.
		handles.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		handles.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
	}

	@Test
	public void handlesStayInsideThePictureAndApart() {
		// Four rows: handles centred at 100, 200, 300 and 400, each 50 px high.
		StretchHandles rows = new StretchHandles(RuntimeEnvironment.getApplication(), new RectF(0, 0, 400, 500), 301);
		// The first handle moves from 100 to 130, and the first strip's bottom follows it.
		drag(rows, 200, 100, 200, 130);
		assertEquals(130, rows.getStretchedRects()[0].bottom, 0);
		// At 10, the 50 px handle would reach above the picture top at 0, so the move is refused.
		drag(rows, 200, 130, 200, 10);
		assertEquals(130, rows.getStretchedRects()[0].bottom, 0);
		// At 160, the handle would span 135 to 185 and overlap the next handle at 175 to 225, so
		// it is refused.
		drag(rows, 200, 130, 200, 160);
		assertEquals(130, rows.getStretchedRects()[0].bottom, 0);
		// A press at 40 is outside the handle, which now spans 105 to 155, so nothing moves.
		drag(rows, 200, 40, 200, 60);
		assertEquals(130, rows.getStretchedRects()[0].bottom, 0);
		// One fast step past a neighbour, without touching it, is undone too.
		drag(rows, 200, 200, 200, 350);
		assertEquals(200, rows.getStretchedRects()[1].bottom, 0);
		// Landing on the neighbour at 300 is refused too.
		drag(rows, 200, 200, 200, 300);
		assertEquals(200, rows.getStretchedRects()[1].bottom, 0);

		// Three columns: handles centred at 100, 200 and 300, each 50 px wide.
		StretchHandles columns = new StretchHandles(RuntimeEnvironment.getApplication(), new RectF(0, 0, 400, 500), 302);
		// At 380, the right edge of the 50 px handle would be at 405, past 400, so the move is
		// refused. At 370 it ends at 395 and is accepted.
		drag(columns, 300, 250, 380, 250);
		assertEquals(300, columns.getStretchedRects()[3].left, 0);
		drag(columns, 300, 250, 370, 250);
		assertEquals(370, columns.getStretchedRects()[3].left, 0);
		// At 140, the handle would span 115 to 165 and overlap the handle at 100, so the move is
		// refused.
		drag(columns, 200, 250, 140, 250);
		assertEquals(200, columns.getStretchedRects()[2].left, 0);
		// The handle at 100 jumps to 250, past the one at 200, and is put back.
		drag(columns, 100, 250, 250, 250);
		assertEquals(100, columns.getStretchedRects()[1].left, 0);
	}

	@Test
	public void aPhotoWithoutAPathInTheMediaStoreDecodesToNull() {
		// No provider answers a file Uri, so the query gives no cursor.
		assertNull(BitmapUtils.decodeSampledBitmap(RuntimeEnvironment.getApplication(), 100, 100, true,
				Uri.parse("file:///sdcard/none.jpg"), null));
	}
}
