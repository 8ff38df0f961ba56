/*
 * Shows the detail of one scan-sale record. The header text comes from a QueryScanView in the
 * fragment arguments, a spinner lists the sell numbers for that scan, and a list shows the rows
 * for the selected sell number. The list adapter is shared state: it sets the header columns'
 * order and widths at creation, is refilled when the spinner selection changes, and records width
 * changes made by clicking a header. Long-pressing a header starts a drag that carries that
 * adapter.
 */
package com.torbeno.android.scanand;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torbeno.Constant;
import com.torbeno.android.scanand.om.Customers;
import com.torbeno.android.scanand.view.BaseDataAdapter;
import com.torbeno.android.scanand.view.QueryScanSellDataAdapter;
import com.torbeno.android.scanand.view.QueryScanSellNoDataAdapter;
import com.torbeno.android.scanand.view.QueryScanSellNoView;
import com.torbeno.android.scanand.view.QueryScanSellView;
import com.torbeno.android.scanand.view.QueryScanView;
import com.torbeno.android.scanand.view.ScanSellTitleView;

import java.util.TreeMap;

//扫描记录-查询
public class QueryScanSellFragment extends MainMenuFragment implements View.OnLongClickListener, View.OnClickListener {
	private final static String TAG = QueryScanSellFragment.class.getName();
	QueryScanView omQSV;
    /**
     * Assigned in queryScanSell and then read by the spinner listener and both click handlers, so
     * those handlers rely on onCreateView having run first.
     */
    BaseDataAdapter<?> adapter ;
    
	/**
	 * Puts only "index" into the arguments bundle.
	 */
	public static MainMenuFragment newInstance(int index) {
		Log.v(TAG, "in QueryScanSellFragment newInstance("+index+")");
		QueryScanSellFragment mf= new QueryScanSellFragment();
		Bundle args = new Bundle ();
		args.putInt("index", index);
		mf.setArguments(args);
		return mf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return queryScanSell(inflater, container, savedInstanceState);
	}
	
