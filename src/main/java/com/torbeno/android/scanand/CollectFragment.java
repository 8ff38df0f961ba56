/*
 * Runs the collection screen for one scan. It shows the scan's header, three tabs whose shared
 * content area holds a scan-input, product-add or scan-sell sub-fragment, and three quantity
 * fields fed by an on-screen keypad. collect builds the view and finds the scan in the fragment
 * arguments or, failing that, in preferences; when neither gives one, it hands the screen to
 * QueryScanFragment. onActivityCreated then attaches the tab listener, and onResume selects the
 * starting tab. The keypad, backspace, clear and the shared TextWatcher all act on the field named
 * by currentInputFocus, which onFocusChange keeps current. Quantities reach the database through
 * the check button, which updates or inserts a ScanInput from the typed amounts, and through
 * doAddByBarCode, which resolves a scanned code to a product unit and inserts a ScanInput for it.
 */
package com.torbeno.android.scanand;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.Constant;
import com.torbeno.android.scanand.om.PrdtUnits;
import com.torbeno.android.scanand.om.Products;
import com.torbeno.android.scanand.om.ScanInput;
import com.torbeno.android.scanand.om.ScanSell;
import com.torbeno.android.scanand.view.QueryScanDataAdapter;
import com.torbeno.android.scanand.view.QueryScanInputView;
import com.torbeno.android.scanand.view.QueryScanView;
import com.torbeno.android.scanand.view.ScanSellTitleView;
import com.torbeno.android.scanand.view.SubProductsAddView;

import java.util.List;
import java.util.TreeMap;

/**
 * Implements the focus, touch, click and text-watch interfaces itself, so one instance serves all
 * three quantity fields and the digit keys. The callbacks tell the fields apart only through
 * currentInputFocus.
 */
public class CollectFragment extends MainMenuFragment implements OnTabChangeListener,OnFocusChangeListener,OnClickListener,OnTouchListener,TextWatcher
{
	private static final String TAG=CollectFragment.class.getName();
	/**
	 * Preference key under which onStop saves mCurrentTab; this class only writes it.
	 */
	public static final String LAST_SELECTED_TAB_KEY = "CollectFragment.LastSelectedTabKey";

	/**
	 * Tab tags used by setupTabs, onTabChanged and the tab checks in the scan and reset paths.
	 */
	public static final String TAB_ADD = "Add";
	public static final String TAB_SCANINPUT = "ScanInput";
	public static final String TAB_SCANSELL = "ScanSell";
	/**
	 * Set together with currentSubFragment in onTabChanged. Code that casts currentSubFragment to
	 * SubScanInputFragment relies on that pairing.
	 */
	protected String mCurrentTab;
    /**
     * View id of the quantity field that last gained focus. collect sets it to et1's id, and the
     * keypad, backspace, clear and afterTextChanged write to that field.
     */
    protected int currentInputFocus;
    /**
     * Digits allowed after the decimal point, read in collect from setting "6" of getKindMap(5).
     * It stays 0 when that setting is missing or not an integer, and then no digit after the dot
     * is accepted.
     */
    protected int inputAllowDigit=0;
    /**
     * Sub-fragment of the current tab, set in onTabChanged; onStop forwards its stop to it.
     */
    protected MainMenuFragment currentSubFragment;

    protected View mRoot;
	
    /**
     * Only logged and then set to null in onActivityCreated.
     */
    private String lastSelectedTab;
    private String lastSelectedAddDetail;
    private TabHost mTabHost;
	/**
	 * Scan being collected. When it is null, collect handed the screen to QueryScanFragment, the
	 * input widgets were never looked up, and onResume returns early.
	 */
	QueryScanView omQSV;
	/**
	 * Product picked for the add tab and record picked for the input tab. The check button refuses
	 * to save while the one for its tab is null, and clearTopProductsInfo resets both.
	 */
	SubProductsAddView viewSPAV;
	QueryScanInputView viewQSIV;
	
    TextView tv2;
	TextView tv3;
	EditText et1;
	EditText et2;
	EditText et3;
	int SelectedItemID;
	GestureDetector gestureDetector;
	private InputMethodManager imm; 
	Button btnCheck;
	Button btnSNK;
	TextView tv6;
	ImageView ivBT4;
	ImageView ivBT5;
	ImageView ivBT6;
	BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * True until the first onResume that has a scan, which uses it to pass through the scan-sell
	 * tab once.
	 */
	boolean newCreated = true;
	protected TreeMap<String, String> PDA3 = new TreeMap<String, String>();
	/**
	 * Text of a field just before its latest change, captured by beforeTextChanged so that
	 * afterTextChanged can put it back.
	 */
	String beforeTxtOfet1;
	/**
	 * Stores only the index in the arguments. collect reads the scan under
	 * QueryScanFragment.SCAN_BUNDLE_KEY, so an instance made here alone takes the preferences path
	 * unless that key is added to its arguments.
	 */
	public static MainMenuFragment newInstance(int index) {
		Log.v(TAG, "in CollectFragment newInstance(" + index + ")");
		CollectFragment mf = new CollectFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		mf.setArguments(args);
		return mf;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Log.d(TAG, "onActivityCreated start!");
		super.onActivityCreated(savedInstanceState);
		// getDefaultAdapter gives null on a device without Bluetooth; onStart checks for that.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		ivBT4=(ImageView)myActivity.findViewById(R.id.global_imageView4);
		ivBT5=(ImageView)myActivity.findViewById(R.id.global_imageView5);
		ivBT6=(ImageView)myActivity.findViewById(R.id.global_imageView6);
		imm = (InputMethodManager)myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);		
		// The listener is attached only here, after collect has added the tabs. The first
		// sub-fragment therefore comes from the tab switches in onResume.
		mTabHost.setOnTabChangedListener(this);
		Log.d(TAG, "lastSelectedTab in onActivityCreated=" + lastSelectedTab);
		lastSelectedTab=null;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.d(TAG, "onResume called!");
		// With no header the screen has handed over to QueryScanFragment (see collect): no sub-fragment.
		if (omQSV==null) {
			return;
		}
		
