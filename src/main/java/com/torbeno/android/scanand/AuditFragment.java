/*
 * Builds an audit screen for one scan record, which comes in the fragment arguments as a
 * QueryScanView under QueryScanFragment.SCAN_BUNDLE_KEY. A title line is built from the record,
 * and a row of header columns is ordered and sized from AuditDataAdapter. The list is then filled
 * by gatherData using the company, scan date, car, echelon, display type, version tag and sell
 * number. Two radio buttons switch displayType between all and diff and reload the list with the
 * same arguments. If the first load yields no rows, the screen becomes a finished layout and the
 * Scan record is marked finished; otherwise it is marked not finished.
 */
package com.torbeno.android.scanand;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torbeno.Constant;
import com.torbeno.android.scanand.om.Scan;
import com.torbeno.android.scanand.view.AuditDataAdapter;
import com.torbeno.android.scanand.view.BaseDataAdapter;
import com.torbeno.android.scanand.view.QueryScanView;
import com.torbeno.android.scanand.view.ScanSellTitleView;

import java.util.Iterator;
import java.util.TreeMap;

public class AuditFragment extends MainMenuFragment implements View.OnLongClickListener,View.OnClickListener{

	/**
	 * Display type codes passed to gatherData; the field starts as DISPLAY_TYPE_DIFF, so the first
	 * load and the finish check use the diff view.
	 */
	public static final String DISPLAY_TYPE_ALL="1";
	public static final String DISPLAY_TYPE_DIFF="2";
	private static final String TAG =  AuditFragment.class.getName();
	/**
	 * Created in queryAudit before the radio listener or header clicks can use it; both depend on
	 * it being set.
	 */
	BaseDataAdapter<?> adapter;
	QueryScanView omQSV;
	String displayType=DISPLAY_TYPE_DIFF;