	private View queryScanSell(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		final View view= inflater.inflate(R.layout.main_scansell, container, false);
		Bundle bundle=this.getArguments();
		// The arguments must also hold a QueryScanView under QueryScanFragment.SCAN_BUNDLE_KEY;
		// newInstance stores only "index", so callers have to add it before the fragment is shown.
		omQSV=(QueryScanView) bundle.getSerializable(QueryScanFragment.SCAN_BUNDLE_KEY);
		
		TextView tv1= (TextView)view.findViewById(R.id.ScanSell_textView1);
		ScanSellTitleView viewSST= new ScanSellTitleView(myActivity);
		// Car number and car name are joined with "-", for example "12-Truck".
		viewSST.setCarNo(omQSV.getCarNo()+"-"+omQSV.getCarName());
		viewSST.setScanDate(omQSV.getScanDate());
		viewSST.setScanEchelon(omQSV.getScanEchelon());
		viewSST.setSellNo(omQSV.getSellNo());
		viewSST.setShortName(omQSV.getShortName());
		tv1.setText(viewSST.toString());
		
		// Created before the header is built, because the header's column order and widths are
		// read from this adapter.
		adapter = new QueryScanSellDataAdapter(myActivity,DBAdapter);

		final TextView qTV1;
		qTV1 =(TextView)view.findViewById(R.id.ScanSell_header_textView1);
		qTV1.setOnLongClickListener(this);
		qTV1.setOnClickListener(this);
		
		final TextView qTV2;
		qTV2 =(TextView)view.findViewById(R.id.ScanSell_header_textView2);
		qTV2.setOnLongClickListener(this);
		qTV2.setOnClickListener(this);
		
		final TextView qTV3;
		qTV3 =(TextView)view.findViewById(R.id.ScanSell_header_textView3);
		qTV3.setOnLongClickListener(this);
		qTV3.setOnClickListener(this);    
		
		// All three headers share one parent, which is emptied and refilled in the adapter's
		// sequence order. For example, the sequence [2,0,1] adds qTV3, qTV1, qTV2. A header whose
		// number is missing from the sequence stays removed, and numbers other than 0–2 are
		// ignored.
		ViewGroup vg =(ViewGroup)qTV1.getParent();
		vg.removeAllViews();
		for(int columnNO : adapter.getSequences()){
			switch(columnNO){
			case 0: vg.addView(qTV1); break;
			case 1: vg.addView(qTV2); break;
			case 2: vg.addView(qTV3); break;
			}
		}
		
		// A width of 0 keeps the layout's own width. For example, {1:150} sets only qTV2 to 150
		// px. The cast assumes each header sits in a LinearLayout.
		TreeMap<Integer, Integer> columns = adapter.getColumns();
		for(int columnNO : columns.keySet()){
			int width= columns.get(columnNO);
			if(width != 0){
				LinearLayout.LayoutParams params ;
				switch(columnNO){
				case 0:
					params = (LinearLayout.LayoutParams) qTV1.getLayoutParams();
					params.width=width;
					break;
				case 1:
					params = (LinearLayout.LayoutParams) qTV2.getLayoutParams();
					params.width=width;
					break;
				case 2:
					params = (LinearLayout.LayoutParams) qTV3.getLayoutParams();
					params.width=width;	
					break;
				}
				
			}
		}
		
		ListView lv= (ListView)view.findViewById(R.id.ScanSell_listView1);
		lv.setAdapter(adapter);

		final Spinner sp1= (Spinner)view.findViewById(R.id.ScanSell_spinner1);
		final BaseDataAdapter<QueryScanSellNoView> adapter1 = new QueryScanSellNoDataAdapter(myActivity,DBAdapter);
		// The two calls differ only in the flag: "v1" for the XIJ or CHG modes and "v0" for all
		// others.
		if(myActivity.isXIJ || myActivity.isCHG){
			adapter1.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),
					Constant.sdf.format(omQSV.getScanDate()),omQSV.getCarNo(),String.valueOf(omQSV.getScanEchelon())
					,"v1",omQSV.getSellNo());
		}else{
			adapter1.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),
					Constant.sdf.format(omQSV.getScanDate()),omQSV.getCarNo(),String.valueOf(omQSV.getScanEchelon())
					,"v0",omQSV.getSellNo());
		}		
		sp1.setAdapter(adapter1);

		// The list adapter is filled only here, once for each selected sell number.
		sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
				Log.d(TAG,"onItemClick index="+position);
				QueryScanSellNoView om =adapter1.getItem(position);
				
				adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),
						Constant.sdf.format(omQSV.getScanDate()),omQSV.getCarNo(),String.valueOf(omQSV.getScanEchelon())
						,om.getSellNo());
				
				// Customer fields come from the first row only. getRid() >= 0 is taken to mean the
				// lookup found the customer; if it did not, or the list is empty, tv3a and tv4a
				// keep their earlier text.
				if(adapter.getCount() >0){
					QueryScanSellView omQSSV = ((QueryScanSellView) adapter.getItem(0));
					final TextView tv3a =(TextView)view.findViewById(R.id.ScanSell_textView3a);
					final TextView tv4a =(TextView)view.findViewById(R.id.ScanSell_textView4a);
					Customers omC = new Customers();
					omC.setCompanyID(myActivity.currentCompany.getCompanyID());
					omC.setCustomerID(omQSSV.getCustomerID());
					omC.setUserNO(myActivity.omCurrentAccount.getAccountNo());
					omC.findByKey(DBAdapter);
					if(omC.getRid() >=0){
						tv3a.setText(omC.getCustomerNO());
						tv4a.setText(omC.getShortName());
					}
				}
				// Runs even when no rows came back, so the list shows the new (possibly empty)
				// data.
				adapter.notifyDataSetChanged();
			}


			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		TextView tv = (TextView) v;
		
    	Log.d("LikSys", "onClick index="+tv.getText()+tv.getContentDescription()+",width="+tv.getWidth());
		
		// The header widens by 10 px per click, for example 120 becomes 130. The content
		// description must hold the column number as an integer. New LayoutParams replace the old
		// ones, so any weight or margins are lost.
		int newWidth= tv.getWidth()+10;
		adapter.setColumnWidth(Integer.parseInt(tv.getContentDescription().toString()), newWidth );
		LinearLayout.LayoutParams  params= new LinearLayout.LayoutParams(newWidth,tv.getHeight());
		tv.setLayoutParams(params);
	}

	@Override
	public boolean onLongClick(View v) {
		TextView tv = (TextView) v;
    	Log.d("LikSys", "onLongClick index="+tv.getText()+tv.getContentDescription()+",width="+tv.getWidth());
		
    	// The adapter rides on the view's tag, and the header itself is passed as the drag's local
    	// state.
    	tv.setTag(adapter);
		View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
		tv.startDrag(null, shadowBuilder, v, 0);   
	
    	// Returning true consumes the long press, so onClick does not also fire for it.
    	return true;
	}
}
