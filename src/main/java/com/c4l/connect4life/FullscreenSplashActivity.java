/*
 * Shows the full-screen splash layout for about five seconds on a background thread, then closes
 * itself and launches the main activity of a separate application package by explicit class name.
 */
package com.c4l.connect4life;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FullscreenSplashActivity extends Activity 
{
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_splash);

		Thread splashThread = new Thread() {
			@Override
			public void run() {
				int waited = 0;
				try {
					// Fifty 100 ms sleeps make up the 5000 ms wait; an interrupt ends the wait
					// early.
					while(waited < 5000) {
						sleep(100);
						waited += 100;
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {
					// Runs in finally, so the activity closes and the next one starts whether the
					// wait completes or is interrupted.
					FullscreenSplashActivity.this.finish();
					Intent i = new Intent();
					i.setClassName("com.c4l.webapp", "com.c4l.webapp.main");
					startActivity(i);
				}
			}
		};
		splashThread.start();

	}
}
