/*
 * Writes a bitmap to a PNG file on external storage off the UI thread while a progress dialog is
 * shown. onPreExecute shows the dialog, and doInBackground runs saveToFile, which records the file
 * path and the success flag in fields. onPostExecute reads those fields, dismisses the dialog and
 * then either offers to share the file through an ACTION_SEND chooser or shows a failure toast.
 */
package com.welvirio.makemetallthin.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.welvirio.makemetallthin.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class SaveImageTask extends AsyncTask<Void, Integer, Void> {

	/**
	 * Static, so constructing a new task replaces the activity that any earlier task will use for
	 * its dialogs and strings.
	 */
	private static Activity activity;

	private Bitmap bitmap;
	private ProgressDialog progressDialog;
	private boolean saved;
	private String savedPath;
	private AlertDialog dialog;

	public SaveImageTask(Activity act, Bitmap bitmap) {
		super();
		activity = act;
		this.bitmap = bitmap;
	}

	@Override
	protected Void doInBackground(Void... params) {

		saved = saveToFile();

		return null;
	}

	/**
	 * Runs on the UI thread after doInBackground has finished, so saved and savedPath are already
	 * set when they are read here.
	 */
	protected void onPostExecute(Void result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (saved) {
			dialog = new AlertDialog.Builder(activity).setTitle("Successful").setMessage("Saved in: " + savedPath + "\nDo you want to share this photo?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							Intent share = new Intent();

							// This sets the MIME type to match the image file
							share.setType("image/*");
							// This sets the desire action to be SEND
							// so that any matching app that wants to
							// receive the file will be shown in the list
							share.setAction(android.content.Intent.ACTION_SEND);
							// This put the actual image file path into the
							// intent
							share.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(savedPath)));
							// Create and start the chooser
							activity.startActivity(Intent.createChooser(share, "Share images to.."));
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();

		} else {
			Toast.makeText(activity, "Saving Failed!", Toast.LENGTH_SHORT).show();
		}

		super.onPostExecute(null);
	}

	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, "Please wait ...", "Saving...", true);
		progressDialog.setCancelable(true);
		super.onPreExecute();
	}

	public boolean saveToFile() {

		String path = Environment.getExternalStorageDirectory() + "/" + activity.getString(R.string.image_path);
		File outputDir = new File(path);

		// The file is named after the current time in milliseconds, so its name holds only digits
		// plus the .png extension.
		String imageName = String.valueOf(Calendar.getInstance().getTimeInMillis());
		if (!outputDir.exists()) {

			outputDir.mkdirs();
		}

		File file = new File(outputDir, imageName + "." + "png");
		try {
			// savedPath is set before the stream opens, so after a failure it still holds the
			// attempted path, but onPostExecute shows it only when saved is true.
			savedPath = file.getAbsolutePath();
			FileOutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality value 100 does not change the output. The result
				// of compress becomes the result of saveToFile, and any exception while opening,
				// writing or closing the stream turns it into false.
				saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			saved = false;
		}

		return saved;
	}
}
