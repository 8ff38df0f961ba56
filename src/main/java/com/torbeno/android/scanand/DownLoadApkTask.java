/*
 * Downloads the app's APK from the site server on a background thread, shows percentage progress
 * in the given dialog, then hands the file to the package installer. doInBackground gets the
 * server address from the MainMenuFragment currently in main_frameLayout1 via getSiteIP("D"). It
 * posts the device id, app code and file name as form fields and streams the response body into
 * the external Download directory. It returns "0000" only after a full copy and "1000" otherwise;
 * onPostExecute dismisses the dialog and starts installation only on "0000".
 */
package com.torbeno.android.scanand;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.torbeno.android.scanand.om.SiteIPList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public class DownLoadApkTask extends AsyncTask<String, Integer, String> {
	protected static final String TAG = DownLoadApkTask.class.getName();
	ScanMainMenuActivity myActivity;
	ProgressDialog pDialog;
	/**
	 * Expected total bytes supplied by the caller; it is the denominator of the progress
	 * percentage.
	 */
	long lFileSize;
	public DownLoadApkTask(ScanMainMenuActivity myActivity,ProgressDialog pDialog,long lFileSize) {
	super();
	this.myActivity = myActivity;
	this.pDialog = pDialog;
	this.lFileSize = lFileSize;
}

	@Override
	protected String doInBackground(String... params) {
		// Failure code; it is replaced only after the whole body is written.
		String result = "1000";
		String apkFileName = myActivity.getString(R.string.apkFileName);
		// The fragment in main_frameLayout1 must be a MainMenuFragment, or this cast throws.
		MainMenuFragment mmf = (MainMenuFragment)myActivity.getFragmentManager()
	            .findFragmentById(R.id.main_frameLayout1);
		SiteIPList omSIP = mmf.getSiteIP("D");
		StringBuffer url = new StringBuffer();
		url.append("http://").append(omSIP.getIp());
		url.append(":").append(omSIP.getWebPort());
		url.append(myActivity.getString(R.string.downloadApkAction));
		String siteName = myActivity.DEVICEID;
		String systemNo = myActivity.getString(R.string.app_code);
		
		InputStream in = null;
		OutputStream out = null;
		HttpClient httpclient = new DefaultHttpClient();
		try{
	        	HttpPost httppost = new HttpPost(url.toString());
	        	// Ten-second connect and read timeouts; a stall throws IOException, which is
	        	// caught below and leaves result at "1000".
	        	HttpConnectionParams.setConnectionTimeout(httppost.getParams(), 10000);
	        	HttpConnectionParams.setSoTimeout(httppost.getParams(), 10000); 
	        	
	        	//post to web server
	        	//prepare parameters to post
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	            nameValuePairs.add(new BasicNameValuePair("siteName", siteName));
	            nameValuePairs.add(new BasicNameValuePair("systemNo", systemNo));
	            nameValuePairs.add(new BasicNameValuePair("apkFileName", apkFileName));
	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	            //send to web server
	                HttpResponse response = httpclient.execute(httppost); 
	                HttpEntity entity = response.getEntity();
	                // an error status's body is no apk
	                if(entity!=null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	    			in = entity.getContent();
	    				// Writes to Download/ under apkFileName; onPostExecute rebuilds the same
	    				// path, so the two must stay in step.
	    				String downloadDir = Environment.getExternalStorageDirectory()+ "/Download/";
	    				File downloadFile = new File(downloadDir+apkFileName);
	    				out = new FileOutputStream(downloadFile);
	    				byte b[]=new byte[1024];
	    				int j=0;
	    				
	    				long size = 0l;
	    				// The first read happens before the loop so the loop can test for end of
	    				// stream (-1).
	    				j = in.read(b);
	    				size +=j;
	    				while(j!=-1){
	    					// Computed in long before casting, so size*100 does not overflow int;
	    					// for example 512000 of 1024000 bytes gives 50.
	    					publishProgress((int) ((size*100)/lFileSize));
	    					out.write(b,0,j);
	    					j = in.read(b);
	    					size +=j;
	    				}
	    				out.flush();
	    				// Reached only when the read loop ends normally; any exception skips it.
	    				result = "0000";
	                }
		}catch (ClientProtocolException e) {
			// Both handlers only log, so the task still returns "1000" and onPostExecute just logs
			// the failure.
			Log.e(TAG,e.fillInStackTrace().toString());
		} catch (IOException e) {
			Log.e(TAG,e.fillInStackTrace().toString());
		} finally{
		// Each stream is closed in its own try, so a failure closing the input still closes the
		// output; shutting down the connection manager then frees the connection.
		try {
			if(in != null)in.close(); 
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
		try {
	        if(out != null)out.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
		httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		 // Runs on the UI thread; progress[0] is the percentage from doInBackground.
		 pDialog.setProgress(progress[0]);
	}

	
	@Override
	protected void onPostExecute(String result) {
		// 关闭进度条  
        pDialog.dismiss();
        // 如果下载成功,则安装APK  
        if(result.equals("0000")){
        	/*
        	* 安装刚下载的APK
        	*/
        	Log.i(TAG,"start installing apk...");
        	 // An ACTION_VIEW intent with the package-archive MIME type opens the installer.
        	 // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
        	 Intent intent = new Intent(Intent.ACTION_VIEW);
             intent.setDataAndType(Uri.fromFile(new File(Environment
                         .getExternalStorageDirectory()
                         + "/Download/"
                         + myActivity.getString(R.string.apkFileName))),
                         "application/vnd.android.package-archive");
             intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             myActivity.startActivity(intent);    
        }else{
        	// Reached for any result other than "0000"; nothing is installed.
        	Log.e(TAG,"download apk failed!");
        }
	}

	

}
