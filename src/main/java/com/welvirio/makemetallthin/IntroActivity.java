/*
 * Shows a splash screen, then opens MainActivity2 either after a two-second background wait or at
 * once when the user taps through EnterMain. The static readyToEnter flag is set true in onCreate
 * and cleared by EnterMain, so the delayed task does not open the main screen a second time after
 * a tap.
 */
package com.welvirio.makemetallthin;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

public class IntroActivity extends Activity {

	 static Boolean readyToEnter;  
	
	public void EnterMain(View view)
	{
		// Cleared before leaving so the pending SplashTask skips its own launch when it completes.
		readyToEnter = false;
		startActivity(new Intent(this, MainActivity2.class));
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		
		readyToEnter = true;
		new SplashTask().execute();
	}
	
	
	 public class SplashTask extends AsyncTask<Void, Integer, Void> {
		  
	        
		 
	        @Override
	        protected Void doInBackground(Void... params) {
	            
	            try {
					// The wait runs off the UI thread; onPostExecute then runs on the UI thread
					// and checks the flag.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	            return null;
	        }

	        @Override
	        protected void onPostExecute(Void result) {
	            super.onPostExecute(result);
	            if(readyToEnter)
	            {
	            Intent intent = new Intent(IntroActivity.this, MainActivity2.class);
	            startActivity(intent);
	            finish();
	            }
	           
	          
	        }
	    }
	
}
