package com.torbeno.android.scanand;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.Constant;
import com.torbeno.android.scanand.om.SiteIPList;
import com.torbeno.android.scanand.om.SiteInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

public class ScanDownloadFragment extends MainMenuFragment {

	protected final static String TAG = ScanDownloadFragment.class.getName();

	View root;
	Button btnStartDownload;
	Button btnStopDownload;
	Button btnSelectAll;
	Button btnDeselectAll;
	ListView tableListView;
	ProgressBar bar;
	TextView tvProgress;
	Button bndate;
	String dateFormat;
	PowerManager.WakeLock wakeLock;

	/**
	 * Download endpoint for the parent site, filled by init; its IP and ports go into the service
	 * intent.
	 */
	SiteIPList omSIP;
	/**
	 * Set once the service has been started and checked by the start button to refuse a second
	 * run; nothing shown here sets it back to false.
	 */
	boolean isDownload = false;
	boolean isContinue = false;
	/**
	 * Maps each real table name to its display name, so several real tables can share one display
	 * name.
	 */
	TreeMap<String, String> tableNameMap = new TreeMap<String, String>();
	/**
	 * Maps a display name to its real table names, each followed by a comma; for example "A=X,B=X"
	 * gives X -> "A,B,".
	 */
	TreeMap<String, String> reverseTableNameMap = new TreeMap<String, String>();
	/**
	 * Distinct display names in first-seen order with a trailing comma; split(",") drops the
	 * trailing empty item when the adapter is built.
	 */
	StringBuffer sbAllTables = new StringBuffer();
	/**
	 * Display names checked at the last start; onStop saves it only when it is non-empty, so an
	 * earlier saved value survives a visit with no start.
	 */
	StringBuffer selectedTableNames;
	StringBuffer sbTableList = new StringBuffer();
	/**
	 * Real table names not yet downloaded; it is filled on a fresh start and replaced by an empty
	 * list when a run finishes.
	 */
	ArrayList<String> toDoTableList = new ArrayList<String>();

	String uri;

	public static final String DOWNLOAD_TABLE_LIST_KEY = "CoreDownloadFragment.DownloadTableListKey";
	public static final String DOWNLOAD_PROGRESS_KEY = "CoreDownloadFragment.ProgressKey";
	public static final String DOWNLOAD_PROGRESS_STRING_KEY = "CoreDownloadFragment.ProgressStringKey";

	// *****************************
	// 取得Fragment實體
	// *****************************
	public static MainMenuFragment newInstance(int pos) {
		Log.v(TAG, "in ScanDownloadFragment newInstance(" + pos + ")");

		MainMenuFragment f = new ScanDownloadFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("index", pos);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		init();

		return setup_main_download21(inflater, container, savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Private preferences of the hosting activity, so the values are shared with any other
		// fragment of that activity.
		SharedPreferences settings = myActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		Log.d(TAG, "saved data=" + selectedTableNames);

		if (selectedTableNames != null && selectedTableNames.length() > 0) {
			editor.putString(DOWNLOAD_TABLE_LIST_KEY,
					selectedTableNames.toString());
		}
		editor.putInt(DOWNLOAD_PROGRESS_KEY, bar.getProgress());

		editor.putString(DOWNLOAD_PROGRESS_STRING_KEY,
				tvProgress.getText().toString());

		editor.commit();

		myActivity.gtv.setText("");

		// Any failure while releasing the wake lock is swallowed so that stopping the fragment
		// never throws.
		try {
			if (wakeLock.isHeld())
				wakeLock.release();
		} catch (Throwable th) {

		}
	}

	/**
	 * Must run before setup_main_download21, which needs dateFormat and sbAllTables.
	 */
	private void init() {

		dateFormat = myActivity.currentCompany.getDateFormat();

		PowerManager pm = (PowerManager) myActivity
				.getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on for the whole time the fragment is in use, not only while a download
		// runs.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		wakeLock.acquire();

		SiteInfo omSI = new SiteInfo();
		omSI.setSiteName(DEVICEID);
		omSI.getSiteInfoBySiteName(DBAdapter);

		Log.d(TAG, omSI.getSiteName());

		// The download address belongs to the parent of this device's site, so the lookup is
		// repeated with the parent's name.
		omSI.setSiteName(omSI.getParent());
		omSI.getSiteInfoBySiteName(DBAdapter);

		Log.d(TAG, "parent:" + omSI.getSiteName());

		// 取已設定的SiteIPList
		omSIP = new SiteIPList();
		omSIP.setSiteName(omSI.getSiteName());
		omSIP.setType("D");

		// Only the type "D" entries are loaded; when none is stored the address falls back to
		// getSiteIP("D").
		List<SiteIPList> ltSIP = omSIP
				.getSiteIPListBySiteNameAndType(DBAdapter);

		// 只取第一個; none stored yet: the default address
		omSIP = ltSIP.isEmpty() ? getSiteIP("D") : ltSIP.get(0);

		ArrayList<String> tableNames = new ArrayList<String>();

		// Entries have the form real=displayed; an entry without exactly one "=" is skipped.
		String[] tempList = getResources()
				.getString(R.string.downloadTableNameMapping).trim()
				.split(",");

		for (int i = 0; i < tempList.length; ++i) {
			String[] item = tempList[i].split("=");
			if (item.length == 2) {
				if (!tableNames.contains(item[1])) {
					tableNames.add(item[1]);
				}

				tableNameMap.put(item[0], item[1]);

				// The first real name starts the list; later ones are appended, e.g. "A=X,B=X,C=Y"
				// gives X -> "A,B," and Y -> "C,".
				if (reverseTableNameMap.get(item[1]) == null) {
					StringBuffer sb = new StringBuffer();
					sb.append(item[0]).append(",");

					reverseTableNameMap.put(item[1], sb.toString());
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append(reverseTableNameMap.get(item[1]))
							.append(item[0]).append(",");

					reverseTableNameMap.put(item[1], sb.toString());
				}
			}

		}

		for (String chName : tableNames) {
			sbAllTables.append(chName).append(",");
		}

	}

	private View setup_main_download21(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_scandownload, container,
				false);

		tableListView = (ListView) view
				.findViewById(R.id.main_scandownload_listView1);

		bar = (ProgressBar) view
				.findViewById(R.id.main_scandownload_progressBar1);

		tvProgress = (TextView) view
				.findViewById(R.id.main_scandownload_textView2);

		// Each display name becomes one multi-choice row, and every row starts checked.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(myActivity,
				android.R.layout.select_dialog_multichoice,
				sbAllTables.toString().split(","));

