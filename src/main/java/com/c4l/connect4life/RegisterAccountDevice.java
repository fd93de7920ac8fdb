/*
 * Registers the current device against an account by posting an XML description of the device to a
 * remote service, off the main thread. doInBackground takes the account ID and a Context as
 * untyped params, registerAccountDevice builds and sends the form-encoded request using
 * getDeviceXml, and the reply text decides the Boolean result. Any exception, or a reply
 * containing "error", is logged and yields false.
 */
package com.c4l.connect4life;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class RegisterAccountDevice extends AsyncTask<Object, Void, Boolean> {

	/**
	 * Values come from TelephonyManager and Build and are concatenated into the XML as they are,
	 * with no escaping; a getter that returns null shows up as the text null.
	 */
	private String getDeviceXml(String acctID, Context context)
	{
		TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = tMgr.getDeviceId();
		String platform = "Android";
		String phoneNumber = tMgr.getLine1Number();
		String devicename = Build.MANUFACTURER + Build.MODEL;
		String osVersion = tMgr.getDeviceSoftwareVersion();
		String locale = tMgr.getNetworkCountryIso();
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
				"<AccountWrapper xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"> " 
				+ "<Account> "
			    +  " <AccountID>" + acctID + "</AccountID> "
			    +  "  <PasswordHash>{passwordhash}</PasswordHash> "
			    +  "</Account> "
			    +  "<Device>  "
			    +  " <DeviceID>" + deviceid + "</DeviceID> "
			    +  "  <Platform>" + platform + "</Platform> " 
			    +  " <OSVersion>" + osVersion + "</OSVersion> "
    			+  " <DeviceName>" + devicename + "</DeviceName> "
    			+  " <PhoneNumber>" + phoneNumber + "</PhoneNumber> "
    			+  " <Locale>" + locale + "</Locale></Device></AccountWrapper>";
	}
	
	private String registerAccountDevice(String acctID, Context context) throws Exception
	{
		// The whole XML document is URL-encoded and sent as the single form field deviceXml.
		String param = "deviceXml=" + URLEncoder.encode(getDeviceXml(acctID, context),"UTF-8");
		URL url = new URL("https://www.service-host.example:8443/Accounts.asmx/UpdateDevice");
		HttpsURLConnection post = (HttpsURLConnection)url.openConnection();
		post.setDoInput(true);
		post.setDoOutput(true);
		post.setRequestMethod("POST");
		// Fixed-length streaming needs the exact body size; after URL encoding the param is plain
		// ASCII, so its default-charset byte count matches what the writer sends.
		post.setFixedLengthStreamingMode(param.getBytes().length);
		post.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
		post.setReadTimeout(4000);   // four second timeout

		Writer out = new OutputStreamWriter(post.getOutputStream());
		out.write(param);
		out.flush();
		out.close();
		
        // The reply is read four bytes at a time, and each byte is appended as its own char, with
        // no charset decoding.
        BufferedInputStream in = new BufferedInputStream(post.getInputStream(),4);
        StringBuffer buffer = new StringBuffer();
        int c = 0;
        byte[] buff = new byte[4];
        while ((c = in.read(buff)) != -1) {
                for (int i = 0; i < c; i++) {
                        buffer.append((char)buff[i]);
                }
        }
        in.close();
        return buffer.toString();
	}
	
	@Override
	protected Boolean doInBackground(Object... params) {
		try
		{
			// params must hold the account ID at index 0 and a Context at index 1, as
			// WebAppInterfaceDeviceInfo.registerDevice passes them; any other types fail the cast
			// and the task returns false.
			String acctID = (String)params[0];
			Context context = (Context)params[1];
			String results = registerAccountDevice(acctID, context);
			// A completed HTTP exchange still counts as a failure when the reply text contains
			// "error", and that text becomes the logged message.
			if (results.contains("error"))
				throw new Exception(results);
		}
		catch(Exception ex)
		{
			Log.e("REGISTER_ACCOUNT_DEVICE_ERR",ex.getMessage());
			return false;
		}
		return true;
	}

}