		// TabHost fires no change event when asked for the tab already showing, and after setup
		// that is the scan-input tab. Switching to scan-sell first makes the switch below run
		// onTabChanged and load the input sub-fragment.
		if(newCreated){
			mTabHost.setCurrentTabByTag(TAB_SCANSELL);
			newCreated=false;
		}
		
		// Each resume returns to the scan-input tab. When the activity's abnormalFlag is set, the
		// flag is cleared and the switch is posted 100 ms later through a Handler instead of being
		// done at once.
		if(!myActivity.abnormalFlag){
				mTabHost.setCurrentTabByTag(TAB_SCANINPUT);	
		}else {
			myActivity.abnormalFlag=false;
			
			Handler mHandler = new Handler()
			{
				@Override
				@SuppressLint("HandlerLeak")
				public void handleMessage(Message msg)
				{
					((TabHost) msg.obj).setCurrentTabByTag(TAB_SCANINPUT);	
				}
			};
			// The TabHost travels in msg.obj. The delayed switch triggers onTabChanged just as a
			// direct call would.
			Message msg = mHandler.obtainMessage();
			msg.obj=mTabHost;
			mHandler.sendMessageDelayed(msg, 100);
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		Log.d(TAG, "onDestroyView called!");

		// Removes the tab sub-fragment along with the view, unless the activity reports that its
		// stop has begun. Only the three sub-fragment types are removed.
		if(!myActivity.isStopCalled){
			Fragment mmf = getFragmentManager().findFragmentById(android.R.id.tabcontent);
			if (mmf != null && (mmf instanceof SubScanInputFragment || mmf instanceof SubProductsAddFragment
					|| mmf instanceof SubScanSellFragment)) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.remove(mmf);
					ft.commit();
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Log.d(TAG, "onPause called!");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Log.d(TAG, "onStop called!");
		// Saves the current tab, then hides ivBT4 and ivBT5 and disables ivBT6 when it is not
		// gone. onStart undoes these changes.
		SharedPreferences settings = myActivity.getPreferences(Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString(LAST_SELECTED_TAB_KEY, mCurrentTab);
  	    editor.commit();
  	    
  	    if (ivBT4!=null&& ivBT4.getVisibility()==View.VISIBLE) {
  	    	ivBT4.setVisibility(View.GONE);
		}
  	    
  	    if (ivBT5!=null&& ivBT5.getVisibility()==View.VISIBLE) {
  	    	ivBT5.setVisibility(View.GONE);
		}
  	  if (ivBT6.getVisibility()!=View.GONE) {
  		ivBT6.setEnabled(false);
	}
  	    
		// Forwards the stop to the current sub-fragment.
		if (currentSubFragment!=null) {
			currentSubFragment.onStop();
		}
  	    
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy called!");
		    // Forgets the add tab's saved category, supplier, search and list position, and the
		    // input tab's list position, so the next instance starts without them.
		    SharedPreferences settings = myActivity.getPreferences(Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();
		    editor.remove(SubProductsAddFragment.LAST_SELECTED_CATEGORY_KEY);
		    editor.remove(SubProductsAddFragment.LAST_SELECTED_SUPPLIER_KEY);
		    editor.remove(SubProductsAddFragment.LAST_SELECTED_SEARCH_KEY);
		    editor.remove(SubProductsAddFragment.LAST_SELECTED_SEARCHVALUE_KEY);
		    editor.remove(SubProductsAddFragment.LAST_SELECTED_LVPOSITION_KEY);
		    editor.remove(SubScanInputFragment.LAST_SELECTED_LVPOSITION_KEY);
		    editor.commit();
			
		super.onDestroy();
	}

	@Override
	public void onStart() {
	    super.onStart();
		Log.d(TAG, "onStart called!");
		// With Bluetooth present, a visible ivBT6 is only re-enabled. When ivBT6 is gone, ivBT5 is
		// shown for a disabled adapter and ivBT4 for an enabled one.
		if (mBluetoothAdapter == null) {
	        Log.i(TAG, "Bluetooth is not supported");
	        
	    }else {
	    	if (ivBT6.getVisibility()==View.GONE) {
	    		if (!mBluetoothAdapter.isEnabled()) {
	    			ivBT5.setVisibility(View.VISIBLE);
				}else {
					ivBT4.setVisibility(View.VISIBLE);
				}
			}else {
				ivBT6.setEnabled(true);
			}
		}
    }	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView start!");
		super.onCreateView(inflater, container, savedInstanceState);
		return collect(inflater, container, savedInstanceState);
	}

	/**
	 * Returns the inflated root in every case. When no scan can be found, the root has its tabs
	 * but no field or button is looked up, which leaves tv2, tv6, btnCheck and the edit texts
	 * null; the null checks on tv6 and btnCheck in onTabChanged cover that case.
	 */
	private View collect(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.main_collect, container, false);
        // Double taps on the quantity fields are reported as handled (see onTouch).
        gestureDetector = new GestureDetector(myActivity, new
        		SimpleOnGestureListener() {
        	@Override
        		public boolean onDoubleTap(MotionEvent e) {
				Log.d(TAG, "onDoubleTap called");
        		return true;
        	}
        });		
    		
    	mTabHost = (TabHost)mRoot.findViewById(android.R.id.tabhost);
        // The tabs must exist before onActivityCreated attaches the listener and before onResume
        // switches tabs.
        setupTabs();

        Bundle bundle=getArguments();
        	omQSV=(QueryScanView)bundle.getSerializable(QueryScanFragment.SCAN_BUNDLE_KEY);
   
        if (omQSV==null) {
        	//retrieve information from Preferences
    	    SharedPreferences settings = myActivity.getPreferences(Context.MODE_PRIVATE);
    	    // Fallback to the position and scan date last chosen on the query screen. That date's
    	    // scan list for the current company is rebuilt and the saved position is taken from
    	    // it. Without a saved date the list is not built at all.
    	    int position = settings.getInt(QueryScanFragment.LAST_SELECTED_POSITION_KEY, 0);
    	    String scanDate = settings.getString(QueryScanFragment.LAST_SELECTED_SCANDATE_KEY, null);
    	    Log.d(TAG, "position="+position);
    	    Log.d(TAG, "scanDate="+scanDate);
        	if (scanDate!=null) {
        		QueryScanDataAdapter qsAdapter = new QueryScanDataAdapter(myActivity, DBAdapter);
        		qsAdapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), scanDate);
        		if (qsAdapter.getCount() > 0) {
        			// A saved position can be out of range once the day's data has changed, or -1
        			// when nothing was selected. In that case it is ignored, not clamped.
        			if (position >= 0 && position < qsAdapter.getCount()) {
            			omQSV=qsAdapter.getItem(position);
        			}
        		}
        	}
        	if (omQSV==null) {
        			// No scan was found, so QueryScanFragment takes over main_frameLayout1 to let
        			// one be chosen.
        			Fragment mmf=QueryScanFragment.newInstance(R.id.mainmenu_item32);
        			FragmentTransaction ft = getFragmentManager().beginTransaction();
            			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            				ft.replace(R.id.main_frameLayout1, mmf);
            			ft.commit();
    			
    			return mRoot;
			}
		}
    	TextView tv1=(TextView)mRoot.findViewById(R.id.Collect_textView1);
    	
