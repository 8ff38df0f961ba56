/*
 * Asks a server whether a newer APK exists and offers to upgrade. doInBackground parses the app's
 * own version, posts the device id, app code and APK file name to the info action on site "D", and
 * parses the XML reply into map. It also derives isRemoveData and lFileSize from that reply.
 * onPostExecute compares the returned version on the UI thread and shows a dialog. Confirming it
 * deletes settings by tag and then starts DownLoadApkTask. The fields written in the background
 * are read only after AsyncTask delivers the result.
 */
package com.torbeno.android.scanand;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.torbeno.Constant;
import com.torbeno.android.scanand.om.Settings;
import com.torbeno.android.scanand.om.SiteIPList;
import com.torbeno.util.XmlUtilExt;

import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.xmlpull.v1.XmlPullParserException;

public class VerifyApkVersionTask extends AsyncTask<String, Integer, String> {
	protected static final String TAG = VerifyApkVersionTask.class.getName();
	ScanMainMenuActivity myActivity;
	/**
	 * The running app's version parsed from R.string.version; it is compared with the server
	 * version and with the H and U keys.
	 */
	Date version;
	long lFileSize;
	/**
	 * Master entries of the server's XML reply; it stays null when no reply body arrived.
	 */
	TreeMap<String ,String> map;
	protected final static String WILL_DATA_BE_DELETE = "WillDataBeDelete";
	protected final static String VERSION = "Version";
	protected final static String RESET_SETTING = "ResetSetting";
	boolean isRemoveData = false;
	/**
	 * Cleared when doExtraCheck fails; it decides whether confirming downloads anything and
	 * whether a cancel button is added.
	 */
	boolean isExecute = true;
	/**
	 * Tags of settings rows to delete, filled in the confirm handler; being a set, a repeated tag
	 * is deleted once.
	 */
	TreeSet<String> ts = new TreeSet<String>();
	AlertDialog dialog;
	
	public VerifyApkVersionTask(ScanMainMenuActivity myActivity) {
		this.myActivity = myActivity;
	}

