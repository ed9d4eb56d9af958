package com.welvirio.makemetallthin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welvirio.makemetallthin.R;
import com.welvirio.makemetallthin.util.BitmapCache;
import com.welvirio.makemetallthin.util.ScaleUtils;
import com.welvirio.makemetallthin.util.StretchHandles;

/**
 * Shows one bitmap centred in the view, optionally with an outline and stretch handles on top, and
 * rebuilds it by stretching the middle segments of the image.
 */
public class StretchView extends View {
	private Bitmap bitmap; // the image currently displayed
	private Paint paint;  // the paint for drawing indicator
	private RectF picRect; // rectangle of the image
	private Matrix matrix; // the transform which maps view coordinates onto the image
	
	// the bitmaps cached
	private BitmapCache bitmapCache;
	
	// the view width and height
	private int viewWidth;
	private int viewHeight;
	
	// the factor to stretch
	private float stretchFactor;
	private int defaultSize = 200;
	
	private StretchHandles stretchHelper;
	private RectF[] segments;
	
	private int stretchType;
	private boolean overlayVisible;
	
	public StretchView(Context context) {
		super(context);
		initView(context);
	}

	public StretchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public StretchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public void setOverlayVisible(boolean visible) {
		overlayVisible = visible;
		invalidate();
	}

	private void initView(Context context) {
		// Get a Bitmap object 
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		
		// set the paint used for indicator
		int paintColor = context.getResources().getColor(R.color.white_color);
		paint = new Paint();
		paint.setColor(paintColor);
		paint.setStrokeWidth(5.0f);
		paint.setStyle(Paint.Style.STROKE);
		
		// get the bitmap cache
		bitmapCache = BitmapCache.getInstance();
	}
	
	/**
	 * The first and last rects keep their size; only the ones between are widened by aFactor, and
	 * the height never changes. For example, widths 100, 50 and 100 with factor 1.2 give 100 + 60
	 * + 100 = 260. The rects must lie inside aBitmap, and an empty array gives a zero width, which
	 * Bitmap.createBitmap rejects.
	 */
	public Bitmap stretchHorizontally(Bitmap aBitmap, RectF[] aRects, float aFactor) {
		int bmpHeight = aBitmap.getHeight();
		
		/** adjust rectangle and calculate total width */
		Matrix matrix = new Matrix();
		RectF[] rects = new RectF[aRects.length];
		for(int i = 0; i < aRects.length; i++) {
			if(i!=0 && i<aRects.length-1){
				matrix.setScale(aFactor, 1);
			} else {
				matrix.setScale(1, 1);
			}
			
			RectF rect = aRects[i];
			RectF newRect = new RectF();
			// mapRect scales about the origin, so left and right move too; only the width is used
			// from here on.
			matrix.mapRect(newRect,rect);
			rects[i] = newRect;
		}
		
		// calculate the target bitmap width
		float bmpWidth = 0;
		for(int i = 0; i<rects.length; i++) {
			bmpWidth = bmpWidth + rects[i].width();
		}
		
        Bitmap bmpRet = Bitmap.createBitmap((int)bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpRet);
        
        // fill the canvas with transparent color
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		Bitmap tempBmp = null;
		int totalX = 0;
		for(int i = 0; i<rects.length; i++) {
			if(i!=0 && i<rects.length-1){
				matrix.setScale(aFactor, 1);
			} else {
				matrix.setScale(1, 1);
			}
			
			// get the bitmap of each segment, apply transform matrix on it
			RectF rect = aRects[i];
			tempBmp = Bitmap.createBitmap(aBitmap, (int)rect.left, (int)rect.top, (int)rect.width(), (int)rect.height(), matrix, true);
			canvas.drawBitmap(tempBmp, totalX, 0, null);
			
			// increase the x coordinate
			totalX = tempBmp.getWidth() + totalX;
		}
		
		// recycle the temp bitmap
		if(tempBmp != null && !tempBmp.isRecycled()) {
			tempBmp.recycle();
		}
	
		System.gc();
		return bmpRet;
	}

	public RectF getPicRect() {
		return picRect;
	}

	/**
	 * Returns the cached "original" entry, not the bitmap currently displayed.
	 */
	public Bitmap getResultBitmap() {
		return bitmapCache.getBitmap("original");
	}

	public int getStretchType() {
		return stretchType;
	}

	/**
	 * Same as stretchHorizontally with the axes swapped: the middle rects grow in height by
	 * aFactor, and the output keeps the source width.
	 */
	public Bitmap stretchVertically(Bitmap aBitmap, RectF[] aRects, float aFactor) {
		int bmpWidth = aBitmap.getWidth();
		
		/** adjust rectangle and calculate total height */
		Matrix matrix = new Matrix();
		RectF[] rects = new RectF[aRects.length];
		matrix.setScale(1, aFactor);
		for(int i = 0; i < aRects.length; i++) {
			if(i!=0 && i<aRects.length-1){
				matrix.setScale(1, aFactor);
			} else {
				matrix.setScale(1, 1);
			}
			
			RectF rect = aRects[i];
			RectF newRect = new RectF();
			matrix.mapRect(newRect,rect);
			rects[i] = newRect;
		}
		
		// calculate the target bitmap height
		int bmpHeight = 0;
		for(int i = 0; i<rects.length; i++) {
			// Each height is truncated before it is summed, unlike the float width sum in
			// stretchHorizontally.
			bmpHeight = bmpHeight + (int)rects[i].height();
		}
		
        Bitmap bmpRet = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpRet);
        
