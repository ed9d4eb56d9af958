/*
 * Drives the app under Robolectric as a person would, saving a picture of each screen it reaches.
 * start opens the splash, then polls the main looper until the splash starts its successor. It
 * opens that screen and any help screen it starts in turn. When a photo is given, it clicks the
 * gallery button, returns the file as the picked result and opens the editor that follows. Both
 * paths end in the second open, which shares the screens counter so the saved files keep the order
 * in which screens opened.
 */
package com.welvirio.makemetallthin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command of the README, not a test: plays the host's part under Robolectric. It
 * launches IntroActivity as the launcher does, follows every activity that is started, answers
 * the gallery request with the file named by -Dphoto, and saves a PNG of each screen under
 * target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	/**
	 * Count of screens saved so far. It is pre-incremented in open, so the first file is named
	 * 1-IntroActivity.png.
	 */
	private int screens;

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity intro = open(IntroActivity.class, launch);
		Intent next = null;
		// Waits up to 100 rounds of 100 ms, about ten seconds, for the splash to start its
		// successor. If nothing starts, next stays null and the open below fails on getComponent.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			// Runs the work queued on the main looper so that the splash's pending step can run.
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(intro).getNextStartedActivity();
		}
		Activity main = open(next);
		// Returns null when home started nothing, which is the case once help has been seen.
		Intent help = shadowOf(main).getNextStartedActivity();
		if (help != null)
			open(help);

		// The empty default means no photo was given, so the run ends after the home screens.
		String photo = System.getProperty("photo", "");
		if (photo.isEmpty())
			return;
		main.findViewById(R.id.gallery_picture_iv).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		// Delivers the answer to home's onActivityResult. The file is made absolute so that a path
		// relative to the working folder still resolves.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(photo).getAbsoluteFile())));
		open(shadowOf(main).getNextStartedActivity());
	}

	private Activity open(Intent intent) throws Exception {
		// Finds the activity class from the intent's component name. asSubclass throws
		// ClassCastException if that class is not an Activity.
		return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	private Activity open(Class<? extends Activity> type, Intent intent) throws Exception {
		// setup takes the activity through create, start and resume and makes it visible. Idling
		// afterwards lets posted layout work finish before the draw.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so this relies on the decor view having
		// been laid out.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File("target/screens", ++screens + "-" + type.getSimpleName() + ".png");
		// Creates target/screens under the working folder the first time a screen is saved.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen of " + type.getSimpleName() + ": " + file.getAbsolutePath());
		return activity;
	}
}
