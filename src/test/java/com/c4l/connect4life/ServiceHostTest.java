/*
 * Runs the bridge against the service host in two ways: registering a device through
 * RegisterAccountDevice and registerDevice, and uploading a camera photo through onActivityResult.
 * Every test gets a fresh main activity, started with the CLEARSCREEN action, along with that
 * activity's DeviceInfo bridge.
 */
package com.c4l.connect4life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.c4l.webapp.main;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

// Needs the service host's stand-in, stubs/ServiceHost.java, which `mvn test` starts.
@RunWith(RobolectricTestRunner.class)
public class ServiceHostTest {
	private final BaseMainActivity activity = Robolectric.buildActivity(main.class, new Intent("com.c4l.CLEARSCREEN")).setup().get();
	private final WebAppInterfaceDeviceInfo bridge = AppTest.bridge(activity.findViewById(R.id.webView));

	@Test
	public void registersDeviceWithAccount() throws Exception {
		assertTrue(new RegisterAccountDevice().execute("acct-7", activity).get(10, TimeUnit.SECONDS));
		// An empty argument is expected to end in a message containing error under the
		// REGISTER_ACCOUNT_DEVICE_ERR tag; the loop polls up to ten seconds for that message.
		bridge.registerDevice("");
		for (int i = 0; i < 100 && ShadowLog.getLogsForTag("REGISTER_ACCOUNT_DEVICE_ERR").isEmpty(); i++)
			Thread.sleep(100);
		assertTrue(ShadowLog.getLogsForTag("REGISTER_ACCOUNT_DEVICE_ERR").get(0).msg.contains("error"));
	}

	@Test
	public void cameraPictureIsUploaded() throws Exception {
		File saved = new File("target/upload-360.jpg");
		// Deleted first so that a file left from an earlier run cannot make the test pass; the 360
		// in its name is the width given to takePicture.
		saved.delete();
		bridge.takePicture("https://www.service-host.example:8443/Upload", 360);
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// A RESULT_OK result with a 64x48 bitmap in the data extra drives onActivityResult, and
		// the size checks below expect the upload to have finished by then.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		BufferedImage image = ImageIO.read(saved);
		assertEquals(64, image.getWidth());
		assertEquals(48, image.getHeight());
	}

	@Test
	public void failedUploadShowsToast() {
		bridge.takePicture("no address", 360);
		bridge.uploadImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), activity);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("MalformedURLException"));
	}
}
