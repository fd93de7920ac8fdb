/*
 * Robolectric tests that follow the app from its splash activities to the main screen and check
 * the DeviceInfo bridge that screen exposes. The helpers chain together: waitForNext returns the
 * intent a finished splash started, mainScreen builds main from an intent and returns its WebView,
 * and bridge takes the DeviceInfo object back out of that WebView's shadow.
 */
package com.c4l.connect4life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.c4l.webapp.main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	static Intent waitForNext(Activity splash) throws InterruptedException {
		// Up to 100 polls of 100 ms each, so a splash has about ten seconds to finish before the
		// assertion fails.
		for (int i = 0; i < 100 && !splash.isFinishing(); i++)
			Thread.sleep(100);
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Resolving through the package manager also covers intents that carry only an action,
		// such as CLEARSCREEN, rather than a component.
		assertEquals("com.c4l.webapp.main", RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(next, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
		return next;
	}

	static WebView mainScreen(Intent intent) {
		return Robolectric.buildActivity(main.class, intent).setup().get().findViewById(R.id.webView);
	}

	static WebAppInterfaceDeviceInfo bridge(WebView webView) {
		return (WebAppInterfaceDeviceInfo)shadowOf(webView).getJavascriptInterface("DeviceInfo");
	}

	@Test
	public void launcherSplashReachesMainScreen() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent next = waitForNext(splash);
		assertEquals("com.c4l.CLEARSCREEN", next.getAction());
		assertEquals("https://www.service-host.example:8443/", shadowOf(mainScreen(next)).getLastLoadedUrl());
	}

	@Test
	public void fullscreenSplashOpensMain() throws Exception {
		Activity splash = Robolectric.buildActivity(FullscreenSplashActivity.class).setup().get();
		assertEquals("com.c4l.webapp", waitForNext(splash).getComponent().getPackageName());
	}

	@Test
	public void bridgeGivesDeviceDetailsAndClearsHistory() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE));
		// These are set on the shadow telephony manager before main is built, and the assertions
		// below expect the bridge to hand them back unchanged.
		phone.setDeviceId("358240051111110");
		phone.setLine1Number("+15551234");
		phone.setDeviceSoftwareVersion("42");
		phone.setNetworkCountryIso("nl");
		WebView webView = mainScreen(new Intent("com.c4l.CLEARSCREEN"));
		ShadowWebView shadow = shadowOf(webView);
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		WebAppInterfaceDeviceInfo bridge = bridge(webView);
		assertEquals("358240051111110", bridge.getDeviceID());
		assertEquals("Android", bridge.getPlatform());
		assertEquals("+15551234", bridge.getPhoneNumber());
		assertEquals(Build.MANUFACTURER + Build.MODEL, bridge.getDeviceModel());
		assertEquals("42", bridge.getOsVersion());
		assertEquals("nl", bridge.getLocale());

		shadow.pushEntryToHistory("https://www.service-host.example:8443/page2");
		Thread page = new Thread(bridge::clearHistroy); // the page calls the bridge on a thread of its own
		page.start();
		page.join();
		// History is still uncleared once the call returns, because the test expects the clear to
		// be posted to the main thread, which runs it only when the main looper is idled next.
		assertFalse(shadow.wasClearHistoryCalled());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, webView.copyBackForwardList().getSize());
	}

	@Test
	public void registrationIdStandsForDeviceId() {
		// A non-empty RegistrationID is expected to replace the telephony device ID; because the
		// field is static, it is reset in finally so that other tests see it empty again.
		WebAppInterfaceDeviceInfo.RegistrationID = "reg-77";
		try {
			assertEquals("reg-77", bridge(mainScreen(new Intent("com.c4l.CLEARSCREEN"))).getDeviceID());
		} finally {
			WebAppInterfaceDeviceInfo.RegistrationID = "";
		}
	}
}