		tableListView.setAdapter(adapter);

		for (int i = 0; i < tableListView.getCount(); ++i) {
			tableListView.setItemChecked(i, true);
		}

		btnStartDownload = (Button) view
				.findViewById(R.id.main_scandownload_button1);
		btnStartDownload.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Start is refused while a run is in progress or when no company is selected.
				if (isDownload) {
					// 資料下載中
					String msg = getResources().getString(R.string.Message12);
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
							.show();

					// 顯示訊息Dialog
					AlertDialog dlg = getAlertDialogForMessage(
							getResources()
									.getString(R.string.downloadMessage1), msg);
					dlg.show();

				} else if (myActivity.currentCompany == null
						|| myActivity.currentCompany.getCompanyID() == 0) {

					String msg = getResources().getString(R.string.Message21);
					Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG)
							.show();

					// 顯示訊息Dialog
					AlertDialog dlg = getAlertDialogForMessage(
							getResources()
									.getString(R.string.downloadMessage1), msg);
					dlg.show();

				} else {

					// Collects the checked display names with trailing commas; if none are
					// checked, a message is shown and nothing starts.
					selectedTableNames = new StringBuffer();

					SparseBooleanArray checked = tableListView
							.getCheckedItemPositions();

					for (int i = 0; i < tableListView.getCount(); ++i) {
						if (checked.get(i) == true) {
							Log.d(TAG,
									"selected table:"
											+ tableListView.getItemAtPosition(i));
							selectedTableNames.append(
									tableListView.getItemAtPosition(i))
									.append(",");
						}
					}

					if (selectedTableNames.length() == 0) {
						String msg = getResources().getString(R.string.Message26);
						Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG)
								.show();

						// 顯示訊息Dialog
						AlertDialog dlg = getAlertDialogForMessage(
								getResources().getString(
										R.string.downloadMessage1), msg);
						dlg.show();
						return;
					}

					myActivity.gtv.setText("");

					// Locks the list, the selection buttons, stop, the global icons and menu items
					// for as long as the service runs.
					tableListView.setEnabled(false);
					bar.setProgress(0);
					bar.setVisibility(View.VISIBLE);
					tvProgress.setText("0%");
					tvProgress.setVisibility(View.VISIBLE);
					btnSelectAll.setEnabled(false);
					btnDeselectAll.setEnabled(false);
					btnStopDownload.setEnabled(false);

					ProgressBar gbar = (ProgressBar) myActivity
							.findViewById(R.id.global_progressBar1);
					gbar.setProgress(0);
					gbar.setVisibility(View.VISIBLE);

					myActivity.giv.setEnabled(false);
					myActivity.giv2.setEnabled(false);

					myActivity.iv3.setEnabled(false);
					myActivity.ivBT4.setEnabled(false);
					myActivity.ivBT5.setEnabled(false);

					myActivity.menu.findItem(R.id.mainmenu_item1).setEnabled(
							false);
					myActivity.menu.findItem(R.id.mainmenu_item2).setEnabled(
							false);
					myActivity.menu.findItem(R.id.mainmenu_item3).setEnabled(
							false);

					Log.d(TAG, omSIP.getIp());
					Log.d(TAG, String.valueOf(omSIP.getWebPort()));
					Log.d(TAG, String.valueOf(omSIP.getQueuePort()));

					Intent i = new Intent(myActivity.getBaseContext(),
							ScanDataDownloadIntentService.class);
					i.putExtra("ip", omSIP.getIp());

					i.putExtra("siteName", DEVICEID);

					i.putExtra("http_port", String.valueOf(omSIP.getWebPort()));

					i.putExtra("xmpp_port",
							String.valueOf(omSIP.getQueuePort()));

					i.putExtra("DownloadURI",
							getResources().getString(R.string.DownloadURI));

					i.putExtra("DownloadFinishURI", getResources().getString(
							R.string.DownloadFinishURI));

					i.putExtra("LastReceivedDataURI",
							getResources()
									.getString(R.string.LastReceivedDataURI));

					i.putExtra("accountNo",
							myActivity.omCurrentAccount.getAccountNo());

					i.putExtra("companyID", String
							.valueOf(myActivity.currentCompany.getCompanyID()));

					i.putExtra("isContinue", isContinue);

					// The button text is parsed back with dateFormat and sent again formatted by
					// sdf, so the service receives the format it expects whatever the company
					// format is.
					Date ddate = Constant.getDateFromFormat(bndate.getText()
							.toString(), dateFormat);

					i.putExtra("lineDate", sdf.format(ddate));

					if (isContinue) {
						// 續傳，重新建表單
						sbTableList = new StringBuffer();

						for (String tableName : toDoTableList) {
							sbTableList.append(tableName).append(",");
						}

						Log.d(TAG, "continueTableNameList=" + sbTableList);

						i.putExtra("tableNameList", sbTableList.toString());

					} else {
						// 剛開始，需轉換中文名稱
						StringBuffer realTableNameList = new StringBuffer();

						String[] tmp = selectedTableNames.toString().split(",");

						for (int j = 0; j < tmp.length; ++j)
							if (reverseTableNameMap.get(tmp[j]) != null) {
								realTableNameList.append(reverseTableNameMap
										.get(tmp[j]));
							}

						String[] aTableName = realTableNameList.toString()
								.split(",");

						for (String tableName : aTableName) {
							toDoTableList.add(tableName);
						}

						Log.d(TAG, "realTableNameList=" + realTableNameList);

						i.putExtra("tableNameList", realTableNameList
								.toString());
					}

					myActivity.startService(i);

					isDownload = true;
				}

			}
		});

		btnStopDownload = (Button) view
				.findViewById(R.id.main_scandownload_button2);
		btnStopDownload.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Gives back the navigation locked at start, shows the scan query fragment and
				// stops the service.
				myActivity.gtv.setText("");

				// 恢復可用
				myActivity.giv.setEnabled(true);

				myActivity.iv3.setEnabled(true);
				myActivity.ivBT4.setEnabled(true);
				myActivity.ivBT5.setEnabled(true);

				// 放棄進行中作業可用
				myActivity.menu.findItem(R.id.mainmenu_item2).setEnabled(true);
				myActivity.menu.findItem(R.id.mainmenu_item3).setEnabled(true);

				// 秀出掃描查詢功能
				MainMenuFragment frag = QueryScanFragment
						.newInstance(R.id.mainmenu_item32);
				myActivity.showMainMenuFragment(frag);

				Intent i = new Intent(myActivity.getBaseContext(),
						ScanDataDownloadIntentService.class);
				myActivity.stopService(i);
			}
		});

		btnSelectAll = (Button) view
				.findViewById(R.id.main_scandownload_button3);
		btnSelectAll.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				for (int i = 0; i < tableListView.getCount(); ++i) {
					tableListView.setItemChecked(i, true);
				}
			}
		});

		btnDeselectAll = (Button) view
				.findViewById(R.id.main_scandownload_button4);
		btnDeselectAll.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				for (int i = 0; i < tableListView.getCount(); ++i) {
					tableListView.setItemChecked(i, false);
				}
			}
		});

		// 起始時間設定
		bndate = (Button) view
				.findViewById(R.id.main_scandownload_Buttondate);
		bndate.setText(Constant.getDateFormat(new Date(), dateFormat));
		bndate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 設定base date
				String title = getResources().getString(
						R.string.downloadTextView1);
				String message = getResources().getString(R.string.Message34);

				DatePickerDialog dialog = getDatePickerDialogForInput(title,
						message, bndate);
				dialog.setTitle(title);
				dialog.setMessage(message);

				// show提示訊息D
				dialog.show();
			}
		});

		root = view;
		return root;
	}

	/**
	 * List.remove drops only the first matching entry; what is left decides what
	 * startDownloadFileListTask offers next.
	 */
	protected void removeFromToDoTableList(String tableName) {
		// remove from toDoTableList
		toDoTableList.remove(tableName);

		Log.d(TAG, "table list after update=" + toDoTableList);
	}

	/**
	 * isStart is not read.
	 */
	protected void startDownloadFileListTask(boolean isStart) {

		// 取剩餘table list
		if (toDoTableList.size() > 0) {

			myActivity.gbar.setVisibility(View.GONE);

			// 刷新table list內容，僅顯示來傳部分
			// 取得要下載的table list，根據中文名稱，排序方式
			TreeSet<String> sortedNames = new TreeSet<String>();
			// Real names are turned back into display names; the TreeSet sorts them and merges
			// real tables that share a display name, and names missing from tableNameMap are
			// dropped.
			for (String tableName : toDoTableList) {
				if (tableNameMap.get(tableName) != null) {
					sortedNames.add(tableNameMap.get(tableName));
				}
			}
			String[] downloadList = new String[sortedNames.size()];
			int i = 0;
			for (String chName : sortedNames) {
				downloadList[i++] = chName;
			}

			// 補來未下載完表單
			isContinue = true;

			// The remaining tables are shown checked but locked, and isContinue makes the next
			// start send exactly the pending list.
			ArrayAdapter<String> aaAdapter = new ArrayAdapter<String>(
					myActivity, android.R.layout.select_dialog_multichoice,
					downloadList);

			tableListView.setAdapter(aaAdapter);

			// select all items
			for (int position = 0; position < tableListView.getCount(); ++position) {
				tableListView.setItemChecked(position, true);
			}

			tableListView.setEnabled(false);
			btnSelectAll.setEnabled(false);
			btnDeselectAll.setEnabled(false);
			btnStopDownload.setEnabled(true);

			myActivity.giv2.setEnabled(true);

		} else {

			// 隱藏進度條
			myActivity.gbar.setVisibility(View.GONE);

			// 回復continue初始值
			isContinue = false;
			// A fresh list here means the next fresh start does not inherit tables from this run.
			toDoTableList = new ArrayList<String>();

			TextView tv = (TextView) myActivity
					.findViewById(R.id.global_textView2);
			tv.setText(getResources().getString(R.string.Message16));

			// With no tables left, the list is emptied and start stays disabled until the fragment
			// is rebuilt.
			tableListView.setAdapter(null);

			btnStartDownload.setEnabled(false);

			btnStopDownload.setEnabled(true);

			btnSelectAll.setEnabled(false);
			btnDeselectAll.setEnabled(false);

			myActivity.giv2.setEnabled(true);
		}

	}

	/**
	 * The picker starts on the date shown on the button, or on today when that text does not
	 * parse, and writes the chosen date back in dateFormat.
	 */
	private DatePickerDialog getDatePickerDialogForInput(String title,
			String message, final Button bn) {
		DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {

				// 點選確定按鈕後，所動作內容內容。

				// 日期處理
				Calendar c = Calendar.getInstance();
				// Calendar months start at 0, as DatePicker's monthOfYear does, so the value is
				// set without shifting; the time of day stays at the current time.
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				Date date = c.getTime();

				Log.d(TAG, "set date=" + Constant.getDateFormat(date, dateFormat));
				bn.setText(Constant.getDateFormat(date, dateFormat));
			}
		};

		Date defDate = new Date();
		if (bn.getText() != null) {
			Date tmpDate = Constant.getDateFromFormat(bn.getText().toString(), dateFormat);
			if (tmpDate != null) {
				defDate = tmpDate;
			}
		}

		Calendar cc = Calendar.getInstance();
		cc.setTime(defDate);

		int year = cc.get(Calendar.YEAR);
		int month = cc.get(Calendar.MONTH);
		int day = cc.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dDialog = new DatePickerDialog(myActivity,
				myDateSetListener, year, month, day);

		return dDialog;
	}
}