	@Override
	protected String doInBackground(String... args) {
		String result = null;

		String sVersion = myActivity.getString(R.string.version);
		try {
			// If the app's own version cannot be parsed, null is returned so onPostExecute shows
			// nothing.
			version = Constant.versionSDF.parse(sVersion);
		} catch (ParseException e1) {
			e1.printStackTrace();
			return result;
		}
		String apkFileName = myActivity.getString(R.string.apkFileName);

		// Query MainMenuFragment Object by R.id.main_frameLayout1
		MainMenuFragment mmf = (MainMenuFragment) myActivity
				.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
		// Without the fragment there is no site address to query, so the check is skipped.
		if (mmf == null)
			return result;

		// Query WebSite URL Address From SiteIPList
		SiteIPList omSIP = mmf.getSiteIP("D");

		StringBuffer url = new StringBuffer();
		url.append("http://").append(omSIP.getIp());
		url.append(":").append(omSIP.getWebPort());
		url.append(myActivity.getString(R.string.fetchApkInfoAction));

		String siteName = myActivity.DEVICEID;
		String systemNo = myActivity.getString(R.string.app_code);
		InputStreamReader in = null;
		HttpClient httpclient = new DefaultHttpClient();

		try {
			HttpPost httppost = new HttpPost(url.toString());
			// Connect and read timeouts are 10 seconds each. A timeout arrives as an IOException,
			// is logged, and leaves result null.
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					10000);
			HttpConnectionParams
					.setSoTimeout(httppost.getParams(), 10000);
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("siteName", siteName));
			nameValuePairs.add(new BasicNameValuePair("systemNo", systemNo));
			nameValuePairs.add(new BasicNameValuePair("apkFileName", apkFileName));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			if (entity != null) {
				StringBuffer sb = new StringBuffer();
				in = new InputStreamReader(entity.getContent(), "UTF-8");
				char[] buf = new char[1024];
				int len = in.read(buf);
				while (len != -1) {
					sb.append(buf, 0, len);
					len = in.read(buf);
				}
				Log.i(TAG, sb.toString());
				XmlUtilExt mxp = new XmlUtilExt(sb.toString());
				map = mxp.getMaster();
				Iterator<String> ir = map.keySet().iterator();
				while (ir.hasNext()) {
					String str = ir.next();
					
					// Only keys made of H or h followed by four, two, two and two digit groups are
					// considered, and the text after the letter is parsed with versionSDF. The
					// first such key newer than this app whose value is "Y" sets isRemoveData and
					// ends the loop.
					if (!str.matches("[Hh][0-9][0-9][0-9][0-9]\\.[0-9][0-9]\\.[0-9][0-9]\\.[0-9][0-9]")) {
						continue;
					}
					Log.d(TAG,"match="+str+",value="+map.get(str));
					Date versionDate = null;
					try {
						versionDate = Constant.versionSDF.parse(str.substring(1));
						if (version.before(versionDate)) {
							if (map.get(str) != null && map.get(str).equals("Y")) {
								isRemoveData = true;
								break;
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
						continue;
					}
				}
				// WillDataBeDelete equal to "Y" can also set the flag, but it never clears a flag
				// already set by an H key.
				if (map.get(WILL_DATA_BE_DELETE) != null) {
					if (isRemoveData == false)
						isRemoveData = map.get(WILL_DATA_BE_DELETE).equals("Y");
				}
				Log.d(TAG,"isRemoveData="+isRemoveData);
				// Version is preferred over LastModified. Either value must parse with versionSDF,
				// or onPostExecute catches the ParseException and shows no dialog.
				if (map.get(VERSION) != null) {
					result = map.get(VERSION);
				} else {
					result = map.get("LastModified");
				}
				if (map.get("FileSize") != null) {
					// When FileSize is absent, lFileSize stays 0 for DownLoadApkTask.
					lFileSize = Long.parseLong(map.get("FileSize"));
				}
				Log.i(TAG, "FileSize=" + lFileSize);
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, e.fillInStackTrace().toString());
		} catch (IOException e) {
			Log.e(TAG, e.fillInStackTrace().toString());
		} catch (XmlPullParserException e) {
			Log.e(TAG, e.fillInStackTrace().toString());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs on every path, so the client's connections are released even after an
			// exception.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			try {

				Date serverVersion = Constant.versionSDF.parse(result);
				Log.d(TAG, "this version=" + Constant.versionSDF.format(version));
				Log.d(TAG, "server verion=" + result);
				// Only a strictly newer server version prompts. Of the messages, Message38e
				// overrides 38c, which overrides 38b.
				if (serverVersion.after(version)) {
					String message = myActivity.getResources().getString(
							R.string.Message38b);
					if (isRemoveData) {
						message = myActivity.getResources().getString(R.string.Message38c);
					}
					// A false result switches the message and sets isExecute to false before the
					// dialog is built, so the dialog gets only a button that logs.
					if (doExtraCheck() == false) {
						message = myActivity.getResources().getString(R.string.Message38e);
						isExecute = false;
					}
					Log.d(TAG, "prompt to upgrade");
					dialog = getAlertDialogForMessage(
							myActivity.getResources().getString(
									R.string.app_name)
									+ myActivity.getResources().getString(
											R.string.Message38a),
							message);
					dialog.show();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	private AlertDialog getAlertDialogForMessage(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(title); // 標題
		builder.setMessage(message);// 訊息
		String msgY = myActivity.getResources().getString(R.string.Button1);
		builder.setPositiveButton(msgY, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Settings are deleted before the download starts, so the reset happens even if
				// the download then fails.
				if (isExecute) {
					if (map != null) {
						// ResetSetting holds comma-separated tags, for example "a,b" adds a and b.
						if ( !Constant.isEmpty(map.get(RESET_SETTING))) {
							String[] split = map.get(RESET_SETTING).split(",");
							for (String str:split) {
								ts.add(str);
							}
						}
						
						Iterator<String> ir = map.keySet().iterator();
						while (ir.hasNext()) {
							String str = ir.next();
							
							// U keys have the same shape as H keys; each one newer than this app
							// adds its comma-separated tags.
							if (!str.matches("[Uu][0-9][0-9][0-9][0-9]\\.[0-9][0-9]\\.[0-9][0-9]\\.[0-9][0-9]")) {
								continue;
							}
							Log.d(TAG,"match="+str+",value="+map.get(str));
							Date versionDate = null;
							try {
								versionDate = Constant.versionSDF.parse(str.substring(1));
								if (version.before(versionDate)) {
									if ( !Constant.isEmpty(map.get(str))) {
										String[] split = map.get(str).split(",");
										for (String tag : split) {
											ts.add(tag);
										}
									}
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
						Log.d(TAG,"ResetSetting="+ts.toString());
						ir = ts.iterator();
						while (ir.hasNext()) {
							String str = ir.next();

							Settings omS = new Settings();
							omS.setTag(str);
							// Deletes the settings rows for each tag through the activity's shared
							// DBAdapter; a rid of 0 or more is logged as done.
							omS.doDeleteByTag(ScanMainMenuActivity.DBAdapter);
							if (omS.getRid() >= 0) {
								Log.i(TAG, "ResetSetting by tag=" + str
										+ " done!");
							}
						}
					}

					Log.d(TAG, "go to download apk task...");
					ProgressDialog pDialog = new ProgressDialog(myActivity);
					pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pDialog.setTitle(myActivity.getText(R.string.Message38d));
					// The progress dialog cannot be dismissed by an outside touch; it is passed to
					// DownLoadApkTask together with lFileSize.
					pDialog.setCanceledOnTouchOutside(false);
					pDialog.show();
					(new DownLoadApkTask(myActivity, pDialog, lFileSize)).execute();
				} else {
					Log.i(TAG, "download apk task not executed!");
				}
			}
		});
		// isExecute is read when the dialog is built, after doExtraCheck ran, so a failed check
		// yields a dialog without a cancel button.
		if (isExecute) {
			String msgN = myActivity.getResources().getString(R.string.Button2);
			builder.setNegativeButton(msgN, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG, "cancel upgrade...");
				}
			});
		}

		return builder.create();
	}

	/**
	 * Always returns true here; because it is public and not final, a subclass can override it to
	 * block the download.
	 */
	public boolean doExtraCheck() {
		return true;
	}
}