	//factory method to create a new fragment
		public static MainMenuFragment newInstance(int index){
			// Only "index" is put here, but queryAudit also reads SCAN_BUNDLE_KEY from these same
			// arguments, so the caller must add the QueryScanView before the view is created or
			// omQSV is null.
			Log.v(TAG, "in AuditFragment newInstance("+index+")");
			AuditFragment mf2 = new AuditFragment();
			Bundle args = new Bundle();
			args.putInt("index", index);
			mf2.setArguments(args);
			return mf2;
		}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The superclass result is discarded; only the view built by queryAudit is returned.
		super.onCreateView(inflater, container, savedInstanceState);
		return queryAudit(inflater, container, savedInstanceState);
	}
	private View queryAudit(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.main_audit, container, false);
		Bundle bundle = getArguments();
		omQSV = (QueryScanView)bundle.getSerializable(QueryScanFragment.SCAN_BUNDLE_KEY);
		TextView tv1 = (TextView)view.findViewById(R.id.Audit_textView1);
		// The title text comes from ScanSellTitleView.toString, with car number and car name
		// joined by "-".
		ScanSellTitleView viewSST = new ScanSellTitleView(myActivity);
		viewSST.setCarNo(omQSV.getCarNo()+"-"+omQSV.getCarName());
		viewSST.setScanDate(omQSV.getScanDate());
		viewSST.setScanEchelon(omQSV.getScanEchelon());
		viewSST.setSellNo(omQSV.getSellNo());
		viewSST.setShortName(omQSV.getShortName());
		tv1.setText(viewSST.toString());
		final RadioGroup rg1 = (RadioGroup)view.findViewById(R.id.Audit_radioGroup1);
		final RadioButton rb0 = (RadioButton)view.findViewById(R.id.Audit_radio0);
		final RadioButton rb1 = (RadioButton)view.findViewById(R.id.Audit_radio1);
		// Checks other than the two audit buttons return early without reloading; otherwise
		// displayType changes only if the reported button is actually checked.
		rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String msg = null;
				switch(checkedId){
				case R.id.Audit_radio0:
					msg = rb0.getText().toString();
					if(rb0.isChecked()){
						displayType = AuditFragment.DISPLAY_TYPE_ALL;
					}
					break;
				case R.id.Audit_radio1:
					msg = rb1.getText().toString();
					if(rb1.isChecked()){
						displayType = AuditFragment.DISPLAY_TYPE_DIFF;
					}
					break;
				default:
					return;
				}
				
				
				// Either flag selects "v1", otherwise "v0". The arguments match the first load
				// below, so a toggle reloads the same scan and only the display type differs.
				if(myActivity.isXIJ || myActivity.isCHG){
					adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),Constant.sdf.format(omQSV.getScanDate()),omQSV.getCarNo(),String.valueOf(omQSV.getScanEchelon()),AuditFragment.this.displayType, "v1",omQSV.getSellNo());
				}else{
					adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),Constant.sdf.format(omQSV.getScanDate()),omQSV.getCarNo(),String.valueOf(omQSV.getScanEchelon()),AuditFragment.this.displayType, "v0",omQSV.getSellNo());
				}
				// Needed so the ListView redraws with the rows gatherData just loaded.
				adapter.notifyDataSetChanged();
				Log.d(TAG, "onCheckedChanged:"+msg);
			}
		});
		
		//初始化适配器
		adapter = new AuditDataAdapter(myActivity,DBAdapter);
		
		

		// All six headers use this fragment for click and long click; onClick parses each header's
		// content description as an integer column index.
		TextView qTV1 = (TextView) view.findViewById(R.id.Audit_header_textView1);
		qTV1.setOnLongClickListener(this);
		qTV1.setOnClickListener(this);
		TextView qTV2 = (TextView) view.findViewById(R.id.Audit_header_textView2);
		qTV2.setOnLongClickListener(this);
		qTV2.setOnClickListener(this);
		TextView qTV3 = (TextView) view.findViewById(R.id.Audit_header_textView3);
		qTV3.setOnLongClickListener(this);
		qTV3.setOnClickListener(this);
		TextView qTV4 = (TextView) view.findViewById(R.id.Audit_header_textView4);
		qTV4.setOnLongClickListener(this);
		qTV4.setOnClickListener(this);
		
		TextView qTV5 = (TextView) view.findViewById(R.id.Audit_header_textView5);
		qTV5.setOnLongClickListener(this);
		qTV5.setOnClickListener(this);
		
		TextView qTV6 = (TextView) view.findViewById(R.id.Audit_header_textView6);
		qTV6.setOnLongClickListener(this);
		qTV6.setOnClickListener(this);
		// Clears the header row and re-adds headers in adapter.getSequences() order; for example
		// [2,0,1] shows qTV3, qTV1, qTV2. Indices outside 0–5 are skipped, and headers not listed
		// stay out of the row.
		ViewGroup vg = (ViewGroup)qTV1.getParent();
		vg.removeAllViews();
		Iterator<Integer> ir = adapter.getSequences().iterator();
		int columnNO = 0;
		while(ir.hasNext()){
			columnNO = ir.next();
			switch(columnNO){
			case 0:
				vg.addView(qTV1);
				break;
			case 1:
				vg.addView(qTV2);
				break;
			case 2:
				vg.addView(qTV3);
				break;
			case 3:
				vg.addView(qTV4);
				break;
			case 4:
				vg.addView(qTV5);
				break;
			case 5:
				vg.addView(qTV6);
				break;
			}
		}
		
		// Maps column index to width; a zero width keeps the layout's width. For example {0:120,
		// 1:0} sets qTV1 to 120 and leaves qTV2 alone. The params are changed in place before the
		// view is first laid out.
		TreeMap<Integer, Integer> columns = adapter.getColumns();
		ir = columns.keySet().iterator();
		columnNO =0; 
		int width = 0;
		LinearLayout.LayoutParams params0,params1,params2,params3,params4,params5;
		while(ir.hasNext()){
			columnNO = ir.next();
			width = columns.get(columnNO);
			if(width==0) continue;
			switch(columnNO){
			case 0:
				params0 = (LinearLayout.LayoutParams)qTV1.getLayoutParams();
				params0.width = width;
				break;
			case 1:
				params1 = (LinearLayout.LayoutParams)qTV2.getLayoutParams();
				params1.width = width;
				break;
			case 2:
				params2 = (LinearLayout.LayoutParams)qTV3.getLayoutParams();
				params2.width = width;
				break;
			case 3:
				params3 = (LinearLayout.LayoutParams)qTV4.getLayoutParams();
				params3.width = width;
				break;
			
			case 4:
				params4 = (LinearLayout.LayoutParams)qTV5.getLayoutParams();
				params4.width = width;
				break;
			
			case 5:
				params5 = (LinearLayout.LayoutParams)qTV6.getLayoutParams();
				params5.width = width;
				break;
			}
		}
		
		
		/*
		 * 已经扫描过的用于核查的项目
		 */
		if(myActivity.isXIJ || myActivity.isCHG){
			// First load with the current displayType, which is DISPLAY_TYPE_DIFF unless a radio
			// change already ran.
			adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),Constant.sdf.format(omQSV.getScanDate()),omQSV.getCarNo(),String.valueOf(omQSV.getScanEchelon()),displayType, "v1",omQSV.getSellNo());
		}else{
			adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),Constant.sdf.format(omQSV.getScanDate()),omQSV.getCarNo(),String.valueOf(omQSV.getScanEchelon()),displayType, "v0",omQSV.getSellNo());
		}
		
		ListView lv = (ListView)view.findViewById(R.id.Audit_listView1);
		// The list is bound after gatherData so getCount below reflects the loaded rows.
		lv.setAdapter(adapter);
		
		/*
		 * 如果所有扫描项都已扫描了，更改布局
		 */
		if(adapter.getCount()==0){
			// No rows means nothing is left to show for the display type. The whole view is
			// replaced with the auditfinish layout, so no headers, radio buttons or list appear.
			// The Scan row is loaded by serial id and written back as finished.
			view = inflater.inflate(R.layout.auditfinish, container, false);
			//更改表scan中相应清点单的记录为完成状态
			Scan omS = new Scan();
			omS.setSerialID(omQSV.getSerialID());
			omS.queryBySerialID(DBAdapter);
			omS.setFinish(true);
			omS.doUpdate(DBAdapter);
			// Only logs; the finish flag was already written whatever getRid returns.
			if(omS.getRid()>=0l){
				Log.i(TAG, "Scan updated as finish state!");
			}
		}else{
			//更新表scan中该清点单为未完成状态
			Scan omS = new Scan();
			// Runs on every view creation, so the stored finish flag always follows the latest
			// load: a record reopened with rows again is set back to not finished.
			omS.setSerialID(omQSV.getSerialID());
			omS.queryBySerialID(DBAdapter);
			omS.setFinish(false);
			omS.doUpdate(DBAdapter);
			if(omS.getRid()>=0l){
				Log.i(TAG, "Scan updated as not finish state!");
			}
		}
		
		return view;
	}

	@Override
	public void onClick(View v) {
		TextView tv = (TextView)v;
		Log.d("LikSys", "onClick index="+tv.getText()+tv.getContentDescription()+",width="+tv.getWidth());
		// Widens by 10 px per tap, for example 120 to 130. The width is stored in the adapter
		// under this header's column index so rows can use it. Fresh LinearLayout.LayoutParams
		// replace the old ones, keeping only the current height.
		int newWidth = tv.getWidth()+10;
		adapter.setColumnWidth(Integer.parseInt(tv.getContentDescription().toString()), newWidth);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams
		       (newWidth,tv.getHeight()); 
		tv.setLayoutParams(params);
	}

	@Override
	public boolean onLongClick(View v) {
		// 获取被点击的子控件
        TextView tv = (TextView)v;
        // Tags the header with the adapter so a drop handler can reach it. The drag carries no
        // clip data and passes the header view as local state.
        Log.d("LikSys", "onLongClick index="+tv.getText()+tv.getContentDescription()+",width="+tv.getWidth());
        // 记录adapter的值 注意：此处setTag(Object)的参数必须为对象类型，而不能是int
        tv.setTag(adapter);
        // 开始拖拽操作
        tv.startDrag(null, new View.DragShadowBuilder(v), // shadow视图 
                        v, // Local data about the drag and drop operation
                        0 // Flags
                        );
		// Returning true consumes the long press, so onClick is not also delivered for it.
		return true;
	}

}
