/*
 * Builds the company-selection screen: a spinner filled with the current account's companies and a
 * button that opens QueryScanFragment. Picking a company stores it on the activity and on
 * DBAdapter, creates every download table and its indexes under that company ID, and shows the
 * company name in the global label. The first main-menu item is then enabled only if the new
 * company already has scan dates. Each step depends on the one before: the company ID is set
 * before the tables are created, and the tables exist before the scan dates are queried.
 */
package com.torbeno.android.scanand;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.android.scanand.om.BaseOM;
import com.torbeno.android.scanand.om.Scan;
import com.torbeno.android.scanand.view.BaseDataAdapter;
import com.torbeno.android.scanand.view.CompanyNameDataAdapter;
import com.torbeno.android.scanand.view.CompanyNameView;

import java.util.Date;
import java.util.List;

/**
 * 基本資料設定_公司別設定
 */
public class SetCompanyFragment extends MainMenuFragment {

	/**
	 * 基本資料設定_公司別設定 
	 */
	public static MainMenuFragment newInstance(int index) {
		// Puts the menu index into the arguments bundle, which the framework keeps when it
		// re-creates the fragment.
		Log.v(TAG, "in SetCompanyFragment newInstance(" + index + ")");
		SetCompanyFragment mf = new SetCompanyFragment();
	
		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("index", index);
		mf.setArguments(args);
	
		return mf;
	}
	
	/**
	 * 基本資料設定_公司別設定 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return setup_mainmenu_item12(inflater, container, savedInstanceState);
	}
	
	/**
	 * 基本資料設定_公司別設定 
	 */
	private View setup_mainmenu_item12(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_set_company, container, false);
		
		final BaseDataAdapter<CompanyNameView> adapter = new CompanyNameDataAdapter(myActivity, DBAdapter);
		// The list holds only the companies loaded for the logged-in account's number; an empty
		// result leaves the spinner with nothing to select.
		adapter.gatherData(myActivity.omCurrentAccount.getAccountNo());
		
		Log.d(TAG, "company size=" + adapter.getCount());
		
		Spinner sp1 = (Spinner) view.findViewById(R.id.set_company_spinner1);
		sp1.setAdapter(adapter);
		
		// When the profile's version info equals "1" the user cannot change the company from this
		// spinner; any other value allows it.
		if(myActivity.omCurrentSysProfile.getVersionInfo().equals("1") ){
			sp1.setEnabled(false);			
		}
		else{
			sp1.setEnabled(true);
		}
		
		sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Log.d("LikSys", "onItemClick index=" + position);
				if (adapter != null) {
					CompanyNameView view = adapter.getItem(position);
					
					Toast.makeText(myActivity, "You have selected item : " + view.getCompanyNM(), Toast.LENGTH_SHORT).show();
					myActivity.currentCompany = view;
					// The company ID goes to DBAdapter and to each table object before any create
					// command is read, so the commands and the later scan-date query use the newly
					// chosen company.
					DBAdapter.setCompanyID(view.getCompanyID());
					
					BaseOM<?> om;
					SQLiteDatabase db = DBAdapter.getdb();
					
					// 建立應需的table
					for (int i=0; i< ScanDBAdapter.DATABASE_TABLES_FOR_DOWNLOAD.length; i++) {
						om = ScanDBAdapter.DATABASE_TABLES_FOR_DOWNLOAD[i];
						om.setTableCompanyID(view.getCompanyID());
						
						try {
							String cmd = om.getCreateCMD();
							
							// A null create command skips only the table; its index commands still
							// run.
							if (cmd != null) {
								db.execSQL(cmd);
							}
							
							String[] cmds = om.getCreateIndexCMD();
							for (int j=0; j<cmds.length; j++) {
								DBAdapter.getdb().execSQL(cmds[j]);
							}
						} catch (SQLException e) {
							Log.w(TAG, "exception while creating table..." + om.getTableName());
							e.printStackTrace();
						}
					}
					DBAdapter.closedb();
					
					// 修改目前選擇的公司別狀況
					TextView tv1 = (TextView) myActivity.findViewById(R.id.global_textView1);
					tv1.setText(view.getCompanyNM());
					
					// 查詢資料庫中目前所選公司別已下載之上架日期
					Scan omS = new Scan();
					omS.setCompanyID(myActivity.currentCompany.getCompanyID());
					List<Date> lt = omS.queryScanDate(DBAdapter);
					// The first main-menu item is enabled only if at least one scan date was found
					// for this company; with none it is disabled.
					if (lt.size() > 0) {
						myActivity.menu.findItem(R.id.mainmenu_item1).setEnabled(true);
					} else {
						myActivity.menu.findItem(R.id.mainmenu_item1).setEnabled(false);
					}

				}
			}
			
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}

		});

		
		// The button always opens the scan query screen, whatever company is selected.
		Button btn = (Button) view.findViewById(R.id.set_company_button1);
		btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				MainMenuFragment mmf;
				
				// 查詢上架資料
				mmf = QueryScanFragment.newInstance(R.id.mainmenu_item32);
				myActivity.showMainMenuFragment(mmf);
			}
		});
		
		return view;
	}
}
