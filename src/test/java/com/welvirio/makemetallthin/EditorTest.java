/*
 * Exercises the editor screen and its stretch view end to end. It covers loading local and
 * downloaded photos, fitting them to the view and turning them by EXIF, stretching taller or wider
 * with handles and scale bars, applying or cancelling, rotating, saving and sharing, and leaving
 * with back. The helpers open the editor with a "path" extra, click views or dialog buttons and
 * then drain the main looper, so the state is settled before each assert. await covers work that
 * finishes on other threads. Native graphics mode makes real pixels, so sizes and colours can be
 * checked.
 */
package com.welvirio.makemetallthin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.sun.net.httpserver.HttpServer;
import com.welvirio.makemetallthin.view.StretchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

	/**
	 * Runs every task queued on the main looper. Each helper action calls it so that posted work
	 * is done before the asserts.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 100 times with a 100 ms sleep, about ten seconds, and idles between checks so
	 * that background results posted to the main thread arrive. The final assertTrue turns a
	 * timeout into a test failure.
	 */
	private static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** A blue photo of w x h pixels with a yellow top left quarter. */
	private static File photo(int w, int h, Bitmap.CompressFormat format) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLUE);
		// Confines the next fill to the top left w/2 by h/2. For example, 800 x 400 gives a 400 x
		// 200 yellow block, which the rotate test uses to tell which way the photo turned.
		canvas.clipRect(0, 0, w / 2, h / 2);
		canvas.drawColor(Color.YELLOW);
		File file = File.createTempFile("photo", format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			// The quality of 95 affects only JPEG; PNG is lossless and ignores it.
			bitmap.compress(format, 95, out);
		}
		return file;
	}

	/**
	 * The editor takes its photo from the "path" extra, which the tests give either a file path or
	 * an http URL.
	 */
	private static StretchActivity2 open(String path) {
		Intent intent = new Intent().putExtra("path", path);
		StretchActivity2 activity = Robolectric.buildActivity(StretchActivity2.class, intent).setup().get();
		idle();
		return activity;
	}

	private static StretchView view(Activity activity) {
		return (StretchView) activity.findViewById(R.id.custom_view);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	private static float aspect(Bitmap bitmap) {
		return bitmap.getWidth() / (float) bitmap.getHeight();
	}

	@Test
	public void localPhotoIsFittedAndTurnedByExif() throws Exception {
		StretchView view = view(open(photo(800, 400, Bitmap.CompressFormat.JPEG).getPath()));
		Bitmap shown = view.getBitmap();
		// The photo is fitted inside the view, with its width at 95% of the view width truncated
		// to an int. A 2:1 photo is limited by width, so a 1000 px wide view would show it 950 px
		// wide.
		assertTrue(shown.getWidth() <= view.getWidth() && shown.getHeight() <= view.getHeight());
		assertEquals((int) (view.getWidth() * 0.95f), shown.getWidth());
		assertEquals(2f, aspect(shown), 0.02f);

		File turned = photo(800, 400, Bitmap.CompressFormat.JPEG);
		ExifInterface exif = new ExifInterface(turned.getPath());
		// Only the EXIF tag changes and the pixels stay 800 x 400. The editor must apply the 90
		// degree turn itself to reach the 0.5 aspect checked below.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		// Writes the changed tag back into the JPEG file.
		exif.saveAttributes();
		assertEquals(0.5f, aspect(view(open(turned.getPath())).getBitmap()), 0.02f);
		// A path that holds no photo ends the screen, as a failed download does.
		assertTrue(open(new File(turned.getParent(), "none.jpg").getPath()).isFinishing());
	}

	@Test
	public void remotePhotoIsDownloadedOrTheScreenFinishes() throws Exception {
		// A 300 x 600 PNG, so a correct download has an aspect of 0.5.
		byte[] png = Files.readAllBytes(photo(300, 600, Bitmap.CompressFormat.PNG).toPath());
		// Port 0 lets the system choose a free port. The second 0 keeps the server's default
		// backlog.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only /photo.png is registered, so the JDK server answers any other path with 404. The
		// missing photo case uses this.
		server.createContext("/photo.png", exchange -> {
			// Sends the exact body length before writing the bytes.
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			StretchActivity2 loaded = open(base + "/photo.png");
			// The download runs in the background, and the picture rect becomes non-null once the
			// photo has been placed in the view.
			await(() -> view(loaded).getPicRect() != null);
			assertEquals(0.5f, aspect(view(loaded).getBitmap()), 0.02f);
			assertFalse(loaded.isFinishing());

			StretchActivity2 missing = open(base + "/none.png");
			// A 404 ends the screen, but only after the request fails, hence the await.
			await(missing::isFinishing);
		} finally {
			// Stopping in finally frees the port even when an assertion above fails.
			server.stop(0);
		}

		Context context = RuntimeEnvironment.getApplication();
		// With no active network, the editor finishes at once, before any request is made. That is
		// why no await is needed even though the server is already stopped.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(open(base + "/photo.png").isFinishing());
		assertEquals("Turn on Internet to open this photo!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Sends a down and then a move with no up, so the view is still tracking the grabbed handle
	 * when the test reads the result.
	 */
	private static void drag(View view, float x, float y, float toY) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, toY, 0));
	}

	/**
	 * Reads one pixel of the button's bitmap background to tell which icon is showing. This
	 * requires the background to be a BitmapDrawable.
	 */
	private static int background(View button) {
		return ((BitmapDrawable) button.getBackground()).getBitmap().getPixel(10, 10);
	}

	@Test
	public void makeTaller() throws Exception {
		StretchActivity2 activity = open(photo(400, 400, Bitmap.CompressFormat.PNG).getPath());
		StretchView view = view(activity);
		Bitmap original = view.getResultBitmap();
		click(activity, R.id.resize_height_iv);
		// 301 is the height stretch type. The vertical mode button toggles it between 301 and 304
		// and swaps its icon each time.
		assertEquals(301, view.getStretchType());
		View mode = activity.findViewById(R.id.vertical_mode_iv);
		// Stored so the test can check that the icon changes and then comes back after the second
		// toggle.
		int fourLines = background(mode);
		click(activity, R.id.vertical_mode_iv);
		assertEquals(304, view.getStretchType());
		assertNotEquals(fourLines, background(mode));
		click(activity, R.id.vertical_mode_iv);
		assertEquals(301, view.getStretchType());
		assertEquals(fourLines, background(mode));

		// With a vertical type chosen, the resize button shows the vertical scale bar.
		click(activity, R.id.resize_iv);
		View bar = activity.findViewById(R.id.scale_verticle_range_bar);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_vericle_scalerange).getVisibility());
		// A press at x = 5 sets the bar from the touch. The asserts require this to add more than
		// 10% height while keeping the width.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0));
		Bitmap taller = view.getBitmap();
		assertEquals(original.getWidth(), taller.getWidth());
		assertTrue(taller.getHeight() > original.getHeight() * 1.1);
		// Cancel drops the preview, so the shown bitmap becomes the committed result object again.
		click(activity, R.id.cancel_apply_iv);
		assertSame(view.getResultBitmap(), view.getBitmap());
		assertEquals(original.getHeight(), view.getBitmap().getHeight());

		// A handle dragged up widens the stretched strip below it, so the same factor adds rows.
		click(activity, R.id.resize_height_iv);
		RectF picture = view.getPicRect();
		// One fifth of the picture height is where the first of the four row handles sits.
		float handle = picture.top + picture.height() / 5;
		drag(view, picture.centerX(), handle, handle - 20);
		// Sets the factor directly, so the only difference from the earlier preview is the
		// handle's position.
		view.setStretchFactor(1.25f);
		assertTrue(view.getBitmap().getHeight() > taller.getHeight());
		click(activity, R.id.resize_iv);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0));
		float stretched = aspect(view.getBitmap());
		// Done commits the preview, so the committed aspect matches the one shown.
		click(activity, R.id.done_apply_iv);
		assertEquals(stretched, aspect(view.getResultBitmap()), 0.01f);
		// Starting from a square, an aspect below 0.9 means the height grew by at least about 11%.
		assertTrue(stretched < 0.9f);
	}

	@Test
	public void makeWider() throws Exception {
		StretchActivity2 activity = open(photo(400, 800, Bitmap.CompressFormat.PNG).getPath());
		StretchView view = view(activity);
		Bitmap original = view.getResultBitmap();
		click(activity, R.id.resize_width_iv);
		assertEquals(302, view.getStretchType());
		click(activity, R.id.resize_iv);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_horizontal_scalerange).getVisibility());
		((SeekBar) activity.findViewById(R.id.scale_horizontal_range_bar)).setProgress(50);
		// setProgress fires the bar's listener, which rebuilds the preview wider with the height
		// unchanged.
		Bitmap wider = view.getBitmap();
		assertEquals(original.getHeight(), wider.getHeight());
		assertTrue(wider.getWidth() > original.getWidth() * 1.1);
		click(activity, R.id.done_apply_iv);
		assertTrue(aspect(view.getResultBitmap()) > aspect(original) * 1.1);
	}

	@Test
	public void rotateTurnsThePhoto() throws Exception {
		StretchActivity2 activity = open(photo(800, 400, Bitmap.CompressFormat.PNG).getPath());
		click(activity, R.id.rotate_iv);
		Bitmap turned = view(activity).getBitmap();
		// The 800 x 400 photo becomes 400 x 800 after the turn.
		assertEquals(0.5f, aspect(turned), 0.02f);
		// Clockwise: the yellow top left quarter comes to the top right.
		assertEquals(Color.YELLOW, turned.getPixel(turned.getWidth() - 5, 5));
		assertEquals(Color.BLUE, turned.getPixel(5, 5));
	}

	@Test
	public void saveWritesAPngAndShares() throws Exception {
		StretchActivity2 activity = open(photo(400, 400, Bitmap.CompressFormat.PNG).getPath());
		Bitmap result = view(activity).getResultBitmap();
		click(activity, R.id.save_iv);
		// String.valueOf turns a message that is not yet set into "null", so the poll keeps
		// waiting instead of throwing.
		await(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Saved in: "));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The first line of the message holds the saved path after the "Saved in: " prefix.
		String path = shadowOf(dialog).getMessage().toString().split("\n")[0].substring("Saved in: ".length());
		// The editor saves into the image_path folder under external storage.
		File folder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.image_path));
		assertEquals(folder, new File(path).getParentFile());
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(result.getWidth(), saved.getWidth());
		assertEquals(result.getHeight(), saved.getHeight());

		// The positive button shares the saved file as an ACTION_SEND wrapped in a chooser.
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// A file where the folder should be makes the save fail.
		for (File file : folder.listFiles())
			file.delete();
		// delete removes only an empty directory, hence the loop above. createNewFile then puts a
		// plain file where the folder was, so the folder cannot be made.
		folder.delete();
		folder.createNewFile();
		click(activity, R.id.save_iv);
		await(() -> "Saving Failed!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void backAsksBeforeExitAndCancelsScaling() throws Exception {
		StretchActivity2 activity = open(photo(400, 400, Bitmap.CompressFormat.PNG).getPath());
		StretchView view = view(activity);
		// The back button asks for confirmation, and the negative answer keeps the screen open.
		click(activity, R.id.back_iv);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", shadowOf(dialog).getTitle());
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		click(activity, R.id.resize_height_iv);
		click(activity, R.id.resize_iv);
		activity.findViewById(R.id.scale_verticle_range_bar)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0));
		// While scaling, the preview is a separate bitmap from the committed result.
		assertNotSame(view.getResultBitmap(), view.getBitmap());
		// Back during scaling cancels the preview and restores the bottom bar instead of opening a
		// new exit dialog, so the latest dialog is still the first one.
		activity.onBackPressed();
		assertSame(view.getResultBitmap(), view.getBitmap());
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_bottombar).getVisibility());

		// With nothing in progress, back asks to exit, and the positive answer finishes the
		// screen.
		activity.onBackPressed();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
