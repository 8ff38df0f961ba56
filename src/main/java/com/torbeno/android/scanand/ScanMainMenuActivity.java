/*
 * Runs the main menu screen of the scanning app. It takes the system profile, account and company
 * from the launching intent, shares one static ScanDBAdapter, and swaps MainMenuFragment
 * subclasses into main_frameLayout1 as menu items are chosen. It also links a Bluetooth bar code
 * scanner through BluetoothService: connection states and scanned codes come back through
 * mHandler, and doAddByBarCode passes each code to the fragment on screen. Broadcasts from
 * ScanDataDownloadIntentService go through intentReceiver, which drives the download fragment's
 * progress and table list. Receivers are registered in onStart and removed in onStop, which also
 * saves a stop flag and clears some saved fragment selections.
 */
package com.torbeno.android.scanand;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.Constant;
import com.torbeno.android.scanand.om.Account;
import com.torbeno.android.scanand.om.SysProfile;
import com.torbeno.android.scanand.view.CompanyNameView;
import com.torbeno.android.scanand.view.QueryScanDataAdapter;
import com.torbeno.android.util.FileUtil;
import com.torbeno.android.util.HttpMessage;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

/**
 * The launching intent must carry all three extras keyed below, because onCreate reads them
 * without a null check.
 */
public class ScanMainMenuActivity extends Activity {
	protected static final String TAG =ScanMainMenuActivity.class.getName();
	/**
	 * The logger is static and outlives any one instance, so onCreate adds a FileHandler to it
	 * only when none is attached yet.
	 */
	public static final Logger log = Logger.getLogger(ScanMainMenuActivity.class.getName());
	private static final int REQUEST_ENABLE_BT=1;	
	/**
	 * Intent extra keys are the class names, so the sender must use the same keys for SysProfile
	 * and Account.
	 */
	public static final String KEY_SYSPROFILE = SysProfile.class.getName();
	public static final String KEY_ACCOUNT = Account.class.getName();
    public static final String KEY_COMPANYID = "KEY_COMPANYID";
    /**
     * Shared by all instances, and possibly the same object as LikSysAdvActivity.DBAdapter;
     * onCreate resets its company id and context each time.
     */
    public static ScanDBAdapter DBAdapter;	

    public SysProfile omCurrentSysProfile ;  
    public Account omCurrentAccount ;   
    public CompanyNameView currentCompany;
    
	Menu menu;
	TextView gtv;
    /**
     * Values for Message.what in mHandler; BluetoothService posts messages with these codes.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_DEVICE_NAME = 3;
    public static final int MESSAGE_TOAST = 4;
	/**
	 * Prefixes on the "DATA" string extra that intentReceiver checks to pick how a broadcast is
	 * handled.
	 */
	public static final String BROADCAST_HEADER_TOAST = "Toast:"; 	
	public static final String BROADCAST_HEADER_PROGRESS = "Progress:"; 	
	public static final String BROADCAST_HEADER_UPDATE_TABLELIST = "UpdateTableList:"; 	

	BluetoothService mService = null;
    /**
     * Read from the android_id setting in onCreate, and used by cleanup to name this device's
     * ".id" file.
     */
    String DEVICEID;
	BluetoothAdapter mBluetoothAdapter = null;
	ProgressBar gbar;
    /**
     * Ordered by device name through DeviceComparator; the first element is treated as the
     * connected scanner when its name is shown.
     */
    private Set<BluetoothDevice> ltDeviceInfo = new TreeSet<BluetoothDevice>(new DeviceComparator());
    ImageView ivBT4,ivBT5,ivBT6;
    /**
     * Preference key for isStopCalled: onStop writes true and onCreate reads it back.
     */
    public static final String IS_STOP_CALLED_KEY = "IsStopCalledKey";
    VerifyApkVersionTask verifyApkVersionTask = null;
    /**
     * abnormalFlag becomes true when onCreate finds a MainMenuFragment already in the frame, which
     * means the fragment manager restored one.
     */
    public boolean isStopCalled = false,abnormalFlag = false;
    public boolean isXIJ = false;
    public boolean isCHG = false;
    
    ImageView giv,giv2,iv3;
	
