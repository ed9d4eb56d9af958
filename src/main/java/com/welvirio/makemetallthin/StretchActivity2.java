/*
 * Editing screen that stretches one photo inside a StretchView. onCreate either decodes the local
 * file named by the "path" extra, sampled against the screen size, or starts RemoteLoadTask for
 * http and https paths; views and seek bars are wired only once a bitmap exists, and a missing
 * bitmap closes the screen. Button clicks move editMode between normal, vertical, horizontal and
 * scaling, switching bottom bars, overlays and stretch types, while seek bar changes turn progress
 * into a stretch factor. Later layout passes reload the "original" bitmap from the shared
 * BitmapCache, and onDestroy clears that cache and recycles the bitmap.
 */
package com.welvirio.makemetallthin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirio.makemetallthin.util.BitmapCache;
import com.welvirio.makemetallthin.util.BitmapUtils;
import com.welvirio.makemetallthin.util.NetworkUtils;
import com.welvirio.makemetallthin.util.SaveImageTask;
import com.welvirio.makemetallthin.util.StretchHandles;
import com.welvirio.makemetallthin.view.StretchView;
import com.welvirio.makemetallthin.view.VerticalSeekBar;

import java.io.InputStream;
import java.net.URL;

public class StretchActivity2 extends Activity implements ViewTreeObserver.OnGlobalLayoutListener,
		SeekBar.OnSeekBarChangeListener {

	private StretchView stretchView;
	private ImageView rotateButton, saveButton, backButton, resizeButton,
			resizeWidthButton, resizeHeightButton, cancelApplyButton,
			doneApplyButton, verticalModeButton;
	/**
	 * The "path" extra from MainActivity2, either a local file path or a URL.
	 */
	private String imagePath;
	/**
	 * Set by the decode in onCreate, by RemoteLoadTask on its background thread, by rotation, or
	 * from the cache on layout; recycled in onDestroy.
	 */
	private Bitmap bitmap;
	private VerticalSeekBar  verticalSeekBar;
	private SeekBar horizontalSeekBar;
	/**
	 * Read before decoding and passed to the decode as its target size.
	 */
	private int screenWidth, screenHeight;

	// Edit mode: 0 normal, 1 vertical, 2 horizontal, 3 scaling
	private int editMode = 0;

	// Vertical mode: 0 is locking width, 1 is locking aspect ratio
	private int stretchMode;

	// Flag for bitmaps first initialization
	private boolean firstLayout = true;

	// Layouts to display edit mode control
	private LinearLayout verticalScaleLayout, horizontalScaleLayout;
	/**
	 * mainBottomBar holds the normal tools; mainBottomBar2 replaces it while editMode is 3.
	 */
	private RelativeLayout mainBottomBar, mainBottomBar2;
	
	@Override
	public void onBackPressed() {
		// In scaling mode, back leaves the edit through the same path as cancel instead of
		// offering to exit.
		if (editMode == 3)
			restoreDefaultMode();
		else {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Exit");
			TextView title = new TextView(this);
			title.setText("Are you sure you want to exit!");
			title.setHeight(150);
			title.setGravity(Gravity.CENTER);
			alert.setView(title);
			alert.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					});

			// No just closes the dialog and keeps the screen open.
			alert.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					});

			alert.show();
		}
	}

	/**
	 * Initializes all view instances.
	 */
	protected void initViews() {
		rotateButton = (ImageView) this.findViewById(R.id.rotate_iv);
		saveButton = (ImageView) this.findViewById(R.id.save_iv);
		backButton = (ImageView) this.findViewById(R.id.back_iv);
		resizeButton = (ImageView) this.findViewById(R.id.resize_iv);
		resizeHeightButton = (ImageView) this
				.findViewById(R.id.resize_height_iv);
		resizeWidthButton = (ImageView) this.findViewById(R.id.resize_width_iv);
		stretchView = (StretchView) this.findViewById(R.id.custom_view);
		cancelApplyButton = (ImageView) this.findViewById(R.id.cancel_apply_iv);
		doneApplyButton = (ImageView) this.findViewById(R.id.done_apply_iv);
		horizontalSeekBar = (SeekBar) this.findViewById(R.id.scale_horizontal_range_bar);
		verticalSeekBar = (VerticalSeekBar) this.findViewById(R.id.scale_verticle_range_bar);
		// initViews is reached only after bitmap has been set, so the first layout pass hands a
		// decoded bitmap to the view.
		stretchView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		verticalModeButton = (ImageView) this.findViewById(R.id.vertical_mode_iv);
		verticalScaleLayout = (LinearLayout) this.findViewById(R.id.layout_vericle_scalerange);
		horizontalScaleLayout = (LinearLayout) this.findViewById(R.id.layout_horizontal_scalerange);
		mainBottomBar = (RelativeLayout) this.findViewById(R.id.main_bottombar);
		mainBottomBar2 = (RelativeLayout) this.findViewById(R.id.main_bottombar2);
	}

	/**
	 * Initializes seek bars.
	 */
	private void initSeekBars() {

		// The range is 0 to 50, starting at the middle; onProgressChanged adds 75, so 25 maps to
		// factor 1.0 and the ends map to 0.75 and 1.25.
		horizontalSeekBar.setMax(50);
		horizontalSeekBar.setProgress(25);
		horizontalSeekBar.setOnSeekBarChangeListener(this);

		verticalSeekBar.setMax(50);
		verticalSeekBar.setProgress(25);
		verticalSeekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_stretch2);

		// Reads screen size
		readScreenSize(getResources());

		// Reads image path get from MainActivity
		imagePath = getIntent().getStringExtra("path");

		// Any path containing http: or https: is fetched over the network instead of decoded from
		// disk.
		if (imagePath.contains("http:") || imagePath.contains("https:")) {

			// Check if internet connection is turned on
			if (NetworkUtils.getConnectionType(this) == 0) {
				// A connection type of 0 is treated as having no connection.
				Toast.makeText(this, "Turn on Internet to open this photo!",
						Toast.LENGTH_SHORT).show();
				finish();
			} else
				// Start the async task to download photo
				new RemoteLoadTask(this, imagePath).execute();
		} else {
			// Scale original photo to a smaller size
			bitmap = BitmapUtils.decodeSampledBitmap(this, screenWidth,
					screenHeight, true, null, imagePath);
			// A photo that cannot be decoded ends the screen, as a failed download does.
			if (bitmap == null) {
				finish();
				return;
			}
			// Init views and seek bars
			initViews();
			initSeekBars();

		}
	}

	@Override
	protected void onDestroy() {

		// Clear cache
		BitmapCache.getInstance().clear();

		// Clear bitmap
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
			// Only a hint to collect, so the recycled pixels can be reclaimed sooner.
			System.gc();
		}
		super.onDestroy();
	}

	@Override
	public void onGlobalLayout() {
		// The first pass keeps the bitmap decoded or downloaded earlier; every later pass replaces
		// the field with the cached "original" entry.
		if (firstLayout) {
			firstLayout = false;
		}
		// Read cached bitmap
		else
			bitmap = BitmapCache.getInstance().getBitmap(
					"original");
		// Runs on each layout pass, so each relayout hands the view a bitmap again.
		stretchView.setBitmap(bitmap);
	}

	private void readScreenSize(Resources res) {
		DisplayMetrics dm = res.getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	private void resetSeekBar(SeekBar seekBar) {
		// The listener is detached while the progress is reset, so setProgress does not reach
		// onProgressChanged and push a factor to stretchView.
		seekBar.setOnSeekBarChangeListener(null);
		switch (seekBar.getId()) {
		case R.id.scale_verticle_range_bar:
			// Only the vertical bar also has its max reset; both return to 25, which is factor
			// 1.0.
			verticalSeekBar.setMax(50);
			seekBar.setProgress(25);
			break;
		case R.id.scale_horizontal_range_bar:
			seekBar.setProgress(25);
			break;
		}
		seekBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * Restore the default bottom bar mode.
	 */
	private void restoreDefaultMode() {
		mainBottomBar.setVisibility(View.VISIBLE);
		mainBottomBar2.setVisibility(View.GONE);
		horizontalScaleLayout.setVisibility(View.GONE);
		verticalScaleLayout.setVisibility(View.GONE);
		stretchView.setOverlayVisible(false);
		// Drops any stretch that was not applied.
		stretchView.restoreOriginal();
		// 300 is the same stretch type that done_apply_iv sets when it leaves an edit.
		stretchView.setStretchType(300);
		editMode = 0;
		verticalModeButton.setVisibility(View.GONE);
	}

	/**
	 * The annotations cover the setBackground calls, which need API 16; older versions take the
	 * setBackgroundDrawable branch.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	public void onClick(View v) // When an ImageView is clicked...
	{
		switch (v.getId()) {
		case R.id.back_iv:
			// editMode is cleared first, so onBackPressed shows the exit dialog even from scaling
			// mode.
			editMode = 0;
			onBackPressed();
			break;
		case R.id.rotate_iv:

			// Get bitmap and rotate it
			Bitmap temp = stretchView.getResultBitmap();
			// A null result skips the rotation. rotate90 recycles the old result bitmap once the
			// rotated copy exists.
			if (temp != null) {
				bitmap = BitmapUtils.rotate90(temp);
				stretchView.setBitmap(bitmap);

				// Release the previous result bitmap
				temp.recycle();
			}
			break;
		case R.id.vertical_mode_iv:
			editMode = 1;
			stretchView.setOverlayVisible(true);
			resetSeekBar(horizontalSeekBar);
			// Each press toggles between lock-aspect (square) and lock-width, starting from
			// lock-width because resize_height_iv sets stretchMode to 0.
			if (stretchMode == 0) {
				// Vertical mode with lock aspect ratio option
				stretchView.setStretchType(StretchHandles.WIDTHMODE_SQUARE);
				if (Build.VERSION.SDK_INT < 16)
					verticalModeButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.line2_resize));
				else
					verticalModeButton.setBackground(getResources().getDrawable(
							R.drawable.line2_resize));
				stretchMode = 1;
			} else {
				// Vertical mode with lock width option
				stretchView.setStretchType(StretchHandles.WIDTHMODE_HORIZONTAL);
				stretchMode = 0;
				if (Build.VERSION.SDK_INT < 16)
					verticalModeButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.line4_resize));
				else
					verticalModeButton.setBackground(getResources().getDrawable(
							R.drawable.line4_resize));
			}
			// Each mode change goes back to the original image and drops any stretch not yet
			// applied.
			stretchView.restoreOriginal();
			break;
		case R.id.save_iv:
			// Saves the current result bitmap in the background through SaveImageTask.
			AsyncTask<Void, Integer, Void> saveTask = new SaveImageTask(this,
					stretchView.getResultBitmap());
			saveTask.execute();
			break;
		case R.id.resize_width_iv:
			resizeButton.setVisibility(View.VISIBLE);
			rotateButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.VISIBLE);
			verticalModeButton.setVisibility(View.GONE);
			horizontalScaleLayout.setVisibility(View.GONE);
			verticalScaleLayout.setVisibility(View.GONE);
			// Mode 2 is horizontal; the vertical toggle button stays hidden for it.
			editMode = 2;
			stretchView.setOverlayVisible(true);
			resetSeekBar(horizontalSeekBar);
			stretchView.setStretchType(StretchHandles.WIDTHMODE_DEFAULT);
			stretchView.restoreOriginal();
			break;
		case R.id.resize_height_iv:
			resizeButton.setVisibility(View.VISIBLE);
			rotateButton.setVisibility(View.GONE);
			verticalModeButton.setVisibility(View.VISIBLE);
			horizontalScaleLayout.setVisibility(View.GONE);
			verticalScaleLayout.setVisibility(View.GONE);
			saveButton.setVisibility(View.VISIBLE);
			editMode = 1;
			stretchMode = 0;
			stretchView.setOverlayVisible(true);
			resetSeekBar(verticalSeekBar);
			// Row stretch with lock width
			stretchView.setStretchType(StretchHandles.WIDTHMODE_HORIZONTAL);
			stretchView.restoreOriginal();
			break;
		case R.id.resize_iv:
			// Scaling can only be entered from vertical or horizontal mode; in any other mode the
			// click does nothing.
			if (editMode != 1 && editMode != 2)
				break;
			mainBottomBar.setVisibility(View.GONE);
			mainBottomBar2.setVisibility(View.VISIBLE);
			horizontalScaleLayout.setVisibility(View.GONE);
			verticalScaleLayout.setVisibility(View.GONE);
			verticalModeButton.setVisibility(View.GONE);
			stretchView.setOverlayVisible(false);
			// Shows the scale bar that matches the mode being left, before editMode becomes 3.
			if (editMode == 1)
				verticalScaleLayout.setVisibility(View.VISIBLE);
			else if (editMode == 2)
				horizontalScaleLayout.setVisibility(View.VISIBLE);
			editMode = 3;
			break;
		case R.id.cancel_apply_iv:
			resizeButton.setVisibility(View.GONE);
			// restoreDefaultMode discards the stretch through restoreOriginal and sets editMode
			// back to 0.
			restoreDefaultMode();
			break;
		case R.id.done_apply_iv:
			resizeButton.setVisibility(View.GONE);
			rotateButton.setVisibility(View.VISIBLE);
			verticalModeButton.setVisibility(View.GONE);
			mainBottomBar.setVisibility(View.VISIBLE);
			mainBottomBar2.setVisibility(View.GONE);
			horizontalScaleLayout.setVisibility(View.GONE);
			verticalScaleLayout.setVisibility(View.GONE);
			stretchView.setOverlayVisible(false);
			// Unlike cancel, done calls refreshBitmap instead of restoreOriginal. editMode is not
			// changed, so it stays 3 and a later back press runs restoreDefaultMode rather than
			// the exit dialog.
			stretchView.refreshBitmap();
			stretchView.setStretchType(300);
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		float factor = 0;
		// Progress 0 to 50 becomes 75 to 125, so the factor runs from 0.75 to 1.25; for example,
		// 25 becomes 100 and gives factor 1.0.
		progress += 75;
		switch (seekBar.getId()) {
		// The horizontal bar skips the switch body and gets its update only from the lines after
		// it.
		case R.id.scale_horizontal_range_bar:
			break;
		default:
			factor = progress / 100f;
			if (factor > 0 && factor < 2)
				stretchView.setStretchFactor(factor);
			Log.e("P", "" + factor);
			break;
		}
		// Runs for both bars, so the vertical bar gets the same factor twice per change.
		factor = progress / 100f;
		// The 0 to 2 bounds hold for every value this bar range can produce.
		if (factor > 0 && factor < 2)
			stretchView.setStretchFactor(factor);
		Log.e("P", "" + factor);

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Async task to download an image from an url.
	 */
	class RemoteLoadTask extends AsyncTask<Void, Integer, Void> {

		private ProgressDialog progressDialog;
		private Activity activity;
		private String url;

		public RemoteLoadTask(Activity activity, String url) {
			this.activity = activity;
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the download starts.
			progressDialog = ProgressDialog.show(activity,
					"Loading", "Loading the photo...",
					true);
			progressDialog.setCancelable(true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				URL url = new URL(this.url);
				InputStream in = url.openConnection().getInputStream();
				// Writes the outer activity's bitmap field from the background thread;
				// finishLoading reads it only after this method has returned.
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				// Any failure leaves bitmap null, and finishLoading then closes the screen.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			finishLoading(result);
		}

		protected void finishLoading(Void result) {
			if (progressDialog != null)
				progressDialog.dismiss();
			// A failed download closes the screen before any views are wired.
			if (bitmap == null) {
				activity.finish();
				return;
			}
			// Views are wired only after a download succeeds, so a failed download never reaches
			// them.
			initViews();
			initSeekBars();
			stretchView.setBitmap(bitmap);
			stretchView.invalidate();
		}
	}
}