    	// The header text is ScanSellTitleView.toString(). The car part joins number and name with
    	// a dash, so car number A12 and name North give A12-North.
    	ScanSellTitleView viewSST = new ScanSellTitleView(myActivity);
    	viewSST.setCarNo(omQSV.getCarNo()+"-"+omQSV.getCarName());
    	viewSST.setScanDate(omQSV.getScanDate());
    	viewSST.setScanEchelon(omQSV.getScanEchelon());
    	viewSST.setSellNo(omQSV.getSellNo());
    	viewSST.setShortName(omQSV.getShortName());
    	tv1.setText(viewSST.toString());
    	        
        tv2=(TextView)mRoot.findViewById(R.id.Collect_textView2);
        tv3=(TextView)mRoot.findViewById(R.id.Collect_textView3);
        tv6=(TextView)mRoot.findViewById(R.id.Collect_textView6);
        et1=(EditText)mRoot.findViewById(R.id.Collect_editText1);
        // et1 starts as the keypad target. All three fields share this fragment as their focus,
        // touch and text listener.
        currentInputFocus = et1.getId();
        et1.setOnFocusChangeListener(this);
        et1.setOnTouchListener(this);
        et1.addTextChangedListener(this);
        et2=(EditText)mRoot.findViewById(R.id.Collect_editText2);
        et2.setOnFocusChangeListener(this);
        et2.setOnTouchListener(this);
        et2.addTextChangedListener(this);
        et3=(EditText)mRoot.findViewById(R.id.Collect_editText3);
        et3.setOnFocusChangeListener(this);
        et3.setOnTouchListener(this);
        et3.addTextChangedListener(this);
        
