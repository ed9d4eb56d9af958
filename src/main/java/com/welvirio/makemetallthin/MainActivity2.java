/*
 * Home screen that gets a photo and hands its file path to StretchActivity2 under the "path"
 * extra. Clicks on the five image buttons all go through one onClick switch: gallery and camera
 * start activities for results with request codes 100 and 101, which onActivityResult tells apart,
 * help opens HelpActivity, and the pro and settings buttons show placeholder dialogs. For the
 * camera, the target file is chosen in onClick and kept in photoFile until the result arrives.
 * AppPreferences flags open help once on the first run and let a back press offer a rating dialog
 * until the user declines it.
 */
package com.welvirio.makemetallthin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirio.makemetallthin.util.AppPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity2 extends Activity implements View.OnClickListener {

	 /**
	  * Capture target, set in onClick just before the camera is launched and read back in
	  * onActivityResult for request code 101.
	  */
	 File photoFile;
	 /**
	  * Holds the last pro or settings dialog so its OK listener can dismiss it through this field.
	  */
	 AlertDialog dialog;
	 
	private ImageView buyProButton,helpButton,settingsButton,takePictureButton,galleryButton;
	private TextView bannerText1,bannerText21,bannerText22,bannerText23;
	private  Typeface typeface;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		


		typeface=Typeface.createFromAsset(getAssets(), "TAHOMA.TTF");
		
		buyProButton=(ImageView)findViewById(R.id.buy_pro_iv);
		helpButton=(ImageView)findViewById(R.id.help_iv);
		settingsButton=(ImageView)findViewById(R.id.settings_iv);
		takePictureButton=(ImageView)findViewById(R.id.take_picture_iv);
		galleryButton=(ImageView)findViewById(R.id.gallery_picture_iv);
		
		buyProButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		takePictureButton.setOnClickListener(this);
		galleryButton.setOnClickListener(this);
		
		bannerText1=(TextView)findViewById(R.id.banner_text1_tv);
		bannerText21=(TextView)findViewById(R.id.banner_text21_tv);
		bannerText22=(TextView)findViewById(R.id.banner_text22_tv);
		bannerText23=(TextView)findViewById(R.id.banner_text23_tv);
		
		// If no typeface was obtained, the banners keep the font from the layout.
		if(typeface!=null)
		{
			bannerText1.setTypeface(typeface);
			bannerText21.setTypeface(typeface);
			bannerText22.setTypeface(typeface);
			bannerText23.setTypeface(typeface);
		}
		
		
		// Runs after all views are wired; on the first run it opens HelpActivity on top of this
		// screen.
		showHelpOnFirstRun();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed picks and captures are ignored here.
		if(resultCode == RESULT_OK)
		{
			//Image selected from gallery
			if(requestCode == 100)
			{
				//Get selected photo from gallery
				Uri photoUri = data.getData();
				
				//Start StretchActivity to process photo
				Intent intent = new Intent(this,StretchActivity2.class);
				// The gallery URI is turned into a file path; getPathFromUri returns null for a
				// null URI.
				intent.putExtra("path", getPathFromUri(photoUri));
				startActivity(intent);
			}				
			else//Photo is taken from camera
			{
				// 101 is the code the camera intent is started with in onClick; any other code
				// does nothing.
				if(requestCode == 101)
				{
					// photoFile is still null if this instance never started a capture, and then
					// nothing is launched.
					if(photoFile!=null)
					{
						String path = photoFile.getAbsolutePath();
						if(path.length()>0)
						{
							//Start StretchActivity to process photo
							Intent intent = new Intent(this,StretchActivity2.class);
							intent.putExtra("path", photoFile.getAbsolutePath());
							startActivity(intent);
						}							
					}	
				}
			}
		}
		
	}
	
	
	/**
	 * Turns a content URI into a file path using the MediaStore DATA column. Falls back to the
	 * URI's own path when the query returns no cursor, no data column or no row. Returns null for
	 * a null URI.
	 */
	public String getPathFromUri(Uri contentUri)
    {
    	String path = null;
    	 if(contentUri != null)
    	 {
    		 String[] projection = { MediaStore.Images.Media.DATA };
             Cursor cursor = managedQuery(contentUri, projection, null, null, null);
             // A null cursor gives -1 here, which sends the method to the URI-path fallback
             // without touching the cursor.
             int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
             if(columnIndex >= 0 && cursor.moveToFirst())
             {
                 path = cursor.getString(columnIndex);
             }
             else
             {
            	 path = contentUri.getPath();
             }
    	 }
         return path;
    }
	
	/**
	 * Formats a date with the specified pattern
	 * @param date a Date object to format
	 * @param pattern date/time pattern to use
	 * @return date/time string representation in the given format
	 */
	public String formatDate(Date date, String pattern)
	{
	    // A new formatter is made on each call, with the default locale.
	    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
	    return sdf.format(date);
	}
	
	public void RateFunction(View v) {
	     // The store link is built from this app's own package name.
	     Uri uri = Uri.parse("market://details?id=" + getPackageName());
	     Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
	     startActivity(myAppLinkToMarket);
	}
	
	public void MoreApp(View v)
	{
		
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Opens a store search with a fixed query rather than a details page.
		i.setData(Uri.parse("market://search?q=Example+Studio"));
		startActivity(i);
		
	}
	
	private void showHelpOnFirstRun()
	{
		AppPreferences appPreferences=AppPreferences.getInstance(this);
		// The flag defaults to true, so the first launch opens help; it is then stored as false,
		// and later launches skip it.
		boolean isShowing=appPreferences.getBoolean("IntroShowFlag", true);
		if(isShowing)
		{
			Intent i=new Intent(this, HelpActivity.class);
			startActivity(i);
		    appPreferences.setBoolean("IntroShowFlag", false);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back never goes straight to the default handling; showRateDialog either shows the dialog
		// or calls finish.
		showRateDialog();
	}
	
	private void showRateDialog()
	{
		AppPreferences appPreferences=AppPreferences.getInstance(this);
		// Defaults to true, so the dialog appears until Deny stores false.
		boolean isShowing=appPreferences.getBoolean("RateShowFlag", true);
		if(isShowing)
		{
			AlertDialog.Builder alert=new AlertDialog.Builder(this);
	        alert.setTitle("Rate");
	        TextView title=new TextView(this);
	        title.setText("If you like this app, Please rate us 5 star in Google Play!");
	        title.setHeight(150);
	        title.setGravity(Gravity.CENTER);
	        alert.setView(title);
	        alert.setPositiveButton("Rate App", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                        
	                    	Uri uri = Uri.parse("market://details?id=" + getPackageName());
	               		    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
	               		    startActivity(myAppLinkToMarket);
	               		    // Rating does not clear RateShowFlag, so the dialog is offered again
	               		    // on a later back press.
	               		    finish();
	                    }
	                });

	        alert.setNegativeButton("Deny",new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog,int whichButton) {
	                    	
	                    	AppPreferences appPreferences=AppPreferences.getInstance(MainActivity2.this);
	                		// Once false is stored, later back presses take the else branch and
	                		// finish at once.
	                		appPreferences.setBoolean("RateShowFlag", false);
	                    	finish();
	                    }
	                });

	        alert.show();
		}
		else
		{
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.buy_pro_iv:
			 dialog=new AlertDialog.Builder(this)
			.setTitle("Buy Pro")
			.setMessage("Not support yet!")
			.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener(){
			  @Override
			  public void onClick(DialogInterface dialog, int which) 
			  {
				// The field holds the dialog returned by show(), the same one whose button was
				// pressed.
				MainActivity2.this.dialog.dismiss();
			  }})
			.setIcon(android.R.drawable.ic_dialog_alert).show();
			break;
		case R.id.help_iv:
			Intent i=new Intent(this, HelpActivity.class);
			startActivity(i);
			break;
		case R.id.settings_iv:
			dialog=new AlertDialog.Builder(this)
			.setTitle("Settings")
			.setMessage("Not support yet!")
			.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener(){
			  @Override
			  public void onClick(DialogInterface dialog, int which) 
			  {
				MainActivity2.this.dialog.dismiss();
			  }})
			.setIcon(android.R.drawable.ic_dialog_alert).show();
			break;
		case R.id.take_picture_iv:
			// Names have one-second resolution, so two captures within the same second map to the
			// same file name.
			String timeStamp = formatDate(new Date(), "yyyy-MM-dd-HH-mm-ss");
			photoFile = 
					new File(Environment.getExternalStorageDirectory(), timeStamp + ".jpg");
			Intent cameraIntent = 
					new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT has the camera write the image to photoFile, which is why
			// onActivityResult reads the path from the field and not from the result intent.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(photoFile));
			startActivityForResult(cameraIntent, 
					101);
			break;
			
		case R.id.gallery_picture_iv:
			Intent galleryIntent = new Intent(Intent.ACTION_PICK);
			galleryIntent.setType("image/*");
			// 100 marks a gallery pick in onActivityResult.
			startActivityForResult(galleryIntent, 
					100);
			break;
		}
	}
}
