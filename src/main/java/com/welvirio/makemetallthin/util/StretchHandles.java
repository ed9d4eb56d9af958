/*
 * Lays out draggable divider lines over a picture rectangle and turns their positions into strips
 * of that rectangle. The constructor places the handles at even fractions of the bounds, chosen by
 * mode: three vertical lines at the quarters, four horizontal lines at the fifths, or two
 * horizontal lines at the thirds. onTouch passes events to onTouchMove, which selects a handle on
 * ACTION_DOWN and drags it on ACTION_MOVE through dragSelected. draw paints the lines and handle
 * images, and getStretchedRects cuts the bounds at the handle centres into one more strip than
 * there are handles.
 */
package com.welvirio.makemetallthin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.welvirio.makemetallthin.R;

public class StretchHandles {

	// stretch modes: three vertical handle lines
	public static final int WIDTHMODE_DEFAULT = 302;
	// four horizontal handle lines
	public static final int WIDTHMODE_HORIZONTAL = 301;
	// two horizontal handle lines
	public static final int WIDTHMODE_SQUARE = 304;

	private Bitmap downHandle;

	private Bitmap upHandle;

	private Paint linePaint;

	private Bitmap leftHandle;

	private Bitmap rightHandle;

	/**
	 * The picture area. The caller's RectF object is kept by reference, and the handles are laid
	 * out and confined within it.
	 */
	private RectF bounds;

	/**
	 * The handle hit by the last ACTION_DOWN, or null when that touch missed every handle, in
	 * which case moves are ignored.
	 */
	private RectF selectedRect;
	/**
	 * Each handle is a hit rectangle 50 px thick that spans the bounds and is centred on its line.
	 * The array order matches the on-screen order, left to right or top to bottom, and
	 * dragSelected keeps it that way.
	 */
	private RectF[] handles;

	private int mode;

	/**
	 * The last touch position. Each move applies only the change since this point, and then the
	 * point is updated.
	 */
	private float touchX;
	private float touchY;