        btnCheck=(Button)mRoot.findViewById(R.id.Collect_buttonCheck);
        // Checks that every non-empty field is a number of at least zero. When several fields
        // fail, the message of the last failing one is shown: et1 = -1 and et2 = abc give the
        // not-a-number message from et2. Input that passes is saved according to the sub-fragment
        // now in the content area. On the scan-sell tab, where this button is hidden, nothing is
        // saved.
        btnCheck.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				boolean hasError=false;
				String msg="";
				if (!et1.getText().toString().equals("")) {
					try {
						double dl1 = Double.parseDouble(et1.getText().toString()); 
						if (dl1 < 0) {
							hasError=true;
							msg=getResources().getString(R.string.Collect_Message3a);
						}
					} catch (NumberFormatException e) {
						hasError=true;
						msg=getResources().getString(R.string.Collect_Message3);
					}
				}
				if (!et2.getText().toString().equals("")) {
					try {
						double dl1 = Double.parseDouble(et2.getText().toString()); 
						if (dl1 < 0) {
							hasError=true;
							msg=getResources().getString(R.string.Collect_Message3a);
						}
					} catch (NumberFormatException e) {
						hasError=true;
						msg=getResources().getString(R.string.Collect_Message3);
					}
				}
				if (!et3.getText().toString().equals("")) {
					try {
						double dl1 = Double.parseDouble(et3.getText().toString()); 
						if (dl1 < 0) {
							hasError=true;
							msg=getResources().getString(R.string.Collect_Message3a);
						}
					} catch (NumberFormatException e) {
						hasError=true;
						msg=getResources().getString(R.string.Collect_Message3);
					}
				}
				if (hasError) {
					Log.d(TAG, "data input error!");
					myActivity.gtv.setText(msg);
    				AlertDialog dialog=getAlertDialogForMessage(getResources().getString(R.string.Collect_Message4),msg);
    				dialog.show();
				}else if (getFragmentManager()!=null) {
					Fragment mmf = getFragmentManager().findFragmentById(android.R.id.tabcontent);
					if (mmf instanceof SubScanInputFragment){
						if (viewQSIV==null) {
							msg=getResources().getString(R.string.Collect_Message5);
							myActivity.gtv.setText(msg);
		    				AlertDialog dialog=getAlertDialogForMessage(getResources().getString(R.string.Collect_Message4),msg);
		    				dialog.show();
		    				return;
						}
						//ScanInput
	    	            ScanInput omSI = new ScanInput();
		            	omSI.setSerialID(viewQSIV.getSerialID());
		            	omSI.setCompanyID(viewQSIV.getCompanyID());
		            	omSI.setScanDate(viewQSIV.getScanDate());
		            	omSI.setCarNo(viewQSIV.getCarNo());
		            	omSI.setScanEchelon(viewQSIV.getScanEchelon());
		            	omSI.setSellNo(viewQSIV.getSellNo());
		            	omSI.setCustomerID(viewQSIV.getCustomerID());
		            	omSI.setItemID(viewQSIV.getItemID());
		            	omSI.setQty(viewQSIV.getQty());
		            	omSI.setQty_Unit(viewQSIV.getQty_Unit());
		            	
		            	if (et1.getText()!=null && !et1.getText().toString().equals("")) {
			            	omSI.setU1_Qty(Double.parseDouble(et1.getText().toString()));
		            	}
		            	omSI.setU1_Unit(viewQSIV.getU1_Unit());

		            	if (et2.getText()!=null && !et2.getText().toString().equals("")) {
			            	omSI.setU2_Qty(Double.parseDouble(et2.getText().toString()));
		            	}
		            	omSI.setU2_Unit(viewQSIV.getU2_Unit());
	
		            	if (et3.getText()!=null && !et3.getText().toString().equals("")) {
			            	omSI.setU3_Qty(Double.parseDouble(et3.getText().toString()));
		            	}
		            	omSI.setU3_Unit(viewQSIV.getU3_Unit());

		            	// A record whose three unit amounts are all zero is refused, for example
		            	// after 0 is typed in each field.
		            	if (omSI.getU1_Qty()==0 && omSI.getU2_Qty()==0 && omSI.getU3_Qty()==0) {
							Log.d(TAG, "data input error!");
		    				msg=getResources().getString(R.string.Collect_Message6);
		    				myActivity.gtv.setText(msg);
		    				AlertDialog dialog=getAlertDialogForMessage(getResources().getString(R.string.Collect_Message4),msg);
		    				dialog.show();
		    				return;
						}
		            	
		            	omSI.doUpdate(DBAdapter);
	    	            // A getRid() below zero marks a failed write. On success the list reloads
	    	            // in mode v1 when the activity's isXIJ or isCHG flag is set and in v0
	    	            // otherwise. The top product info is then cleared and the fields return to
	    	            // scan mode.
	    	            if(omSI.getRid()>=0)
	    	            {
	    	            	// 根据步骤是否分别执行相应的lv.adapter.gatherData()
	    	            	if(myActivity.isXIJ||myActivity.isCHG)
	    	            	{
	    	            		((SubScanInputFragment)mmf).adapter.gatherData(String.valueOf(omQSV.getCompanyID()), Constant.sdf.format(omQSV.getScanDate()), omQSV.getCarNo(), String.valueOf(omQSV.getScanEchelon()), "v1", omQSV.getSellNo());
	    	            	}else 
	    	            		((SubScanInputFragment)mmf).adapter.gatherData(String.valueOf(omQSV.getCompanyID()), Constant.sdf.format(omQSV.getScanDate()), omQSV.getCarNo(), String.valueOf(omQSV.getScanEchelon()), "v0", omQSV.getSellNo());
	    					((SubScanInputFragment)mmf).adapter.notifyDataSetChanged();
	    					clearTopProductsInfo();
	    					resetToScanMode();
	    					myVibrator.vibrate(300);//手机振动300ms
	    					Log.i(TAG, "ScanInput updated successfully!");
	    	            }else {
	    					Log.i(TAG, "ScanInput updated fail!");
						}
	                }else if (mmf instanceof SubProductsAddFragment) {
						if (viewSPAV==null) {
							msg=getResources().getString(R.string.Collect_Message5);
							myActivity.gtv.setText(msg);
		    				AlertDialog dialog=getAlertDialogForMessage(getResources().getString(R.string.Collect_Message4),msg);
		    				dialog.show();
		    				return;
						}

						//Insert ScanInput
	    	            ScanInput omSI = new ScanInput();
		            	omSI.setCompanyID(omQSV.getCompanyID());
		            	omSI.setScanDate(omQSV.getScanDate());
		            	omSI.setCarNo(omQSV.getCarNo());
		            	omSI.setScanEchelon(omQSV.getScanEchelon());
		            	omSI.setSellNo(omQSV.getSellNo());
		            	omSI.setItemID(viewSPAV.getItemID());
		            	if (viewSPAV.getUnit1()!=null) {
		            		if (et1.getText()!=null && !et1.getText().toString().equals("")) {
			            		omSI.setU1_Qty(Double.parseDouble(et1.getText().toString()));
		            		}
			            	omSI.setU1_Unit(viewSPAV.getUnit1());
		            	}
		            	
		            	if (viewSPAV.getUnit2()!=null) {
		            		if (et2.getText()!=null && !et2.getText().toString().equals("")) {
			            		omSI.setU2_Qty(Double.parseDouble(et2.getText().toString()));
		            		}
			            	omSI.setU2_Unit(viewSPAV.getUnit2());
		            	}
		            	
		            	if (viewSPAV.getUnit3()!=null) {
		            		if (et3.getText()!=null && !et3.getText().toString().equals("")) {
			            		omSI.setU3_Qty(Double.parseDouble(et3.getText().toString()));
		            		}
			            	omSI.setU3_Unit(viewSPAV.getUnit3());
		            	}

		            	if (omSI.getU1_Qty()==0 && omSI.getU2_Qty()==0 && omSI.getU3_Qty()==0) {
							Log.d(TAG, "data input error!");
		    				msg=getResources().getString(R.string.Collect_Message6);
		    				myActivity.gtv.setText(msg);
		    				AlertDialog dialog=getAlertDialogForMessage(getResources().getString(R.string.Collect_Message4),msg);
		    				dialog.show();
		    				return;
						}
		            	
		            	omSI.doInsert(DBAdapter);
	    	            // Unlike the update path, success here only resets the fields; tv2, tv3
	    	            // and viewSPAV keep the picked product.
	    	            if(omSI.getRid()>=0)
	    	            {
	    					resetToScanMode();
	    					myVibrator.vibrate(300);//手机振动300ms
	    					Log.i(TAG, "ScanInput inserted successfully!");
	    	            }else {
	    					Log.i(TAG, "ScanInput inserted fail!");
						}
					}
				}
			}
		});
        
        Button btnSN1=(Button)mRoot.findViewById(R.id.Collect_buttonSN1);
        btnSN1.setOnClickListener(this);
        Button btnSN2=(Button)mRoot.findViewById(R.id.Collect_buttonSN2);
        btnSN2.setOnClickListener(this);
        Button btnSN3=(Button)mRoot.findViewById(R.id.Collect_buttonSN3);
        btnSN3.setOnClickListener(this);
        Button btnSN4=(Button)mRoot.findViewById(R.id.Collect_buttonSN4);
        btnSN4.setOnClickListener(this);
        Button btnSN5=(Button)mRoot.findViewById(R.id.Collect_buttonSN5);
        btnSN5.setOnClickListener(this);
        Button btnSN6=(Button)mRoot.findViewById(R.id.Collect_buttonSN6);
        btnSN6.setOnClickListener(this);
        Button btnSN7=(Button)mRoot.findViewById(R.id.Collect_buttonSN7);
        btnSN7.setOnClickListener(this);
        Button btnSN8=(Button)mRoot.findViewById(R.id.Collect_buttonSN8);
        btnSN8.setOnClickListener(this);
        Button btnSN9=(Button)mRoot.findViewById(R.id.Collect_buttonSN9);
        btnSN9.setOnClickListener(this);
        Button btnSN0=(Button)mRoot.findViewById(R.id.Collect_buttonSN0);
        btnSN0.setOnClickListener(this);
        Button btnSNDOT=(Button)mRoot.findViewById(R.id.Collect_buttonSNDOT);
        btnSNDOT.setOnClickListener(this);
        // The ten digit keys, the dot key and btnSNK all go to onClick. btnSNK is kept in a field
        // so onClick can tell it apart.
        btnSNK=(Button)mRoot.findViewById(R.id.Collect_buttonSNK);
        btnSNK.setOnClickListener(this);
        
        Button btnSNB=(Button)mRoot.findViewById(R.id.Collect_buttonSNB);
        // Deletes the character left of the cursor in the focused field: 152 with the cursor at 2
        // becomes 12 with the cursor at 1. Nothing happens when the field is empty or the cursor
        // is at the start. The new text passes through afterTextChanged like any other edit.
        btnSNB.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				View view=mRoot.findViewById(currentInputFocus);
				if (view instanceof EditText) {
					EditText et = (EditText)view;
					
					int lenth=et.getText().length();
					int pos=et.getSelectionStart();
					if(!(lenth==0 || pos==0))
                    {
						String pre=et.getText().toString().substring(0, pos-1);
		                String pox=et.getText().toString().substring(pos,lenth);
                        et.setText(pre + pox);
                        et.setSelection(pre.length());
                        et.requestFocus();
                    }
				}
			}
		});
        Button btnSNC=(Button)mRoot.findViewById(R.id.Collect_buttonSNC);
        // Empties the focused field and keeps the focus on it.
        btnSNC.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				View view=mRoot.findViewById(currentInputFocus);
				if (view instanceof EditText) {
					EditText et = (EditText)view;
					et.setText("");
					et.requestFocus(); 
				}
				
			}
		});

        PDA3=getKindMap(5);
        String sDigit=PDA3.get("6");
        if(sDigit!=null){
        	try {
        		inputAllowDigit=Integer.parseInt(sDigit);
			} catch (NumberFormatException e) {
			}
        }
        
         return mRoot;
    }	
	
	private void setupTabs() {
		// setup() must come before addTab for a TabHost found in a layout. The first tab added,
		// scan input, becomes the current tab, which the tab switching in onResume relies on.
		mTabHost.setup();
		mTabHost.addTab(newTab(TAB_SCANINPUT, R.string.Collect_tab1, android.R.id.tabcontent));
		mTabHost.addTab(newTab(TAB_ADD, R.string.Collect_tab2, android.R.id.tabcontent));
        mTabHost.addTab(newTab(TAB_SCANSELL, R.string.Collect_tab3, android.R.id.tabcontent));
    }

	/**
	 * All three tabs point at the shared tabcontent id, and the real content is the sub-fragment
	 * that showDetailFragment places there. The indicator is inflated against the tab widget for
	 * its layout parameters but not attached to it.
	 */
	private TabHost.TabSpec newTab(String tag, int labelId, int tabContentId) {
        Log.d(TAG, "buildTab(): tag=" + tag);
        
        View indicator = LayoutInflater.from(getActivity()).inflate(
                R.layout.tab,
                (ViewGroup) mRoot.findViewById(android.R.id.tabs), false);
        ((TextView) indicator.findViewById(R.id.text)).setText(labelId);

        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
        tabSpec.setIndicator(indicator);
        tabSpec.setContent(tabContentId);
        return tabSpec;
    }

	/**
	 * Keeps the content fragment when it already has the tab's type and replaces it otherwise,
	 * then records the tab and its sub-fragment. currentSubFragment is set to the new instance
	 * even though the replace transaction runs later. The check button is shown on the input and
	 * add tabs and hidden on scan-sell, and tv6 is hidden on every change.
	 */
	public void onTabChanged(String tabId) {
        Log.d(TAG, "onTabChanged(): tabId=" + tabId);
        
        if (tv6!=null) {
        	tv6.setVisibility(View.GONE);
		}
        
        Fragment mmf = getFragmentManager().findFragmentById(android.R.id.tabcontent);
	    if (TAB_SCANINPUT.equals(tabId)) {
	    	if(mmf == null || !(mmf instanceof SubScanInputFragment))
			{
	    		mmf=SubScanInputFragment.newInstance(R.id.mainmenu_item11);
	    		showDetailFragment(mmf);
			}
	    	mCurrentTab = TAB_SCANINPUT;
	    	currentSubFragment=(MainMenuFragment)mmf;
	    	lastSelectedAddDetail = TAB_SCANINPUT;
	    	if (btnCheck!=null) {
	    		btnCheck.setVisibility(View.VISIBLE);
				
			}
        } else if (TAB_ADD.equals(tabId)) {
        	if(mmf == null || !(mmf instanceof SubProductsAddFragment))
			{
        		mmf=SubProductsAddFragment.newInstance(R.id.mainmenu_item12);
        		showDetailFragment(mmf);
			}
        	mCurrentTab =  TAB_ADD;
	    	currentSubFragment=(MainMenuFragment)mmf;
	    	lastSelectedAddDetail =  TAB_ADD;
	    	if (btnCheck!=null) {
	    		btnCheck.setVisibility(View.VISIBLE);
				
			}
        } else if (TAB_SCANSELL.equals(tabId)) {
	    	if(mmf == null || !(mmf instanceof SubScanSellFragment))
			{
	    		mmf=SubScanSellFragment.newInstance(R.id.mainmenu_item13);
	    		showDetailFragment(mmf);
			}
	    	mCurrentTab = TAB_SCANSELL;
	    	currentSubFragment=(MainMenuFragment)mmf;
	    	lastSelectedAddDetail = TAB_SCANSELL;
	    	if (btnCheck!=null) {
	    		btnCheck.setVisibility(View.GONE);
				
			}
        } 
    }
	
	/**
	 * commit() is asynchronous, so findFragmentById can return the old fragment until the
	 * transaction has run.
	 */
	public void showDetailFragment(Fragment mmf){
		Log.v(TAG, "about to run FragmentTransaction...");
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.replace(android.R.id.tabcontent, mmf);
		ft.commit();
	}
	
	/**
	 * Entry point for a scanned bar code. When tv2's text is not equal to the empty string, the
	 * shown product is cleared first. On the scan-input tab this also resets the fields, shows a
	 * message and drops the scan. The trimmed code is then looked up for the current company:
	 * several matching units open a choice list, one is added at once, and none shows the code
	 * with an error message.
	 */
	protected void doAddByBarCode(String barCode)
	{
		if(tv2!=null&&(!tv2.getText().equals("")))
		{
			clearTopProductsInfo();
			if(mCurrentTab.equals(TAB_SCANINPUT)){
				resetToScanMode();
				AlertDialog dialog=getAlertDialogForMessage(getResources().getString(R.string.Collect_DialogMessage2),getResources().getString(R.string.Collect_Message1));
				dialog.show();
				return;
			}
		}
		
		PrdtUnits omPU=new PrdtUnits();
		omPU.setCompanyID(myActivity.currentCompany.getCompanyID());
		omPU.setBarCode(barCode.trim());
		List<PrdtUnits> ltPU = omPU.getProductsByBarCode(DBAdapter);
		if(ltPU.size()>1)
		{
			AlertDialog dialog = getAlertDialogForSelectBarCode(getResources().getString(R.string.Collect_DialogMessage3),null, ltPU);
			dialog.show();
		}else  if(ltPU.size()==1)
		{
			doAddScanInputByBarCode(ltPU.get(0));
		}else 
		{
			AlertDialog dialog=getAlertDialogForMessage(getResources().getString(R.string.Collect_DialogMessage2),barCode+getResources().getString(R.string.Collect_Message2));
			dialog.show();
			Log.w(TAG, "can not find products, BarCode=" + barCode);
		}
	}
	
	/**
	 * Builds one label per entry of ltPU in the same order, so the tapped index selects
	 * ltPU.get(which). A label is the item number, item name and unit joined by colons. When the
	 * scan has scan-sell totals for the item, the pack text from getPackUnit follows. Those totals
	 * are looked up by company, date, car and echelon, not by sell number. The negative button
	 * only closes the list.
	 */
	private AlertDialog getAlertDialogForSelectBarCode(String title, String message, final List<PrdtUnits> ltPU){
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(title);
		if (message!=null) {
			builder.setMessage(message);
		}
		
	    final String[] barcodes = new String[ltPU.size()];
	    for (int i = 0; i < ltPU.size(); i++) {
	    	PrdtUnits omPU = ltPU.get(i);
	    	Products omP = new Products();
	    	omP.setCompanyID(omPU.getCompanyID());
	    	omP.setItemID(omPU.getItemID());
	    	omP.findByKey(DBAdapter);
	    	barcodes[i] = omP.getItemNO()+":"+omP.getItemNM()+":"+omPU.getUnit();
	    	
	    	//检测集货单-出库明细中是否有对应商品
	        ScanSell omSS = new ScanSell();
	        omSS.setCompanyID(omQSV.getCompanyID());
	        omSS.setScanDate(omQSV.getScanDate());
	        omSS.setCarNo(omQSV.getCarNo());
	        omSS.setScanEchelon(omQSV.getScanEchelon());
            omSS.setItemID(omP.getItemID());
            omSS.getScanSellSumByItemID(DBAdapter);
            if (omSS.getRid()>=0) {
            	barcodes[i] = barcodes[i] + " "+getPackUnit(omSS.getCompanyID(), omSS.getItemID(), omSS.getU1_Qty(), omSS.getU2_Qty(), omSS.getU3_Qty());
			}
		 }

	    builder.setItems(barcodes, new DialogInterface.OnClickListener() 
        {
    			public void onClick(DialogInterface dialog, int which) 
    			{
	    	        String choice=barcodes[which];
	    	        Log.d(TAG, choice + " selected!");
					doAddScanInputByBarCode(ltPU.get(which));
					dialog.dismiss();
    			}
   		});
		String msg = getResources().getString(R.string.Button2);
		builder.setNegativeButton(msg, null);
		return builder.create();
	}
	
	/**
	 * Acts only on the scan-input tab; on any other tab tv6 and a toast report it and nothing is
	 * stored. The product is looked up again by company and item, and when it is missing only a
	 * log entry is written.
	 */
	protected void doAddScanInputByBarCode(PrdtUnits omPU)
	{
		ScanMainMenuActivity.log.info("doAddScanInputByBarCode called");
		if (mCurrentTab.equals(TAB_SCANINPUT)) {
			Products omP = new Products();
			omP.setCompanyID(omPU.getCompanyID());
			omP.setItemID(omPU.getItemID());
			omP.findByKey(DBAdapter);
			if (omP.getRid()<0) {
				Log.w(TAG, "can not find products by bar code!!!"+omP.getCompanyID()+":"+omP.getItemID());
				ScanMainMenuActivity.log.info("can not find products by bar code!!!");
			}else {
				//Insert ScanInput
	            ScanInput omSI = new ScanInput();
            	omSI.setCompanyID(omQSV.getCompanyID());
            	omSI.setScanDate(omQSV.getScanDate());
            	omSI.setCarNo(omQSV.getCarNo());
            	omSI.setScanEchelon(omQSV.getScanEchelon());
            	omSI.setSellNo(omQSV.getSellNo());
            	omSI.setItemID(omP.getItemID());
            	if (omP.getUnit1()!=null) {
	            	omSI.setU1_Unit(omP.getUnit1());
				}
            	if (omP.getUnit2()!=null) {
	            	omSI.setU2_Unit(omP.getUnit2());
				}
            	if (omP.getUnit3()!=null) {
	            	omSI.setU3_Unit(omP.getUnit3());
				}
            	
	            // A typed amount in et1 goes to the slot whose unit equals the scanned unit; et2
	            // and et3 are not read here. If the scanned unit equals the product's Unit2,
	            // typing 3 stores a U2 amount of 3.
	            if (!et1.getText().toString().equals("")) {
					double qty;
					try {
						qty = Double.parseDouble(et1.getText().toString());
					} catch (NumberFormatException e) {
						// A quantity that is no number ("." or "-" alone) is refused as the confirm
						// button refuses it, and nothing is stored.
						String msg=getResources().getString(R.string.Collect_Message3);
						myActivity.gtv.setText(msg);
						getAlertDialogForMessage(getResources().getString(R.string.Collect_Message4),msg).show();
						return;
					}
					if (omPU.getUnit().equals(omSI.getU1_Unit())) {
						omSI.setU1_Qty(qty);
					}else if (omPU.getUnit().equals(omSI.getU2_Unit())) {
						omSI.setU2_Qty(qty);
					}else if (omPU.getUnit().equals(omSI.getU3_Unit())) {
						omSI.setU3_Qty(qty);
					}
				}
	            
				// When all three amounts read zero here, as after typing 0, the scanned unit's
				// slot gets 1. If the scanned unit matches none of the three units, no amount is
				// set.
				if (omSI.getU1_Qty()==0 && omSI.getU2_Qty()==0 && omSI.getU3_Qty()==0) {
					if (omPU.getUnit().equals(omSI.getU1_Unit())) {
						omSI.setU1_Qty(1);
					}else if (omPU.getUnit().equals(omSI.getU2_Unit())) {
						omSI.setU2_Qty(1);
					}else if (omPU.getUnit().equals(omSI.getU3_Unit())) {
						omSI.setU3_Qty(1);
					}
				}
	            
            	omSI.doInsert(DBAdapter);
            	// The fields are reset whether or not the insert worked.
            	resetToScanMode();
                if(omSI.getRid()>=0)
                {
                	// The cast holds because onTabChanged sets currentSubFragment to a
                	// SubScanInputFragment whenever mCurrentTab becomes the scan-input tab. After
                	// the reload the list scrolls to its first row.
                	if(myActivity.isXIJ||myActivity.isCHG)
	            	{
	            		((SubScanInputFragment)currentSubFragment).adapter.gatherData(String.valueOf(omQSV.getCompanyID()), Constant.sdf.format(omQSV.getScanDate()), omQSV.getCarNo(), String.valueOf(omQSV.getScanEchelon()), "v1", omQSV.getSellNo());
	            	}else  
	            		((SubScanInputFragment)currentSubFragment).adapter.gatherData(String.valueOf(omQSV.getCompanyID()), Constant.sdf.format(omQSV.getScanDate()), omQSV.getCarNo(), String.valueOf(omQSV.getScanEchelon()), "v0", omQSV.getSellNo());

					((SubScanInputFragment)currentSubFragment).adapter.notifyDataSetChanged();
					((SubScanInputFragment)currentSubFragment).lv.smoothScrollToPosition(0);
					Log.i(TAG, "ScanInput inserted successfully!");
					ScanMainMenuActivity.log.info("ScanInput inserted successfully!");
					tv6.setVisibility(View.GONE);
                }else {
					Log.i(TAG, "ScanInput inserted fail!");
					ScanMainMenuActivity.log.info("ScanInput inserted fail!");
					tv6.setVisibility(View.VISIBLE);
					tv6.setText("ScanInput inserted fail!");
				}
			}
		}else {
			  {
				tv6.setVisibility(View.VISIBLE);
				tv6.setText(getResources().getText(R.string.Message38));
				Toast.makeText(myActivity, "not SubScanInputFragment", Toast.LENGTH_LONG).show();
				ScanMainMenuActivity.log.info("not SubScanInputFragment");
			}
		}
	}
	
	/**
	 * Drops the shown product and the picked records, so the check button reports Collect_Message5
	 * until another is picked.
	 */
	protected void clearTopProductsInfo()
	{
		tv2.setText("");
		tv3.setText("");
		viewQSIV = null;
		viewSPAV = null;
	}

	/**
	 * Leaves only et1 enabled and focused, with et2 and et3 disabled. On the scan-input tab, the
	 * row last selected in the list is deactivated only while its index is inside the list; index
	 * 4 with 3 rows is skipped.
	 */
	protected void resetToScanMode()
	{
		et1.setText("");
		et1.setHint("");
		et1.setEnabled(true);
		et1.requestFocus();
		et2.setText("");
		et2.setHint("");
		et2.setEnabled(false);
		et3.setText("");
		et3.setHint("");
		et3.setEnabled(false);
		
		if (mCurrentTab.equals(TAB_SCANINPUT)) {
			SubScanInputFragment detailf = (SubScanInputFragment)currentSubFragment;
			if (detailf.adapter!=null && detailf.lastSelectedLVposition!=ListView.INVALID_POSITION && detailf.lastSelectedLVposition<detailf.adapter.getCount()) {
				detailf.adapter.getItem(detailf.lastSelectedLVposition).setActivated(false);
				detailf.adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Empties all three fields and disables all of them, leaving hints and focus as they are.
	 */
	protected void clearInput()
	{
		et1.setText("");
		et1.setEnabled(false);
		et2.setText("");
		et2.setEnabled(false);
		et3.setText("");
		et3.setEnabled(false);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Only gaining focus changes currentInputFocus. Losing focus keeps the old id, so the keypad
	 * still writes to the last focused field.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			Log.d(TAG,"input focus="+v.getId());
			currentInputFocus=v.getId();
		}else {
			Log.d(TAG,"input leave focus="+v.getId());
		}
	}

	/**
	 * btnSNK puts its label in front of the whole text and moves the cursor to the end. Any other
	 * key inserts its label at the cursor: pressing 5 in 12 with the cursor at 1 gives 152 with
	 * the cursor at 2. The cursor is moved only if the text is long enough, since afterTextChanged
	 * may already have put back the shorter old text. The soft keyboard is then hidden and the
	 * field keeps focus.
	 */
	public void onClick(View v) {
		View view=mRoot.findViewById(currentInputFocus);
		if (view instanceof EditText) {
			EditText et = (EditText)view;
			Button btn = (Button)v;
			int length;
			int pos;
			String pre;
			String pox;
			if (btn.getId()==btnSNK.getId()&&
					(et.getId()==et1.getId() || 
					et.getId()==et2.getId() ||
					et.getId()==et3.getId())
					) {
				et.setText(btn.getText().toString() + et.getText().toString());
				et.setSelection(et.getText().length());
			}else {
				length=et.getText().length();
                pos=et.getSelectionStart();
                pre=et.getText().toString().substring(0, pos);
                pox=et.getText().toString().substring(pos,length);
                et.setText(pre + btn.getText().toString() + pox);
                if(et.getText().length()>=btn.getText().toString().length()+pos)
                    et.setSelection(btn.getText().toString().length()+pos); 
			}
			
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
            et.requestFocus(); 
		}
		
	}
	
	 /**
	  * Shared by all three fields and keyed on currentInputFocus, with per-field length limits
	  * from resources. s belongs to the field that changed, but et and the limit come from the
	  * focused field, and these can differ when code sets another field's text. With a limit of 5
	  * and two decimals, 12345.6 passes (dot at index 5), while 123456 and 1.234 fail.
	  */
	 public void afterTextChanged(Editable s) {
		 Log.d(TAG,"afterTextChanged:"+s);
		 EditText et;
		 int maxLength;
		 
		 if (currentInputFocus == et1.getId()) {
			 et=et1;
			 maxLength = getResources().getInteger(R.integer.ScanInput_editText1_max_length);
		} else if (currentInputFocus == et2.getId()) {
			et=et2;
			maxLength = getResources().getInteger(R.integer.ScanInput_editText2_max_length);
		} else if (currentInputFocus == et3.getId()) {
			et=et3;
			maxLength = getResources().getInteger(R.integer.ScanInput_editText3_max_length);
		} else {
			return;
		}
		 
		int idxDot=s.toString().indexOf(".");
        if (idxDot>maxLength || (idxDot<0 && s.toString().length()>maxLength)) {//小数點前
        	// During this setText, the nested beforeTextChanged overwrites beforeTxtOfet1 with the
        	// rejected text. The cursor therefore lands at the rejected length minus one: after
        	// 1.234 is rejected, 1.23 is restored with the cursor at 4, its end. The nested
        	// afterTextChanged checks the restored text, which changes nothing further when that
        	// text passed earlier.
        	et.setText(beforeTxtOfet1);
        	et.setSelection(beforeTxtOfet1.length()-1);
		}else if (idxDot!=-1 && (s.toString().length()-idxDot-1) >inputAllowDigit) {//小数點后
			et.setText(beforeTxtOfet1);
        	et.setSelection(beforeTxtOfet1.length()-1);
		}
     }
	 
	 /**
	  * Runs for every change to any of the three fields, including setText calls made by code.
	  */
	 public void beforeTextChanged(CharSequence s, int start,
		      int count, int after) {
		 beforeTxtOfet1=s.toString();
		 Log.d(TAG,"beforeTextChanged:"+s+",start="+start+",count="+count+",after="+after);
		 
	 }
	 
     public void onTextChanged(CharSequence s, int start,
    	      int before, int count) {
		  Log.d(TAG,"onTextChanged:"+s+",start="+start+",before="+before+",count="+count);
     }


}