	/**
	 * Order matters here: the extras and DBAdapter come first, then the layout, then
	 * super.onCreate, which restores any saved fragments so the abnormal-exit check after it can
	 * see them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate called!");
		
		//logging to android device
		if (getResources().getString(R.string.LogExtDirFlag) != null
				&& getResources().getString(R.string.LogExtDirFlag)
						.toLowerCase().equals("true")) {
			try {
				// Without this check, each new instance would add another FileHandler to the
				// static logger, and every record would be written once per handler.
				boolean hasFileHandler = false;
				for(java.util.logging.Handler h:log.getHandlers()){
					if (h instanceof FileHandler){
						hasFileHandler = true;
						break;
					}
				}				
				if (!hasFileHandler) {
					String LogExtDir = Environment.getExternalStorageDirectory()+getResources().getString(R.string.LogExtDir);
					// The file name comes from the current time formatted by Constant.sqliteDFS;
					// with append set to true, an existing file of that name is extended, not
					// overwritten.
					String fileName = "/scan-"+Constant.sqliteDFS.format(new Date())+".log";
					new FileUtil(new File(LogExtDir));
					Log.d(TAG,LogExtDir + fileName);
					log.addHandler(new FileHandler(LogExtDir + fileName,true));
				}
			} catch (IOException e) {
				// On failure only the stack trace is printed and logging goes on to logcat alone.
				e.printStackTrace();
			}
		}
		
		omCurrentSysProfile = (SysProfile)getIntent().getSerializableExtra(KEY_SYSPROFILE); 	
		omCurrentAccount = (Account)getIntent().getSerializableExtra(KEY_ACCOUNT); 
		currentCompany = (CompanyNameView)getIntent().getSerializableExtra(KEY_COMPANYID);
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		// The saved value is only logged here; onStart sets it back to false.
		isStopCalled = settings.getBoolean(IS_STOP_CALLED_KEY, false);
		Log.d(TAG, "omCurrentSysProfile CompanyNo->"+omCurrentSysProfile.getCompanyNo());
		Log.d(TAG, "omCurrentAccount AccountNo->"+omCurrentAccount.getAccountNo());
		Log.d(TAG, "currentCompanyID->"+currentCompany.getCompanyID());
		Log.d(TAG, "isStopCalled="+isStopCalled);
		
		DEVICEID = Settings.System.getString(getContentResolver(), "android_id");
		// Reuse order: an adapter kept from an earlier instance, then the login activity's
		// adapter, and a new one only if neither exists.
		if (DBAdapter == null) {
			//try to gett the db adapter from previous activity
			if (LikSysAdvActivity.DBAdapter!=null){
				DBAdapter=LikSysAdvActivity.DBAdapter;
			}else{
				DBAdapter = new ScanDBAdapter(this, true,currentCompany.getCompanyID());
			}
		}
		// the login's adapter or an earlier instance's: this start's company, and this activity as context
		DBAdapter.setCompanyID(currentCompany.getCompanyID());
		DBAdapter.setCtx(this);
		Log.d(TAG, "DBAdapter.isTransaction()="+DBAdapter.isTransaction());
		
		// "L" picks the main_l layout; a null or any other value uses main.
		if (omCurrentSysProfile.getButtonAlign()!=null && omCurrentSysProfile.getButtonAlign().equals("L")){
			setContentView(R.layout.main_l);
		} else {
			setContentView(R.layout.main);
		}
		// super.onCreate runs after setContentView, so the restored fragments find the frame view
		// already in place.
		super.onCreate(savedInstanceState);
		Runtime rt = Runtime.getRuntime();
		long maxMemory = rt.maxMemory();
		Log.i("onCreate", "maxMemory:" + Long.toString(maxMemory));    
		Log.i("onCreate", "usedMemory: " + (Debug.getNativeHeapSize()/(1024*1024)));
		
		//check is abnormal exit
		if (getFragmentManager()!=null){
			MainMenuFragment mmf = (MainMenuFragment)getFragmentManager().findFragmentById(R.id.main_frameLayout1);
			if (mmf!=null){
				Log.i(TAG, "xxxxxxx="+mmf.getClass().getName());
				abnormalFlag = true;
			}
		}
		
		// Case-insensitive compare, so "xij" also sets the flag; getCompanyNo must not be null.
		if (omCurrentSysProfile.getCompanyNo().equalsIgnoreCase("XIJ")){
			isXIJ = true;
		}
		if (omCurrentSysProfile.getCompanyNo().equalsIgnoreCase("CHG")){
			isCHG = true;
		}

		//show up debug log
		FragmentManager.enableDebugLogging(true);
		
		gbar = (ProgressBar) findViewById(R.id.global_progressBar1);
		gtv = (TextView) findViewById(R.id.global_textView2);
		giv = (ImageView)findViewById(R.id.global_imageView1);
		giv2 = (ImageView)findViewById(R.id.global_imageView2);
		if (currentCompany.getCompanyNM() != null) {
			Log.d(TAG,"currentCompanyID->"+currentCompany.getCompanyNM());
		}

		MainMenuFragment mmf;
		// A company id of 0 means no company is chosen, so the company setup fragment opens;
		// otherwise the query fragment does. Either way it replaces any restored fragment.
		if (currentCompany.getCompanyID() != 0){
			mmf = QueryScanFragment.newInstance(R.id.mainmenu_item32);
			showMainMenuFragment(mmf);
		
		} else {
			mmf = SetCompanyFragment.newInstance(R.id.mainmenu_item22);
			showMainMenuFragment(mmf);
		}

		iv3 = (ImageView)findViewById(R.id.global_imageView3);
		ivBT4 = (ImageView)findViewById(R.id.global_imageView4);
		ivBT5 = (ImageView)findViewById(R.id.global_imageView5);
		ivBT6 = (ImageView)findViewById(R.id.global_imageView6);
		// ivBT6 is shown only while connected (see mHandler); clicking it asks for confirmation
		// before the disconnect handling in the dialog runs.
		ivBT6.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				String title = getResources().getString(R.string.Message24);
				String msg = getResources().getString(R.string.Message25);
			    AlertDialog alertDialog = getAlertDialogForDisconnectBluetooth(title,msg);
				alertDialog.show();			    
			}});
		// Listeners run only after onCreate returns, and by then mBluetoothAdapter is set at the
		// end of onCreate. If Bluetooth is off, the result arrives in onActivityResult; otherwise
		// the connect icon ivBT4 is shown.
		ivBT5.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
	            if (!mBluetoothAdapter.isEnabled()) {
			        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
	            } else {
	            	ivBT5.setVisibility(View.GONE);
	            	ivBT4.setVisibility(View.VISIBLE);
	            	ivBT6.setVisibility(View.GONE);
	            }
			}});
		// Connect: with no bonded devices it scans, and btReceiver finishes the connection;
		// otherwise ltDeviceInfo becomes the bonded set and the service is started directly.
		ivBT4.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				gbar.setVisibility(View.VISIBLE);
				Set<BluetoothDevice> set = mBluetoothAdapter.getBondedDevices();
				if (set.isEmpty()) {
					// Any discovery already running is cancelled so the new one starts with the
					// emptied set.
					if (mBluetoothAdapter.isDiscovering()) {
						mBluetoothAdapter.cancelDiscovery();
					}
		        	//try to get device from scan if no bounding device
					ltDeviceInfo = new TreeSet<BluetoothDevice>(new DeviceComparator());
		            mBluetoothAdapter.startDiscovery();
		            Log.i(TAG, "starting discovery...");
				} else {
					ltDeviceInfo = set;
					if (mService == null) {
						// Created once, with a null device set, and reused on later clicks; start
						// runs only from STATE_NONE, so repeated clicks do not restart a running
						// service.
						mService = new BluetoothService(ScanMainMenuActivity.this, mHandler, null);
					}
					if (mService.getState() == BluetoothService.STATE_NONE) {
						mService.start();
					}
				}
			}});
		
		// Fill ltDeviceInfo in advance with the bonded devices whose names pass isValidScanner, so
		// mHandler has a name to show once connected.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// Get a set of currently paired devices
			Set<BluetoothDevice> set = mBluetoothAdapter.getBondedDevices();
			//check right scanner
			for (BluetoothDevice d:set) {
				if (isValidScanner(d.getName())) {
					ltDeviceInfo.add(d);
				}
			}
			   
	    //默认使用竖屏录入商品明细    
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    
	    // keep only the current device's id file
	    cleanup();
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Cleared on each start; onStop sets it again and saves it.
		isStopCalled = false;
        //注册Receiver来获取蓝牙设备相关的结果
		intentFilter = new IntentFilter();
		// The one intentFilter field is reused for each registration. btReceiver is registered
		// twice with separate filters; one unregisterReceiver call in onStop removes both.
		intentFilter.addAction(ScanDataDownloadIntentService.ACTION);
		registerReceiver(intentReceiver, intentFilter);        	 		
        intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(btReceiver, intentFilter);        	 		
        intentFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(btReceiver, intentFilter);
	    // A new version check task runs on every start; onStop dismisses its dialog if it is still
	    // open.
	    verifyApkVersionTask = new VerifyApkVersionTask(this);
	    verifyApkVersionTask.execute();
	}
	
    /**
     * Only the Bluetooth enable request is handled. On success the connect icon replaces the
     * enable icon; on refusal Message22 is shown as a toast and the icons stay as they are.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
        Log.d(TAG, "onActivityResult " + resultCode);
        switch (requestCode) { 
        case REQUEST_ENABLE_BT: 
            if (resultCode == Activity.RESULT_OK) {
            	ivBT5.setVisibility(View.GONE);
            	ivBT4.setVisibility(View.VISIBLE);
            } else { 
                Log.d(TAG, "BT not enabled"); 
                Toast.makeText(this, R.string.Message22, Toast.LENGTH_LONG).show(); 
            } 
        } 
    }
    
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause called!");
	}  	

	@Override
	protected void onStop(){
		super.onStop();
		// Saved so the next onCreate can tell that this instance reached onStop.
		isStopCalled = true;
		Log.d(TAG, "onStop called!");
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(IS_STOP_CALLED_KEY, isStopCalled);
		// Removing these keys makes the product add and scan input fragments start without their
		// last list selections the next time they open.
		editor.remove(SubProductsAddFragment.LAST_SELECTED_CATEGORY_KEY);
		editor.remove(SubProductsAddFragment.LAST_SELECTED_SUPPLIER_KEY);
		editor.remove(SubProductsAddFragment.LAST_SELECTED_SEARCH_KEY);
		editor.remove(SubProductsAddFragment.LAST_SELECTED_SEARCHVALUE_KEY);
		editor.remove(SubProductsAddFragment.LAST_SELECTED_LVPOSITION_KEY);
		editor.remove(SubScanInputFragment.LAST_SELECTED_LVPOSITION_KEY);
		// commit writes synchronously, so the values are stored before the receivers are removed.
		editor.commit();
		// These unregister calls pair with the registrations in onStart; the lifecycle always runs
		// onStart before onStop.
		unregisterReceiver(intentReceiver);
		unregisterReceiver(btReceiver);
		
		if (verifyApkVersionTask!=null && verifyApkVersionTask.dialog!=null && verifyApkVersionTask.dialog.isShowing()){
			//close the version check dialog if still showing
			verifyApkVersionTask.dialog.dismiss();
		}
	}  	
	
    @Override 
    public void onDestroy() { 
    	// The Bluetooth service is stopped before super.onDestroy so no handler messages reach a
    	// destroyed activity.
    	if (mService != null) {
    		mService.stop();
    	}
        super.onDestroy();
        // DBAdapter is static and may be shared with LikSysAdvActivity, so this ends the
        // transaction on the shared adapter.
        DBAdapter.endTransaction();
        
		Log.d(TAG, "onDestroy called!");
    } 

    /**
     * Because super is not called, the back key never finishes this activity.
     */
    @Override
    public void onBackPressed() {
    	//no action in mainmenu
    }    
     
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu
		getMenuInflater().inflate(R.menu.main, menu);
		this.menu = menu;
		
