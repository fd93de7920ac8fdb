/*
 * Shows the splash layout for about three seconds on a background thread, then starts whatever
 * activity handles the com.c4l.CLEARSCREEN action and closes itself.
 */
package com.c4l.connect4life;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashScreenActivity extends Activity{
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		Thread splashThread = new Thread() {
		    @Override
		    public void run() {
		        try {
		            int waited = 0;
		            while(waited < 3000) {
		                sleep(100);
		                waited += 100;
		            }
		            // Reached only after the full 3000 ms wait; an interrupt skips the launch, but
		            // finally still finishes this activity.
		            startActivity(new Intent("com.c4l.CLEARSCREEN"));
		        } catch (InterruptedException e) {
		            // do nothing
		        } finally {
		        	SplashScreenActivity.this.finish();
		        }
		    }
		};
		splashThread.start();
	}
	
}
