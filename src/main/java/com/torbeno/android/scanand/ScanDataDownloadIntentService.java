/*
 * Runs each intent on the IntentService worker thread, one intent at a time. For each table it
 * finds the matching OM, posts the form and checks the return code. It then purges the old rows,
 * stores the answer's rows through fresh instances and broadcasts the name and the progress. After
 * the last table it posts to DownloadFinishURI and broadcasts that answer. Every way out closes
 * the adapter's database.
 */
package com.torbeno.android.scanand;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.torbeno.android.scanand.om.BaseOM;
import com.torbeno.android.scanand.om.ProcessDownloadInterface;
import com.torbeno.android.scanand.om.Scan;
import com.torbeno.android.scanand.om.ScanInput;
import com.torbeno.android.scanand.om.ScanSell;
import com.torbeno.android.scanand.om.Settings;
import com.torbeno.android.scanand.om.SuggestPrice;
import com.torbeno.util.XmlUtilExt;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

/**
 * 下載資料: for each real table name of "tableNameList" (comma-terminated) it asks the server for
 * the rows of the company and date, purges the table once the server has answered (deleteAllData,
 * Scan also purges ScanInput; ScanSell and SuggestPrice lose only that date and the days before Scan's
 * last ten: deleteDataOfDate), and stores the rows, then tells the screen
 * through the LIKSYS_COREDATA_DOWNLOAD_ACTION broadcast (extra "DATA"): "UpdateTableList:name",
 * "Progress:pct", at the end "0000:message", on a failure "code:message" (the tables not
 * announced stay on the screen's list for the next start).
 */
public class ScanDataDownloadIntentService extends IntentService {
	protected static final String TAG = ScanDataDownloadIntentService.class.getName();
	public static final String ACTION = "LIKSYS_COREDATA_DOWNLOAD_ACTION";

	/** set by stopService (onDestroy): no further table is started */
	private volatile boolean isStopped = false;

	public ScanDataDownloadIntentService() {
		super(TAG);
	}

	@Override
	public void onDestroy() {
		isStopped = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = "http://" + intent.getStringExtra("ip") + ":" + intent.getStringExtra("http_port");
		String companyID = intent.getStringExtra("companyID");
		String accountNo = intent.getStringExtra("accountNo");
		String[] form = { "siteName", intent.getStringExtra("siteName"), "accountNo", accountNo,
				"companyID", companyID, "lineDate", intent.getStringExtra("lineDate"), "tableName", null };
		// split drops the trailing empty string, so "Scan,Products," gives two tables; an empty
		// list gives one empty name, which findOM does not match and which ends in "0201".
		String[] tables = intent.getStringExtra("tableNameList").split(",");
		ScanDBAdapter dba = new ScanDBAdapter(this, false, Integer.parseInt(companyID));
		try {
			for (int i = 0; i < tables.length; i++) {
				// Checked only between tables, so a table already being posted or stored is
				// finished first.
				if (isStopped) {
					return;
				}
				BaseOM<?> om = findOM(tables[i]);
				if (om == null) {
					broadcast("0201:無此資料表 " + tables[i]);
					return;
				}
				form[9] = tables[i];
				XmlUtilExt answer = post(url + intent.getStringExtra("DownloadURI"), form);
				String code = answer.getMaster().get("ReturnCode");
				// A failing answer stops before any delete, so that table's old rows are kept.
				if (!"0000".equals(code)) {
					broadcast(code + ":" + answer.getMaster().get("ReturnMessage"));
					return;
				}
				om.setTableCompanyID(dba.getCompanyID());
				if (om instanceof ScanSell || om instanceof SuggestPrice) {
					om.deleteDataOfDate(dba, intent.getStringExtra("lineDate"));
				} else {
					om.deleteAllData(dba, accountNo);
				}
				if (om instanceof Scan) {
					ScanInput omSI = new ScanInput();
					omSI.setTableCompanyID(dba.getCompanyID());
					omSI.deleteAllData(dba, accountNo);
				}
				// the rows of this date were just purged (Scan looks its kept rows up whatever the flag says)
				for (Map<String, String> detail : answer.getDetails()) {
					// Each row gets a new instance, so no field of one row carries into the next;
					// the cast holds because findOM accepts only ProcessDownloadInterface classes.
					BaseOM<?> row = om.getClass().getDeclaredConstructor().newInstance();
					// Rows stored before a rejected row are kept, since each statement commits at
					// once.
					if (!((ProcessDownloadInterface) row).processDownload(dba, detail, true)) {
						broadcast("0301:" + tables[i] + " 資料錯誤");
						return;
					}
				}
				broadcast(ScanMainMenuActivity.BROADCAST_HEADER_UPDATE_TABLELIST + tables[i]);
				// Whole percent: after table 2 of 3 it sends 2*100/3 = 66, and the last table
				// sends 100.
				broadcast(ScanMainMenuActivity.BROADCAST_HEADER_PROGRESS + (i + 1) * 100 / tables.length);
			}
			XmlUtilExt answer = post(url + intent.getStringExtra("DownloadFinishURI"), form);
			broadcast(answer.getMaster().get("ReturnCode") + ":" + answer.getMaster().get("ReturnMessage"));
		} catch (Exception e) {
			Log.e(TAG, "download failed", e);
			broadcast("9999:" + e);
		} finally {
			// Also runs on every return inside the loop, so the database is closed however the
			// download ends.
			dba.endTransaction();
		}
	}

	/** The OM whose simple class name is the real table name, or null. */
	private static BaseOM<?> findOM(String tableName) throws Exception {
		List<BaseOM<?>> oms = new ArrayList<BaseOM<?>>(Arrays.asList(ScanDBAdapter.DATABASE_TABLES_FOR_DOWNLOAD));
		// Settings is a shared table, not one of the per-company ones, but it can still be
		// downloaded.
		oms.add(new Settings());
		for (BaseOM<?> om : oms) {
			if (om.getClass().getSimpleName().equals(tableName) && om instanceof ProcessDownloadInterface) {
				return om.getClass().getDeclaredConstructor().newInstance();
			}
		}
		return null;
	}

	private void broadcast(String data) {
		Log.d(TAG, data);
		Intent i = new Intent(ACTION);
		i.putExtra("DATA", data);
		sendBroadcast(i);
	}

	/**
	 * POSTs the form (name, value, name, value...) in UTF-8 and reads the server's XML answer;
	 * also used by the login.
	 */
	static XmlUtilExt post(String url, String... form) throws Exception {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(url);
			// 10 seconds to connect and 30 seconds for each socket read, both set on the request's
			// own params.
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(httppost.getParams(), 30000);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			for (int i = 0; i < form.length; i += 2) {
				// Read in pairs, so an odd-length form overruns the array at form[i + 1].
				nameValuePairs.add(new BasicNameValuePair(form[i], form[i + 1]));
			}
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			InputStream in = httpclient.execute(httppost).getEntity().getContent();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int len = in.read(buf); len != -1; len = in.read(buf)) {
				out.write(buf, 0, len);
			}
			in.close();
			Log.i(TAG, url + " -> " + out.toString("UTF-8"));
			return new XmlUtilExt(out.toString("UTF-8"));
		} finally {
			// Runs even when reading fails, so the connection is always released.
			httpclient.getConnectionManager().shutdown();
		}
	}
}
