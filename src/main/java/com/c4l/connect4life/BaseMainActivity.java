/*
 * Shows one WebView with JavaScript on, loads the service host's start page into it and exposes a
 * WebAppInterfaceDeviceInfo to the page's scripts as DeviceInfo.
 */
package com.c4l.connect4life;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

public class BaseMainActivity extends Activity {
	private WebAppInterfaceDeviceInfo mDeviceInfo;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		WebView webView = findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Kept in a field so onActivityResult can hand the camera photo to the same bridge the
		// page talks to.
		mDeviceInfo = new WebAppInterfaceDeviceInfo(this, webView);
		webView.addJavascriptInterface(mDeviceInfo, "DeviceInfo");
		webView.loadUrl("https://www.service-host.example:8443/");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
			mDeviceInfo.uploadImage((Bitmap)data.getExtras().get("data"), this);
	}
}
