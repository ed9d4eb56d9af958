/*
 * Tests the splash, the home screen and the help pager. Helpers start activities and drain the
 * main looper, and home() sets two preference flags first. answer() plays the gallery or camera by
 * returning a result to home's onActivityResult and reporting what home starts next. That is the
 * editor, given the photo's location in a "path" extra. Other tests cover the help screen on first
 * run, the placeholder dialogs, the market links and the rate dialog on back.
 */
package com.welvirio.makemetallthin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.viewpagerindicator.CirclePageIndicator;
import com.welvirio.makemetallthin.content.ImageResources;
import com.welvirio.makemetallthin.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * setup takes the activity through create, start and resume. Idling then runs whatever those
	 * steps posted.
	 */
	private static <T extends Activity> T start(Class<T> type) {
		T activity = Robolectric.buildActivity(type).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static MainActivity2 home() {
		// IntroShowFlag false keeps home from opening help. With RateShowFlag true, back shows the
		// rate dialog, as the rate test relies on. setBoolean returns the preferences, which lets
		// the calls chain.
		AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setBoolean("IntroShowFlag", false)
				.setBoolean("RateShowFlag", true);
		return start(MainActivity2.class);
	}

	private static void assertStarts(Class<?> type, Intent intent) {
		// Compares only the target class name, not the extras or flags.
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	/** Answers the last startActivityForResult of home and returns what home starts then. */
	private static Intent answer(MainActivity2 home, int result, Intent data) {
		// Takes the pending request and clears the earlier starts. The activity returned below is
		// then the one caused by this result alone.
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		shadowOf(home).clearNextStartedActivities();
		shadowOf(home).receiveResult(request.intent, result, data);
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void splashStartsHomeOnceAlsoAfterATap() throws Exception {
		IntroActivity intro = start(IntroActivity.class);
		// Waits up to about five seconds for the splash to move on by itself.
		for (int i = 0; i < 50 && !intro.isFinishing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertStarts(MainActivity2.class, shadowOf(intro).getNextStartedActivity());
		assertTrue(intro.isFinishing());

		IntroActivity tapped = start(IntroActivity.class);
		((ViewGroup) tapped.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertStarts(MainActivity2.class, shadowOf(tapped).getNextStartedActivity());
		assertTrue(tapped.isFinishing());
		// Waits past the splash's timer. No second start may be recorded after the tap.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(tapped).getNextStartedActivity());
	}

	@Test
	public void helpOpensOnTheFirstRunOnlyAndFromItsButton() {
		// A true flag marks the first run. The second start opening no help shows that the first
		// start cleared the flag.
		AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setBoolean("IntroShowFlag", true);
		assertStarts(HelpActivity.class, shadowOf(start(MainActivity2.class)).getNextStartedActivity());
		MainActivity2 second = start(MainActivity2.class);
		assertNull(shadowOf(second).getNextStartedActivity());
		second.findViewById(R.id.help_iv).performClick();
		assertStarts(HelpActivity.class, shadowOf(second).getNextStartedActivity());
	}

	@Test
	public void helpPagesShowTheImagesAndTheLastEntersHome() {
		HelpActivity help = start(HelpActivity.class);
		ViewPager pager = (ViewPager) help.findViewById(R.id.viewpager1);
		assertEquals(6, pager.getAdapter().getCount());
		ImageView[] pages = new ImageView[6];
		for (int i = 0; i < 6; i++) {
			// Builds each page's view straight from the adapter, without scrolling the pager.
			pages[i] = (ImageView) pager.getAdapter().instantiateItem(pager, i);
			// Pages follow ImageResources.ids in order.
			assertEquals(ImageResources.ids[i], shadowOf(pages[i].getDrawable()).getCreatedFromResId());
		}
		((CirclePageIndicator) help.findViewById(R.id.indicator)).setCurrentItem(5);
		assertEquals(5, pager.getCurrentItem());

		// A click on any page but the last starts nothing. The last starts home with CLEAR_TOP as
		// its only flag.
		pages[4].performClick();
		assertNull(shadowOf(help).getNextStartedActivity());
		pages[5].performClick();
		Intent home = shadowOf(help).getNextStartedActivity();
		assertStarts(MainActivity2.class, home);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
	}

	@Test
	public void galleryPickOpensThePickedPhoto() {
		MainActivity2 home = home();
		home.findViewById(R.id.gallery_picture_iv).performClick();
		// peek leaves the request queued for answer to take.
		ShadowActivity.IntentForResult pick = shadowOf(home).peekNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		assertEquals(100, pick.requestCode);
		// A cancelled pick starts nothing.
		assertNull(answer(home, Activity.RESULT_CANCELED, null));

		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "seven.jpg");
		// Robolectric's media store fills the DATA column for a new row, here with a path under
		// Pictures. The editor must receive exactly that path.
		Uri media = home.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		Cursor stored = home.getContentResolver().query(media, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		stored.moveToFirst();
		String data = stored.getString(0);
		assertTrue(data.contains("/Pictures/seven"));
		home.findViewById(R.id.gallery_picture_iv).performClick();
		Intent editor = answer(home, Activity.RESULT_OK, new Intent().setData(media));
		assertStarts(StretchActivity2.class, editor);
		assertEquals(data, editor.getStringExtra("path"));

		home.findViewById(R.id.gallery_picture_iv).performClick();
		// A file Uri passes its own path straight through, without a lookup.
		editor = answer(home, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/eight.jpg")));
		assertEquals("/sdcard/eight.jpg", editor.getStringExtra("path"));
		// A photo that is gone from the media store falls back to the Uri's own path.
		Uri gone = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999);
		home.findViewById(R.id.gallery_picture_iv).performClick();
		assertEquals(gone.getPath(), answer(home, Activity.RESULT_OK, new Intent().setData(gone)).getStringExtra("path"));
	}

	@Test
	public void cameraPhotoOpensInTheEditor() throws Exception {
		// The device's media provider: the framework has it scan a camera's file Uri (target < 30).
		ContentProvider media = new ContentProvider() {
			// Answers any call by wrapping its argument as a file Uri under EXTRA_STREAM.
			public Bundle call(String method, String path, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				return out;
			}

			public boolean onCreate() {
				return true;
			}

			// Returns no cursor, so lookups through this provider find nothing.
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				return null;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String where, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String where, String[] args) {
				return 0;
			}
		};
		ProviderInfo info = new ProviderInfo();
		// Registering under the "media" authority routes the resolver's media calls to the
		// provider above.
		info.authority = "media";
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal("media", media);
		MainActivity2 home = home();
		home.findViewById(R.id.take_picture_iv).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(home).peekNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// Request code 101 is the camera, and 100 is the gallery.
		assertEquals(101, capture.requestCode);
		File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(Environment.getExternalStorageDirectory(), photo.getParentFile());
		// The name is the 24-hour time of the click.
		long taken = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss'.jpg'").parse(photo.getName()).getTime();
		// The parsed name must be within five seconds of now, which also checks the 24-hour
		// fields.
		assertEquals(System.currentTimeMillis(), taken, 5000);

		// The camera returns no data. The editor still gets the EXTRA_OUTPUT path, so home must
		// keep that path from the request until the result.
		Intent editor = answer(home, Activity.RESULT_OK, null);
		assertStarts(StretchActivity2.class, editor);
		assertEquals(photo.getAbsolutePath(), editor.getStringExtra("path"));
	}

	@Test
	public void buyProAndSettingsAreNotSupportedYet() {
		MainActivity2 home = home();
		// Both buttons show the same dialog, which the positive button dismisses.
		for (int id : new int[] { R.id.buy_pro_iv, R.id.settings_iv }) {
			home.findViewById(id).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Not support yet!", shadowOf(dialog).getMessage());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void rateAndMoreAppsOpenTheMarket() {
		MainActivity2 home = home();
		home.findViewById(R.id.rate_bt).performClick();
		// Rate opens the market page for the app's package, and more apps opens a market search.
		assertEquals("market://details?id=com.welvirio.makemetallthin",
				shadowOf(home).getNextStartedActivity().getDataString());
		home.findViewById(R.id.more_app_bt).performClick();
		assertEquals("market://search?q=Example+Studio", shadowOf(home).getNextStartedActivity().getDataString());

		// With RateShowFlag set, back shows the rate dialog. The positive answer opens the market
		// and finishes home.
		home.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
		assertTrue(home.isFinishing());

		// The negative answer also finishes home.
		MainActivity2 denied = home();
		denied.onBackPressed();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate", shadowOf(rate).getTitle());
		rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(denied.isFinishing());

		// Started without home(), so the preferences are as the answers above left them. No dialog
		// appears and back finishes at once, which shows that answering the rate dialog stored
		// that it should not be asked again.
		MainActivity2 later = start(MainActivity2.class);
		later.onBackPressed();
		assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(later.isFinishing());
	}
}
