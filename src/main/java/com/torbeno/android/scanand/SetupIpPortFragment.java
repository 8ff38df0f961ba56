/*
 * Fills the fields from getSiteIP("D"), which may be the resource fallback. The button requires a
 * non-empty IP and numeric ports. save then makes sure the tablet's SiteInfo has a parent and
 * inserts or updates that parent's "D" SiteIPList row.
 */
package com.torbeno.android.scanand;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.torbeno.android.scanand.om.SiteIPList;
import com.torbeno.android.scanand.om.SiteInfo;

/**
 * 伺服器設定: 顯示與儲存 IP, 網頁埠號與佇列埠號 (平板的 SiteInfo -> 上層站台 -> SiteIPList "D")
 */
public class SetupIpPortFragment extends MainMenuFragment {
	private static final String TAG = SetupIpPortFragment.class.getName();

	public static MainMenuFragment newInstance(int index) {
		Log.v(TAG, "in SetupIpPortFragment newInstance(" + index + ")");
		MainMenuFragment mf = new SetupIpPortFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		mf.setArguments(args);
		return mf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.uir001, container, false);
		final EditText et1 = (EditText) view.findViewById(R.id.uir001_editText1);
		final EditText et2 = (EditText) view.findViewById(R.id.uir001_editText2);
		final EditText et3 = (EditText) view.findViewById(R.id.uir001_editText3);
		SiteIPList omSIP = getSiteIP("D");
		et1.setText(omSIP.getIp());
		et2.setText(String.valueOf(omSIP.getWebPort()));
		et3.setText(String.valueOf(omSIP.getQueuePort()));
		view.findViewById(R.id.uir001_button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ip = et1.getText().toString().trim();
				if (ip.length() == 0) {
					Toast.makeText(myActivity, R.string.Message10, Toast.LENGTH_LONG).show();
					return;
				}
				try {
					// Both ports are parsed in one try, so a bad value in either shows Message11
					// and nothing is saved.
					save(ip, Integer.parseInt(et2.getText().toString().trim()), Integer.parseInt(et3.getText().toString().trim()));
				} catch (NumberFormatException e) {
					Toast.makeText(myActivity, R.string.Message11, Toast.LENGTH_LONG).show();
				}
			}
		});
		return view;
	}

	/** A tablet without a SiteInfo row becomes its own parent site. */
	private void save(String ip, int webPort, int queuePort) {
		SiteInfo omSI = new SiteInfo();
		omSI.setSiteName(DEVICEID);
		omSI.getSiteInfoBySiteName(DBAdapter);
		// A SiteInfo that already has a parent is left alone, and the address is written for that
		// parent, which may be another site.
		if (omSI.getParent() == null) {
			boolean isNew = omSI.getRid() < 0;
			omSI.setSiteName(DEVICEID);
			omSI.setParent(DEVICEID);
			if (isNew) {
				omSI.doInsert(DBAdapter);
			} else {
				omSI.doUpdate(DBAdapter);
			}
		}
		SiteIPList omSIP = new SiteIPList();
		omSIP.setSiteName(omSI.getParent());
		omSIP.setType("D");
		// Whether a "D" row already exists for the parent decides between insert and update.
		boolean isNew = omSIP.getSiteIPListBySiteNameAndType(DBAdapter).isEmpty();
		omSIP.setIp(ip);
		omSIP.setWebPort(webPort);
		omSIP.setQueuePort(queuePort);
		if (isNew) {
			omSIP.doInsert(DBAdapter);
		} else {
			omSIP.doUpdate(DBAdapter);
		}
		Log.d(TAG, "SiteIPList of " + omSI.getParent() + " rid=" + omSIP.getRid());
		// getRid after the write picks the text: 0 or above shows Message8, below 0 Message9.
		Toast.makeText(myActivity, omSIP.getRid() >= 0 ? R.string.Message8 : R.string.Message9, Toast.LENGTH_LONG).show();
	}
}
