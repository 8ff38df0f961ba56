/*
 * Sends the account and password to the server's verify URI on a background task. The task's
 * answer decides whether the main menu opens. On return code "0000" it replaces the account's
 * CompanyName rows with the answer's detail rows. onPostExecute then builds a SysProfile from the
 * answer's master fields and starts ScanMainMenuActivity. The static adapter made in onCreate is
 * also what MainMenuFragment.getSiteIP reads for the server address.
 */
package com.torbeno.android.scanand;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torbeno.android.scanand.om.Account;
import com.torbeno.android.scanand.om.CompanyName;
import com.torbeno.android.scanand.om.SiteIPList;
import com.torbeno.android.scanand.om.SysProfile;
import com.torbeno.android.scanand.view.CompanyNameView;
import com.torbeno.util.XmlUtilExt;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 登入: account and password are checked by the server; on success the account's companies are
 * stored and ScanMainMenuActivity opens (on "set company") with the profile, the account and
 * company 0. Its DBAdapter is taken over by ScanMainMenuActivity.
 */
public class LikSysAdvActivity extends Activity {
	protected static final String TAG = LikSysAdvActivity.class.getName();
	public static ScanDBAdapter DBAdapter;

	EditText etAccount;
	EditText etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// A new adapter, with company 0, replaces the static one on every onCreate, before any
		// login task can use it.
		DBAdapter = new ScanDBAdapter(this, true, 0);
		etAccount = (EditText) findViewById(R.id.login_editText1);
		etPassword = (EditText) findViewById(R.id.login_editText2);
		Button bn = (Button) findViewById(R.id.login_button1);
		bn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the account is trimmed and required; the password is sent as typed, even
				// when empty.
				String accountNo = etAccount.getText().toString().trim();
				if (accountNo.length() == 0) {
					Toast.makeText(LikSysAdvActivity.this, R.string.Message1, Toast.LENGTH_LONG).show();
					return;
				}
				new LoginTask().execute(accountNo, etPassword.getText().toString());
			}
		});
	}

	/** args: accountNo, password; result: the server's Master, or null when it was not reached */
	class LoginTask extends AsyncTask<String, Void, TreeMap<String, String>> {
		String accountNo;

		@Override
		protected TreeMap<String, String> doInBackground(String... args) {
			accountNo = args[0];
			// The device's android_id both selects this tablet's "D" server address and is sent to
			// the server as siteName.
			String deviceId = Settings.System.getString(getContentResolver(), "android_id");
			SiteIPList omSIP = MainMenuFragment.getSiteIP(LikSysAdvActivity.this, DBAdapter, deviceId, "D");
			try {
				XmlUtilExt answer = ScanDataDownloadIntentService.post("http://" + omSIP.getIp() + ":"
						+ omSIP.getWebPort() + getString(R.string.verifyUserURI), "accountNo", accountNo,
						"password", args[1], "siteName", deviceId, "systemNo", getString(R.string.app_code));
				TreeMap<String, String> master = answer.getMaster();
				// Only a "0000" answer changes the database; any other code is returned unchanged
				// so onPostExecute can show its ReturnMessage.
				if ("0000".equals(master.get("ReturnCode"))) {
					CompanyName omCN = new CompanyName();
					omCN.setAccountNo(accountNo);
					// The account's old rows go first, so companies no longer in the answer are
					// removed. Each detail is copied before AccountNo is put, so the answer's own
					// maps stay unchanged.
					omCN.deleteByAccountNo(DBAdapter);
					for (Map<String, String> detail : answer.getDetails()) {
						Map<String, String> row = new HashMap<String, String>(detail);
						row.put("AccountNo", accountNo);
						new CompanyName().processDownload(DBAdapter, row, true);
					}
				}
				return master;
			} catch (Exception e) {
				// Any network, XML or database failure becomes null, which onPostExecute reports
				// with the Message5 text instead of a server message.
				Log.e(TAG, "login failed", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(TreeMap<String, String> master) {
			if (master == null || !"0000".equals(master.get("ReturnCode"))) {
				Toast.makeText(LikSysAdvActivity.this, master == null ? getString(R.string.Message5)
						: master.get("ReturnMessage"), Toast.LENGTH_LONG).show();
				return;
			}
			Account omA = new Account();
			omA.setAccountNo(accountNo);
			SysProfile omSP = new SysProfile();
			omSP.setCompanyNo(master.get("CompanyNo"));
			omSP.setButtonAlign(master.get("ButtonAlign"));
			omSP.setVersionInfo(master.get("VersionInfo"));
			CompanyNameView company = new CompanyNameView();
			company.setCompanyID(0);
			Intent intent = new Intent(LikSysAdvActivity.this, ScanMainMenuActivity.class);
			intent.putExtra(ScanMainMenuActivity.KEY_SYSPROFILE, omSP);
			intent.putExtra(ScanMainMenuActivity.KEY_ACCOUNT, omA);
			intent.putExtra(ScanMainMenuActivity.KEY_COMPANYID, company);
			startActivity(intent);
		}
	}
}