        // fill the canvas with transparent color
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		Bitmap tempBmp = null;
		int totalY = 0;
		for(int i = 0; i<rects.length; i++) {
			if(i!=0 && i<rects.length-1){
				matrix.setScale(1, aFactor);
			} else {
				matrix.setScale(1, 1);
			}
			
			// get the bitmap of each segment, apply transform matrix on it
			RectF rect = aRects[i];
			tempBmp = Bitmap.createBitmap(aBitmap, (int)rect.left, (int)rect.top, (int)rect.width(), (int)rect.height(), matrix, true);
			canvas.drawBitmap(tempBmp, 0, totalY, null);
			
			// increase the y coordinate
			totalY = tempBmp.getHeight() + totalY;
		}
		
		// recycle the temp bitmap
		if(tempBmp != null && !tempBmp.isRecycled()) {
			tempBmp.recycle();
		}
	
		System.gc();
		return bmpRet;
	}
	
	public int getViewHeight() {
		return viewHeight;
	}

	public int getViewWidth() {
		return viewWidth;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(bitmap != null) {
			canvas.drawBitmap(bitmap, 
								viewWidth/2 - bitmap.getWidth()/2, 
								viewHeight/2 - bitmap.getHeight()/2, null);
		}
		
		// The outline and handles appear only while overlayVisible is set; the bitmap is always
		// drawn.
		if(picRect != null && overlayVisible)  {
			canvas.drawRect(picRect, paint);
		}
		
		if(stretchHelper!=null && overlayVisible)
			stretchHelper.draw(canvas);
		
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// store the width and height for calculation
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		setMeasuredDimension(viewWidth, viewHeight);
	}

	// update the view size after change happen
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		viewWidth = w;
		viewHeight = h;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		// Always consumes the event so that the move and up events after a down keep arriving
		// here.
		if(stretchHelper!=null){
			stretchHelper.onTouch(event);
		}
			
		
		invalidate();
		return true;
	}
	
	public void restoreOriginal() {
		bitmap = bitmapCache.getBitmap("original");
		invalidate();
	}
	
	/**
	 * Fits the displayed bitmap again and caches it as the new "original", so later stretches
	 * start from the stretched result.
	 */
	public void refreshBitmap() {
		setBitmap(bitmap);
	}
	
	/**
	 * return the currently displayed bitmap
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	/**
	 * Needs the view to be measured first, because the size comes from viewWidth and viewHeight.
	 * The fitted copy becomes "original", the base for every later stretch.
	 */
	public void setBitmap(Bitmap aBitmap) {
	    // scale the bitmap to be fit the view
		bitmap = ScaleUtils.scaleBitmap(aBitmap, (int)(viewWidth*0.95f), (int)(viewHeight*0.95f), ScaleUtils.ScaleMode.FIT);
		
		// create a temp bitmap, with the same size as above bitmap
		Bitmap tempBitmap = Bitmap.createBitmap(bitmap.getWidth(), 
												bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		// set the outer boundary of the bitmap 
		int drawableX = getWidth()/2 - bitmap.getWidth()/2;
		int drawableY = getHeight()/2 -  bitmap.getHeight()/2;
		picRect = new RectF(drawableX, drawableY, drawableX + bitmap.getWidth(), drawableY + bitmap.getHeight());
		
		// store the bitmap to the bitmap cache
		bitmapCache.putBitmap("original", bitmap);
		bitmapCache.putBitmap("temp", tempBitmap);
		
		// Construct the transform matrix which map the view to the original bitmap
		matrix = new Matrix();
		// Maps view points to bitmap pixels. For example, with picRect at (30, 50), the view point
		// (130, 60) maps to (100, 10).
		matrix.setTranslate(-picRect.left, -picRect.top);
		
		invalidate();
	}
	
	public void setStretchFactor(float aFactor) {
		// Factors outside 0.75 to 1.25 inclusive, including NaN, only trigger a redraw.
		if(!(aFactor<=1.25f && aFactor>=0.75f)) {
			invalidate();
			return;
		}
		
		stretchFactor = aFactor;		
		// Each call starts again from "original", so successive factors replace each other rather
		// than compound.
		Bitmap originalBitmap = bitmapCache.getBitmap("original");
		
		switch(stretchType) {
		// Types 301 and 304 stretch vertically, 302 horizontally; any other type leaves the bitmap
		// unchanged. Needs setStretchType and setBitmap to have run first.
		case StretchHandles.WIDTHMODE_HORIZONTAL:
		case StretchHandles.WIDTHMODE_SQUARE:
			segments = stretchHelper.getStretchedRects();
			
			// calculate the new stretched segment rectangles
			RectF[] newRects = new RectF[segments.length];
			for(int i = 0; i < segments.length; i++) {
				RectF rect = new RectF();
				matrix.mapRect(rect,segments[i]);
				newRects[i] = rect;
			} 
			
			bitmap = stretchVertically(originalBitmap, newRects, stretchFactor);
			break;
		case StretchHandles.WIDTHMODE_DEFAULT:
			segments = stretchHelper.getStretchedRects();
			
			// calculate the new stretched segment rectangles
			newRects = new RectF[segments.length];
			for(int i = 0; i < segments.length; i++) {
				RectF rect = new RectF();
				matrix.mapRect(rect,segments[i]);
				newRects[i] = rect;
			} 
			
			bitmap = stretchHorizontally(originalBitmap, newRects, stretchFactor);
			break;
		}

		invalidate();
	}

	/**
	 * Call after setBitmap, so the handles are built from a non-null picRect.
	 */
	public void setStretchType(int aStretchType) {
		this.stretchType = aStretchType;
		stretchHelper = new StretchHandles(getContext(), picRect, stretchType);
		invalidate();
	}
}