	public StretchHandles(Context context, RectF rect, int widthmode) {
		mode = widthmode;
		bounds = rect;

		upHandle = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_handle_up);
		downHandle = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_handle_down);
		// All four images are scaled to 50x50 px, and that size sets the thickness of the hit
		// rectangles built below.
		upHandle = Bitmap.createScaledBitmap(upHandle, 50, 50, true);
		downHandle = Bitmap.createScaledBitmap(downHandle, 50, 50, true);

		rightHandle = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_handler_right);
		leftHandle = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_handler_left);
		rightHandle = Bitmap.createScaledBitmap(rightHandle, 50, 50, true);
		leftHandle = Bitmap.createScaledBitmap(leftHandle, 50, 50, true);

		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(5.0f);
		linePaint.setColor(context.getResources().getColor(R.color.white_color));

		// Example: for bounds 0..400 wide, the centres fall at 100, 200 and 300, and the first hit
		// rectangle spans 75..125. Any mode value other than the three constants leaves handles
		// null.
		if (widthmode == WIDTHMODE_DEFAULT) {
			handles = new RectF[3];

			handles[0] = new RectF();
			handles[0].left = bounds.left + bounds.width() / 4 - rightHandle.getWidth() / 2;
			handles[0].top = bounds.top;
			handles[0].right = bounds.left + bounds.width() / 4 + rightHandle.getWidth() / 2;
			handles[0].bottom = bounds.bottom;

			handles[1] = new RectF();
			handles[1].left = bounds.left + bounds.width() / 4 * 2 - rightHandle.getWidth() / 2;
			handles[1].top = bounds.top;
			handles[1].right = bounds.left + bounds.width() / 4 * 2 + rightHandle.getWidth() / 2;
			handles[1].bottom = bounds.bottom;

			handles[2] = new RectF();
			handles[2].left = bounds.left + bounds.width() / 4 * 3 - rightHandle.getWidth() / 2;
			handles[2].top = bounds.top;
			handles[2].right = bounds.left + bounds.width() / 4 * 3 + rightHandle.getWidth() / 2;
			handles[2].bottom = bounds.bottom;
		} else if (widthmode == WIDTHMODE_HORIZONTAL) {
			// Example: for bounds 0..500 high, the centres fall at 100, 200, 300 and 400.
			handles = new RectF[4];

			handles[0] = new RectF();
			handles[0].left = bounds.left;
			handles[0].top = bounds.top + bounds.height() / 5 - upHandle.getHeight() / 2;
			handles[0].right = bounds.right;
			handles[0].bottom = bounds.top + bounds.height() / 5 + upHandle.getHeight() / 2;

			handles[1] = new RectF();
			handles[1].left = bounds.left;
			handles[1].top = bounds.top + bounds.height() / 5 * 2 - upHandle.getHeight() / 2;
			handles[1].right = bounds.right;
			handles[1].bottom = bounds.top + bounds.height() / 5 * 2 + upHandle.getHeight() / 2;

			handles[2] = new RectF();
			handles[2].left = bounds.left;
			handles[2].top = bounds.top + bounds.height() / 5 * 3 - upHandle.getHeight() / 2;
			handles[2].right = bounds.right;
			handles[2].bottom = bounds.top + bounds.height() / 5 * 3 + upHandle.getHeight() / 2;

			handles[3] = new RectF();
			handles[3].left = bounds.left;
			handles[3].top = bounds.top + bounds.height() / 5 * 4 - upHandle.getHeight() / 2;
			handles[3].right = bounds.right;
			handles[3].bottom = bounds.top + bounds.height() / 5 * 4 + upHandle.getHeight() / 2;
		} else if (widthmode == WIDTHMODE_SQUARE) {
			// Example: for bounds 0..300 high, the centres fall at 100 and 200.
			handles = new RectF[2];

			handles[0] = new RectF();
			handles[0].left = bounds.left;
			handles[0].top = bounds.top + bounds.height() / 3 * 1 - upHandle.getHeight() / 2;
			handles[0].right = bounds.right;
			handles[0].bottom = bounds.top + bounds.height() / 3 * 1 + upHandle.getHeight() / 2;

			handles[1] = new RectF();
			handles[1].left = bounds.left;
			handles[1].top = bounds.top + bounds.height() / 3 * 2 - upHandle.getHeight() / 2;
			handles[1].right = bounds.right;
			handles[1].bottom = bounds.top + bounds.height() / 3 * 2 + upHandle.getHeight() / 2;
		}

	}

	/**
	 * The selection is cleared first, so a touch outside every handle leaves nothing to drag. The
	 * first handle in array order that contains the point wins.
	 */
	private void onTouchDown(MotionEvent ev) {
		touchX = ev.getX();
		touchY = ev.getY();
		selectedRect = null;
		for (RectF rect : handles) {
			if (rect.contains(touchX, touchY)) {
				selectedRect = rect;
				Log.d("touch", "touch rect");
				break;
			}
		}
	}

	private void onTouchMove(MotionEvent ev) {
		try {
			// The pointer count is read through reflection. Any event with more than one pointer
			// is ignored completely, while a failed lookup is only logged and the event is still
			// handled.
			int count = (Integer) MotionEvent.class.getMethod("getPointerCount").invoke(ev);
			if (count > 1) {
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Only ACTION_DOWN and ACTION_MOVE are acted on. Up and cancel events are ignored, so the
		// selection stays until the next down.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (selectedRect != null) {
				dragSelected(ev);
				// The touch point advances even when dragSelected undoes the step, so a rejected
				// step is dropped instead of being added to the next one.
				touchX = ev.getX();
				touchY = ev.getY();
			}
			break;
		}
	}

	/**
	 * In DEFAULT mode a vertical line is drawn at each handle's centre, and the left, down and
	 * right images are placed with their tops at the line's vertical middle. Handles 0 to 2 are
	 * read by index here. In the two horizontal modes each line runs across the bounds, with its
	 * image right-aligned and centred on it.
	 */
	public void draw(Canvas canvas) {

		if (mode == WIDTHMODE_DEFAULT) {
			Log.e("stretch", "horizontal");
			if (handles != null) {
				canvas.drawLine(handles[0].centerX(), handles[0].top, handles[0].centerX(), handles[0].bottom, linePaint);
			}
			// left
			canvas.drawBitmap(leftHandle, handles[0].centerX() - leftHandle.getWidth() / 2, handles[0].centerY(), null);

			canvas.drawLine(handles[1].centerX(), handles[1].top, handles[1].centerX(), handles[1].bottom, linePaint);

			// middle
			canvas.drawBitmap(downHandle, handles[1].centerX() - downHandle.getWidth() / 2, handles[1].centerY(), null);

			canvas.drawLine(handles[2].centerX(), handles[2].top, handles[2].centerX(), handles[2].bottom, linePaint);
			// right
			canvas.drawBitmap(rightHandle, handles[2].centerX() - rightHandle.getWidth() / 2, handles[2].centerY(), null);
		} else if (mode == WIDTHMODE_HORIZONTAL || mode == WIDTHMODE_SQUARE) {

			Log.e("stretch", "vertical");
			if (handles != null) {
				int i = 0;
				for (RectF rect : handles) {
					canvas.drawLine(rect.left, rect.centerY(), rect.right, rect.centerY(), linePaint);

					// Even indices get the up image and odd indices the down image, so HORIZONTAL
					// mode shows up, down, up, down from the top.
					if (i % 2 == 0) {
						canvas.drawBitmap(upHandle, rect.right - upHandle.getWidth(), rect.centerY() - upHandle.getHeight() / 2, null);
					} else {
						canvas.drawBitmap(downHandle, rect.right - downHandle.getWidth(), rect.centerY() - downHandle.getHeight() / 2, null);
					}

					i++;
				}
			}
		}
	}

	/**
	 * Neighbouring strips share an edge at a handle centre. Example: DEFAULT bounds 0..400 with
	 * centres at 100, 200 and 300 give four strips 100 wide each. An unknown mode, or DEFAULT with
	 * no handles, returns null.
	 */
	public RectF[] getStretchedRects() {

		if (mode == WIDTHMODE_DEFAULT) {
			if (handles != null) {
				RectF[] rects = new RectF[4];
				rects[0] = new RectF(bounds.left, bounds.top, handles[0].centerX(), bounds.bottom);
				rects[1] = new RectF(handles[0].centerX(), bounds.top, handles[1].centerX(), bounds.bottom);
				rects[2] = new RectF(handles[1].centerX(), bounds.top, handles[2].centerX(), bounds.bottom);
				rects[3] = new RectF(handles[2].centerX(), bounds.top, bounds.right, bounds.bottom);
				Log.e("rect height picRect Height", String.valueOf(rects[0].height()) + " " + String.valueOf(bounds.height()));
				return rects;
			}
		} else if (mode == WIDTHMODE_HORIZONTAL) {
			RectF[] rects = new RectF[5];
			rects[0] = new RectF(bounds.left, bounds.top, bounds.right, handles[0].centerY());
			rects[1] = new RectF(bounds.left, handles[0].centerY(), bounds.right, handles[1].centerY());
			rects[2] = new RectF(bounds.left, handles[1].centerY(), bounds.right, handles[2].centerY());
			rects[3] = new RectF(bounds.left, handles[2].centerY(), bounds.right, handles[3].centerY());
			rects[4] = new RectF(bounds.left, handles[3].centerY(), bounds.right, bounds.bottom);
			Log.e("rect width picRect width", String.valueOf(rects[0].width()) + " " + String.valueOf(bounds.width()));
			return rects;
		} else if (mode == WIDTHMODE_SQUARE) {
			RectF[] rects = new RectF[3];
			rects[0] = new RectF(bounds.left, bounds.top, bounds.right, handles[0].centerY());
			rects[1] = new RectF(bounds.left, handles[0].centerY(), bounds.right, handles[1].centerY());
			rects[2] = new RectF(bounds.left, handles[1].centerY(), bounds.right, bounds.bottom);
			Log.e("rect width picRect width", String.valueOf(rects[0].width()) + " " + String.valueOf(bounds.width()));
			return rects;
		}

		return null;
	}

	/**
	 * The move is undone if the handle would leave bounds, or overlap or pass another one. Handles
	 * therefore stay in order with centres at least 50 px apart and at least 25 px from the edges,
	 * so no strip is ever empty.
	 */
	public void dragSelected(MotionEvent ev) {
		Log.d("touch", "move1");
		if (mode == WIDTHMODE_DEFAULT) {
			// The handle is moved first and then tested. Every rejection offsets it back by the
			// same amount, so a refused step leaves it exactly where it was.
			selectedRect.offset(ev.getX() - touchX, 0);
			Log.d("touch", "move2");
			if (bounds.contains(selectedRect)) {
				Log.d("touch", "move4");
				// Example: with handles at 75..125 and 175..225, dragging the first by +60 gives
				// 135..185, which intersects the second, so the first handle returns to 75..125.
				for (RectF rect : handles) {
					// Every other handle is checked, also one the step lands exactly on. A step
					// that carries the handle past one without touching it is undone too.
					if (rect != selectedRect && (RectF.intersects(selectedRect, rect)
							|| (rect.left < selectedRect.left) != (rect.left < selectedRect.left - (ev.getX() - touchX)))) {
						selectedRect.offset(-(ev.getX() - touchX), 0);
						Log.d("touch", "move5");
						break;
					}
				}
			} else {
				selectedRect.offset(-(ev.getX() - touchX), 0);
				Log.d("touch", "move3");
			}
		} else if (mode == WIDTHMODE_HORIZONTAL || mode == WIDTHMODE_SQUARE) {
			Log.d("touch", "move6");
			// The same scheme works on the y axis for both horizontal-line modes, using the
			// vertical change since the last touch.
			selectedRect.offset(0, ev.getY() - touchY);
			if (bounds.contains(selectedRect)) {
				Log.d("touch", "move8");
				for (RectF rect : handles) {
					// Every other handle is checked, also one the step lands exactly on. A step
					// that carries the handle past one without touching it is undone too.
					if (rect != selectedRect && (RectF.intersects(selectedRect, rect)
							|| (rect.top < selectedRect.top) != (rect.top < selectedRect.top - (ev.getY() - touchY)))) {
						selectedRect.offset(0, -(ev.getY() - touchY));
						Log.d("touch", "move9");
						break;
					}
				}
			} else {
				Log.d("touch", "move7");
				selectedRect.offset(0, -(ev.getY() - touchY));
			}
		}
	}

	/**
	 * The owner sends every touch event here. Events are ignored unless the mode is one of the
	 * three known constants.
	 */
	public void onTouch(MotionEvent ev) {

		if (mode == WIDTHMODE_DEFAULT || mode == WIDTHMODE_HORIZONTAL || mode == WIDTHMODE_SQUARE) {
			onTouchMove(ev);
		}

	}

}
