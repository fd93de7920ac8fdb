/*
 * Exposes device details and a few actions to JavaScript running in a WebView through
 * @JavascriptInterface methods. The constructor reads the device ID, phone number, software
 * version and country from TelephonyManager once, and the getters return those cached values.
 * takePicture stores the upload URL and screen width, then asks the owning activity to start the
 * camera. uploadImage, called afterwards with the captured bitmap, uses those stored values to
 * post the JPEG. registerDevice hands the account ID and activity to RegisterAccountDevice.
 */
package com.c4l.connect4life;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

//Instantiate the interface and set the context
public class WebAppInterfaceDeviceInfo {
	private BaseMainActivity mContext;
	private String mDeviceid;
	private String mPlatform = "Android";
	private String mPhoneNumber;
	private int mVersion = android.os.Build.VERSION.SDK_INT;
	private String mDevicename = Build.MANUFACTURER + Build.MODEL;
	private String mOsVersion;
	private String mLocale;
	/**
	 * Static, so a value set here is shared by every instance and applies to instances constructed
	 * after it is set.
	 */
	public static String RegistrationID = "";

	public void setDeviceID(String devid)
	{
		mDeviceid = devid;
	}
	
	WebAppInterfaceDeviceInfo(BaseMainActivity c, WebView web) {
		webView = web;
		mContext = c;
		TelephonyManager tMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// While RegistrationID still holds its initial empty string, the telephony device ID is
		// used; once it has been replaced, that value is reported instead.
		if (RegistrationID == "")
			mDeviceid = tMgr.getDeviceId();
		else
			mDeviceid = RegistrationID; 
		mPhoneNumber = tMgr.getLine1Number();
		mOsVersion = tMgr.getDeviceSoftwareVersion();
		mLocale = tMgr.getNetworkCountryIso();
	}

	@JavascriptInterface
	public String getDeviceID()
	{ return mDeviceid;}
	
	@JavascriptInterface
	public String getPlatform()
	{ return mPlatform;}

	@JavascriptInterface
	public String getPhoneNumber()
	{ return mPhoneNumber;}
	
	@JavascriptInterface	
	public String getDeviceModel()
	{ return mDevicename;}
	
	@JavascriptInterface
	public String getOsVersion()
	{ return mOsVersion;}
	
	@JavascriptInterface
	public String getLocale()
	{ return mLocale;}

	private WebView webView;

	@JavascriptInterface
	public void clearHistroy()
	{
		// JavaScript interface calls arrive on a background thread, so the history clear is posted
		// to the WebView's own thread.
		webView.post(webView::clearHistory);
	}
	
	private String mUrl;
	private int mScreenWidth;

	@JavascriptInterface
	public void registerDevice(String acctID)
	{
		// Argument order must match RegisterAccountDevice.doInBackground: the account ID first,
		// then the context.
		new RegisterAccountDevice().execute(acctID, mContext);
	}

	@JavascriptInterface
	public void takePicture(String url, int screenWidth)
	{
		mUrl = url;
		mScreenWidth = screenWidth;
		// Request code 1 identifies this capture when the activity's result arrives; mUrl and
		// mScreenWidth must be set before uploadImage runs.
		mContext.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
	}
	
	public void uploadImage(Bitmap image, BaseMainActivity activity) {
		mContext = activity;
		 try {
    		 ByteArrayOutputStream stream = new ByteArrayOutputStream();
    	     image.compress(Bitmap.CompressFormat.JPEG, 90, stream);
    	     
    		 // ISO-8859-1 maps each byte 0 to 255 to the char with the same value, so no image
    		 // byte is lost when the bytes become a string for URL encoding.
    		 String imagedata=new String(stream.toByteArray(), "ISO-8859-1");
    		 URL url = new URL(mUrl);
    	     String charset = "UTF-8";
    	     // For example, a width of 720 becomes scrnWidth=720, followed by the encoded image in
    	     // the file field.
    	     String param = "scrnWidth=" + URLEncoder.encode(mScreenWidth + "", charset) + "&file=" + URLEncoder.encode(imagedata, charset);
    		    
    	     HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
    	     
    	     conn.setDoOutput(true); // Triggers POST.
    	     conn.setRequestMethod("POST");
    	     conn.setFixedLengthStreamingMode(param.getBytes().length);
    	     conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    	   
    	     PrintWriter out = new PrintWriter(conn.getOutputStream());
    	     out.print(param);
    	     out.close();

    	     String response = "";
    	     Scanner inStream = new Scanner(conn.getInputStream());
 
    	     while(inStream.hasNextLine())
    	         response += inStream.nextLine();
    	     inStream.close();
    	     // A reply containing "error" is turned into an exception, so it is reported the same
    	     // way as a network failure.
    	     if (response.contains("error"))
    	    	 throw new Exception(response);
             }
		 catch(SSLPeerUnverifiedException ex)
		 {
		    	// Every failure is shown as a long Toast of the exception text, and nothing is
		    	// returned to the page.
		    	Toast.makeText(mContext,ex.toString(),Toast.LENGTH_LONG).show();
		 }
    	 catch(IOException ex)
    	 {
    		 Toast.makeText(mContext,ex.toString(),Toast.LENGTH_LONG).show();
    	 }
    	 catch(Exception ex)
    	 {
    		 Toast.makeText(mContext,ex.toString(),Toast.LENGTH_LONG).show();
    	 }
	}
}