		//enable the first item only when a valid scan row is selected
		MainMenuFragment mmf = (MainMenuFragment)getFragmentManager().findFragmentById(R.id.main_frameLayout1);
		if (mmf != null && mmf instanceof QueryScanFragment){
			MenuItem item = menu.findItem(R.id.mainmenu_item1);
			int lastSelectedPosition = ((QueryScanFragment)mmf).lastSelectedPosition;
			// Three outcomes: -1 disables the item; an index below the adapter count enables it; a
			// stale index, say 5 with 3 rows, leaves the item as the menu XML inflated it.
			if (lastSelectedPosition != -1) {
				QueryScanDataAdapter adapter = ((QueryScanFragment)mmf).adapter;
				if (adapter!=null && lastSelectedPosition<adapter.getCount()) {
					item.setEnabled(true);
				}
			} else {
				item.setEnabled(false);
			}
		}		
		
		return true;
	}	
	
	/**
	 * Each fragment is created with its menu item id, and the outer test compares getIndex with
	 * the chosen id. For example, choosing mainmenu_item23 while ScanDownloadFragment is showing
	 * returns true and starts no transaction. Ids not listed go to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean resultAction;
		Log.d(TAG,item.getTitle().toString()+" selected!");
		
		MainMenuFragment mmf = (MainMenuFragment)getFragmentManager().findFragmentById(R.id.main_frameLayout1);
		if (mmf == null || mmf.getIndex() != item.getItemId()){
			switch (item.getItemId()){
				case R.id.mainmenu_item1:
					
					if (mmf == null || mmf.getIndex() != R.id.mainmenu_item1) {
						mmf = CollectFragment.newInstance(R.id.mainmenu_item1);
					}
					showMainMenuFragment(mmf);
					resultAction = true;
					break;
				case R.id.mainmenu_item21:
					
					if (mmf == null || mmf.getIndex() != R.id.mainmenu_item21) {
						mmf = SetupIpPortFragment.newInstance(R.id.mainmenu_item21);
					}
					showMainMenuFragment(mmf);
					resultAction = true;
					break;
				case R.id.mainmenu_item22:
					
					if (mmf == null || mmf.getIndex() != R.id.mainmenu_item22) {
						mmf = SetCompanyFragment.newInstance(R.id.mainmenu_item22);
					}
					showMainMenuFragment(mmf);
					resultAction = true;								
					break;
				case R.id.mainmenu_item23:
					
					if (mmf == null || mmf.getIndex() != R.id.mainmenu_item23) {
						mmf = ScanDownloadFragment.newInstance(R.id.mainmenu_item23);
					}
					showMainMenuFragment(mmf);
					resultAction = true;								
					break;

				case R.id.mainmenu_item31:
					
					if (mmf == null || mmf.getIndex() != R.id.mainmenu_item31) {
						mmf = ShowTabletSerialNoFragment.newInstance(R.id.mainmenu_item31);
					}
					showMainMenuFragment(mmf);
					resultAction = true;								
					break;
				case R.id.mainmenu_item35:
					
					if (mmf == null || mmf.getIndex() != R.id.mainmenu_item35) {
						mmf = ScanTestFragment.newInstance(R.id.mainmenu_item35);
					}
					showMainMenuFragment(mmf);
					resultAction = true;								
					break;
				case R.id.mainmenu_item34:
					
					if (mmf == null || mmf.getIndex() != R.id.mainmenu_item34) {
						mmf = ShowDevelopInfoFragment.newInstance(R.id.mainmenu_item34);
					}
					showMainMenuFragment(mmf);
					resultAction = true;								
					break;
					
				
				default:
					resultAction =  super.onOptionsItemSelected(item);
			}
		} else {
			resultAction = true;
		}
		return resultAction;
	}

	
	/**
	 * Called from mHandler for each scanned code. Collect and query fragments add the code, the
	 * test fragment shows it in a dialog, and any other fragment gets a toast and a log line.
	 */
	private void doAddByBarCode(String barCode) {
		if (getFragmentManager()!=null){
			MainMenuFragment mmf = (MainMenuFragment)getFragmentManager().findFragmentById(R.id.main_frameLayout1);
			if (mmf instanceof CollectFragment) {
				((CollectFragment)mmf).doAddByBarCode(barCode);
			} else if (mmf instanceof QueryScanFragment) {
				((QueryScanFragment)mmf).doAddByBarCode(barCode);
			} else if (mmf instanceof ScanTestFragment){
				ScanTestFragment stmmf = (ScanTestFragment)mmf;
		        AlertDialog dialog=stmmf.getAlertDialogForMessage(getString(R.string.Message37a), barCode);
		        dialog.show();
				
			} else {
				Toast.makeText(this, "not CollectFragment", Toast.LENGTH_LONG).show();			
				ScanMainMenuActivity.log.info("not CollectFragment");
			}
		} else {
			Toast.makeText(this, "FragmentManager is null", Toast.LENGTH_LONG).show();			
			ScanMainMenuActivity.log.info("FragmentManager is null");
		}
	}

    /**
     * Gathers scanners found by discovery, then connects when discovery ends. Since the set
     * compares by name, two found devices with the same name are kept as one.
     */
    private final BroadcastReceiver btReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "btReceiver..."+action);
	        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	            //获得已经搜索到的蓝牙设备
	            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            if (isValidScanner(device.getName())) {
		            ltDeviceInfo.add(device);
	            }
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) { 
				gbar.setVisibility(View.GONE);
	        	// An empty result only shows Message23; the connect icon stays visible so the user
	        	// can try again.
	        	if (ltDeviceInfo.size()==0){
	        		String noDevices = getResources().getText(R.string.Message23).toString();
	        		gtv.setText(noDevices);
	        	} else {
	        		Log.d(TAG, "found devices="+ltDeviceInfo.size());
	        		for (Iterator<BluetoothDevice> ir = ltDeviceInfo.iterator();ir.hasNext();){
	        			BluetoothDevice info = ir.next();
	        			Log.i(TAG, info.getName()+":"+info.getAddress());
	        		}
	        		//take the first found device
		            BluetoothDevice device = ltDeviceInfo.iterator().next();
		            gtv.setText(device.getName());
		    		//bounding with this device
					Log.i(TAG, "try to bound service..."+device.getName()+" Address="+device.getAddress());
		    		// Any old service is stopped before a new one is built with the whole found
		    		// set, so only one service runs at a time.
		    		if (mService != null) {
		    			mService.stop();
		    		}
		    		mService = new BluetoothService(ScanMainMenuActivity.this, mHandler, ltDeviceInfo);
		    		if (mService.getState() == BluetoothService.STATE_NONE) {
		    			mService.start();
		    		}
	        	}
	        }
		}
	};
	
	/**
	 * Replaces whatever is in the frame, with no back stack entry. commit is scheduled, not run at
	 * once, so a findFragmentById right after may still return the old fragment.
	 */
	public void showMainMenuFragment(MainMenuFragment mmf) {
		Log.v(TAG,"about to run FragmentTransaction...");
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.replace(R.id.main_frameLayout1, mmf);
		ft.commit();
	}
	
	IntentFilter intentFilter;
    /**
     * mmf is looked up again on every broadcast, so updates go only to the fragment showing at
     * that moment.
     */
    private BroadcastReceiver intentReceiver = new BroadcastReceiver(){
    	MainMenuFragment mmf = null;
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG,"intentReceiver..."+intent.getAction());
			//done download or any message in this activity
			mmf = (MainMenuFragment)getFragmentManager().findFragmentById(R.id.main_frameLayout1);
			
			String result = intent.getStringExtra("DATA");
			Log.i(TAG, String.valueOf(result));
			if (result !=null){
					// The prefix is removed before display: "Toast:Saved" shows "Saved".
					if (result.startsWith(BROADCAST_HEADER_TOAST)){
						result=result.substring(BROADCAST_HEADER_TOAST.length());
						Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
					} else if (result.startsWith(BROADCAST_HEADER_PROGRESS)){
						HttpMessage msg = new HttpMessage();
						// The parsed return message is read as a whole percentage: a message of 45
						// sets the bar to 45 and the label to "45%".
						if (msg.parseMessage(result)){
							if (mmf instanceof ScanDownloadFragment){
								ScanDownloadFragment fragment = (ScanDownloadFragment)mmf;
								fragment.bar.setProgress(Integer.parseInt(msg.getReturnMessage()));
								Log.d(TAG,"bar setProgress="+fragment.bar.getProgress());
								fragment.tvProgress.setText(msg.getReturnMessage() + "%");
							}
						}
						
					} else if (result.startsWith(BROADCAST_HEADER_UPDATE_TABLELIST)){
						HttpMessage msg = new HttpMessage();
						if (msg.parseMessage(result)){
							if (mmf instanceof ScanDownloadFragment){
								ScanDownloadFragment fragment = (ScanDownloadFragment)mmf;
								// The return message names a table, which is removed from the
								// fragment's to-do list.
								fragment.removeFromToDoTableList(msg.getReturnMessage());
							}
						}
						
					} else {
						HttpMessage msg = new HttpMessage();
						if (msg.parseMessage(result)){
							gtv.setText(msg.getReturnMessage());
							if (mmf instanceof ScanDownloadFragment){
								ScanDownloadFragment fragment = (ScanDownloadFragment)mmf;
								// Return code 0000 takes the completion path, which first fills
								// the bar to 100%; any other code hides the bars without filling
								// them.
								if (msg.getReturnCode().equals("0000")){
										//succeed in first download
										fragment.bar.setProgress(100);
										fragment.bar.setVisibility(View.INVISIBLE);
										fragment.tvProgress.setText(100 + "%");
										fragment.tvProgress.setVisibility(View.INVISIBLE);
										gbar.setProgress(100);
										gbar.setVisibility(View.GONE);
										fragment.tableListView.setEnabled(true);
										fragment.btnSelectAll.setEnabled(true);
										fragment.btnDeselectAll.setEnabled(true);
										fragment.isDownload = false;
										fragment.startDownloadFileListTask(true);
								} else {
									Log.i(TAG, "MessageCode="+msg.getReturnCode()+",Message="+msg.getReturnMessage());
									gtv.setText(msg.getReturnMessage());
									gbar.setVisibility(View.GONE);
									fragment.bar.setVisibility(View.INVISIBLE);
									fragment.tvProgress.setVisibility(View.INVISIBLE);
									fragment.tableListView.setEnabled(true);
									fragment.btnSelectAll.setEnabled(true);
									fragment.btnDeselectAll.setEnabled(true);
									fragment.isDownload = false;
									gbar.setVisibility(View.GONE);
									fragment.startDownloadFileListTask(true);
								}
							} else {
								Log.i(TAG, "MessageCode="+msg.getReturnCode()+",Message="+msg.getReturnMessage());
								gtv.setText(msg.getReturnMessage());
								gbar.setVisibility(View.GONE);
							}
						} else {
							// Text that HttpMessage cannot parse is shown as it is.
							gtv.setText(result);
							gbar.setVisibility(View.GONE);
						}
					}
			}
		}
    };      
    
    /**
     * Receives BluetoothService messages on the main thread and keeps the three Bluetooth icons,
     * the global progress bar and the status text in step with the connection state.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	MainMenuFragment mmf = (MainMenuFragment)getFragmentManager().findFragmentById(android.R.id.tabcontent);
            switch (msg.what) {
            case MESSAGE_STATE_CHANGE:
            	Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
            	log.info( "MESSAGE_STATE_CHANGE: " + msg.arg1);
                switch (msg.arg1) {
                case BluetoothService.STATE_CONNECTED:
                	// connected
                	ivBT6.setVisibility(View.VISIBLE);
                	ivBT5.setVisibility(View.GONE);
                	ivBT4.setVisibility(View.GONE);	
                	gbar.setVisibility(View.GONE);
                	// ltDeviceInfo must not be empty here, or next() throws; both connect paths
                	// fill it before a connection is made.
                	Iterator<BluetoothDevice> ir = ltDeviceInfo.iterator();
                	BluetoothDevice device = ir.next();
                	gtv.setText(device.getName());
            		// When the tab content holds a SubScanInputFragment, the CollectFragment in
            		// the main frame is cleared and put back into scan mode.
            		if (mmf instanceof SubScanInputFragment) {
						Log.d(TAG, "scan mode...");
						log.info("BluetoothService.STATE_CONNECTED");
						//clear top view
						MainMenuFragment mmf1 = (MainMenuFragment)getFragmentManager().findFragmentById(R.id.main_frameLayout1);
						((CollectFragment)mmf1).clearTopProductsInfo();
						((CollectFragment)mmf1).resetToScanMode();
            		}
                	break;
                case BluetoothService.STATE_CONNECTING:
                	ivBT6.setVisibility(View.GONE);
                	ivBT5.setVisibility(View.GONE);
                	ivBT4.setVisibility(View.VISIBLE);
                	gbar.setVisibility(View.VISIBLE);
                	break;    			
                case BluetoothService.STATE_LISTEN:
                // Listening and idle look the same: the connect icon is shown and the status text
                // is cleared.
                case BluetoothService.STATE_NONE:
                	ivBT6.setVisibility(View.GONE);
                	ivBT5.setVisibility(View.GONE);
                	ivBT4.setVisibility(View.VISIBLE);	
                	gbar.setVisibility(View.GONE);
                	gtv.setText("");
                    break;
                }
                break;
            case MESSAGE_READ:
                // arg1 is the number of valid bytes; with a 64-byte buffer and arg1 13, only the
                // first 13 bytes are decoded, using the platform's default charset.
                byte[] readBuf = (byte[]) msg.obj;
                // construct a string from the valid bytes in the buffer
                String readMessage = new String(readBuf, 0, msg.arg1);
                Log.i(TAG, "MESSAGE_READ, bar code=" + readMessage);
                log.info( "MESSAGE_READ, bar code=" + readMessage);
                doAddByBarCode(readMessage);
                break;
            case MESSAGE_DEVICE_NAME:
                // The device name and toast text arrive in the message's Bundle under the keys
                // declared below.
                String mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                Toast.makeText(getApplicationContext(), "Connected to "
                               + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                break;
            case MESSAGE_TOAST:
                Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST),
                               Toast.LENGTH_SHORT).show();
                Log.d(TAG,msg.getData().getString(TOAST));
                break;    	            
            }
        }
    };
    
    // Key names received from the BluetoothService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    
    /**
     * The positive button does not touch mService. It clears the CollectFragment's top product
     * info only while tv2 is visible, and resets scan mode only when the current tab is
     * "ScanInput". The negative button only closes the dialog.
     */
    private AlertDialog getAlertDialogForDisconnectBluetooth(String title,String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        
        String msg = getResources().getString(R.string.Button1);
        builder.setPositiveButton(msg, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
        		Fragment mmf = getFragmentManager().findFragmentById(R.id.main_frameLayout1);
        		if (mmf instanceof CollectFragment) {
        			CollectFragment tommf = (CollectFragment)mmf;
        			if (tommf.tv2 != null && tommf.tv2.getVisibility()==View.VISIBLE) {
        				tommf.clearTopProductsInfo();
        				if  (tommf.mCurrentTab.equals("ScanInput")) {
                			tommf.resetToScanMode();
        				}
        			}        			
        		}
           }
        });
        msg = getResources().getString(R.string.Button2);
        builder.setNegativeButton(msg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
         });

        return builder.create();        
    }
    
	/**
	 * Compares names with String.compareTo, so the order is case-sensitive. A result of 0, from
	 * equal names or a null device, makes the TreeSet keep only the first of them.
	 */
	class DeviceComparator implements Comparator<BluetoothDevice> {

		@Override
		public int compare(BluetoothDevice lhs, BluetoothDevice rhs) {
			return ((lhs != null && rhs != null) ? lhs.getName().compareTo(rhs.getName()) : 0);
		}
		
	}
	
    /**
     * A null name is rejected. Otherwise the name must contain one of three fixed substrings,
     * matched with case.
     */
    private boolean isValidScanner(String name){
    	return name != null && (name.contains("CS3070") || name.contains("CS6080") || name.contains("BarCode Scanner BLE"));
    }

    /**
     * Deletes every ".id" file whose name does not contain DEVICEID, then creates DEVICEID.id if
     * none matched. With a.id and <DEVICEID>.id present, a.id is deleted and nothing is created.
     * If the directory cannot be listed, nothing happens.
     */
    private void cleanup() {
    	//keep only the id file of the current device
		final String backupDir = getBackupDir();
		Log.d(TAG, "backupDir="+getBackupDir());
		
    	File file = new File(backupDir);
    	//list all id files
    	File[] deviceidFile = file.listFiles(new FilenameFilter(){
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".id");
			}});
    	if (deviceidFile != null ) {
    		Log.d(TAG, "deviceidFile size="+deviceidFile.length);
    		//add current Device id
    		boolean b=false;
    		for (File dFile:deviceidFile) {
    			if (dFile.getName().indexOf(DEVICEID) < 0) {
    				dFile.delete();
    			} else {
    				b = true;
    			}
    		}
    		if (!b) {
    			try {
					new File(backupDir + "/"+DEVICEID+".id").createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}
	}
    
	/**
	 * Uses the LogExtDir path under external storage when that directory exists after FileUtil is
	 * built on it; otherwise it falls back to the LogDir path without checking it.
	 */
	protected String getBackupDir() {
		String backupDir = Environment.getExternalStorageDirectory()+getResources().getString(R.string.LogExtDir);
		File file = new File(backupDir);
		new FileUtil(file);
		if (!file.exists()) {
			backupDir = Environment.getExternalStorageDirectory()+getResources().getString(R.string.LogDir);
		}
		return backupDir;
	}
	
}
