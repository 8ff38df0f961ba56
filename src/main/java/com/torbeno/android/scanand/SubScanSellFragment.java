/*
 * Shows the scan/sell records for the selection held by the CollectFragment in main_frameLayout1,
 * or swaps in a QueryScanFragment when that frame holds something else. onCreateView hands off to
 * querySubScanSell, which fills a SubQueryScanSellDataAdapter and writes a count and pack summary
 * line. It then reorders and resizes the four header TextViews from the adapter's sequences and
 * column widths, and scrolls to the row last clicked. That row index goes through activity
 * preferences: onStop writes it and the next view creation reads it back. Header clicks widen a
 * column, and long clicks start a drag of the header.
 */
package com.torbeno.android.scanand;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torbeno.Constant;
import com.torbeno.android.scanand.view.SubQueryScanSellDataAdapter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

public class SubScanSellFragment extends MainMenuFragment implements View.OnLongClickListener,View.OnClickListener {
	private static final String TAG = SubScanSellFragment.class.getName();
	/**
	 * Index of the last clicked list row, where -1 means none; it is written to preferences in
	 * onStop and reloaded before the list is shown.
	 */
	protected int lastSelectedLVposition = -1;
	
	public static final String LAST_SELECTED_LVPOSITION_KEY = "SubScanSellFragment.LastSelectedLVPositionKey";
	SubQueryScanSellDataAdapter adapter;
	CollectFragment CF;

	/**
	 * The factory stores index in the arguments Bundle under "index", so the arguments are set
	 * before the fragment is attached.
	 */
	public static MainMenuFragment newInstance(int index) {
		Log.v(TAG,"in SubScanSellFragment newInstance("+index+")");
		SubScanSellFragment mf = new SubScanSellFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		mf.setArguments(args);
		return mf;
	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop start!");
		super.onStop();

		// getPreferences is scoped to the activity, so every instance of this fragment shares the
		// one saved position; commit writes it synchronously before onStop returns.
		SharedPreferences settings = myActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(LAST_SELECTED_LVPOSITION_KEY,lastSelectedLVposition);
		editor.commit();
	}

	// 重寫Fragment.onCreateView()來返回要展示的view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return querySubScanSell(inflater, container, savedInstanceState);
	}

	private View querySubScanSell(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// Query CollectFragment Object by R.id.main_frameLayout1
		Fragment mmf = getFragmentManager().findFragmentById(R.id.main_frameLayout1);
		if (mmf instanceof CollectFragment) {
			CF = (CollectFragment) mmf;
			CF.clearInput();
			adapter = new SubQueryScanSellDataAdapter(myActivity,DBAdapter);
			// Both calls are the same except for the sixth argument: "v1" when isXIJ or isCHG is
			// set, "v0" otherwise.
			if (myActivity.isXIJ || myActivity.isCHG) {
				adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), 
						Constant.sdf.format(CF.omQSV.getScanDate()), 
						CF.omQSV.getCarNo(),
						String.valueOf(CF.omQSV.getScanEchelon()),
						String.valueOf(CF.SelectedItemID),
						"v1",
						CF.omQSV.getSellNo());
			} else {
				adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), 
						Constant.sdf.format(CF.omQSV.getScanDate()), 
						CF.omQSV.getCarNo(),
						String.valueOf(CF.omQSV.getScanEchelon()),
						String.valueOf(CF.SelectedItemID),
						"v0",
						CF.omQSV.getSellNo());
			}
			// An empty query shows the nodata layout instead, so none of the header, preference or
			// list setup below runs.
			if (adapter.getCount() != 0) {
				view = inflater.inflate(R.layout.sub_scansell, container, false);

				// Show results number
				TextView tv1 = (TextView) view.findViewById(R.id.SubScanSell_textView1);
				StringBuffer sb = new StringBuffer();
				sb.append(getResources().getText(R.string.SubScanSell_TextView1)).append(" ");

				sb.append(adapter.getCount())
				.append(getResources().getText(R.string.SubScanSell_TextView1a))
				.append(" ");
				String summary = getPackUnit(
						CF.omQSV.getCompanyID(), 
						CF.omQSV.getScanDate(), 
						CF.omQSV.getCarNo(),
						CF.omQSV.getScanEchelon(),
						CF.SelectedItemID);
				tv1.setText(sb.toString() + " " + summary);

				SharedPreferences settings = myActivity.getPreferences(Context.MODE_PRIVATE);
				// The saved position may come from an earlier query with a different row count, so
				// it is checked against the adapter before use.
				lastSelectedLVposition = settings.getInt(LAST_SELECTED_LVPOSITION_KEY, -1);
				
				TextView qTV1 = (TextView) view.findViewById(R.id.SubScanSell_header_textView1);
				qTV1.setOnLongClickListener(this);
				qTV1.setOnClickListener(this);
				
				TextView qTV2 = (TextView) view.findViewById(R.id.SubScanSell_header_textView2);
				qTV2.setOnLongClickListener(this);
				qTV2.setOnClickListener(this);
				TextView qTV3 = (TextView) view.findViewById(R.id.SubScanSell_header_textView3);
				qTV3.setOnLongClickListener(this);
				qTV3.setOnClickListener(this);
				TextView qTV4 = (TextView) view.findViewById(R.id.SubScanSell_header_textView4);
				qTV4.setOnLongClickListener(this);
				qTV4.setOnClickListener(this);
				
				//改變排序
				ViewGroup vg =(ViewGroup)qTV1.getParent();
				// All headers are removed and added back in the order given by getSequences, and
				// values outside 0 to 3 are skipped. For example, sequences [2,0,1,3] puts the
				// third header first, and a header whose index never appears is left out of the
				// row.
				vg.removeAllViews();
				LinkedList<Integer> sequences = adapter.getSequences();
				Iterator<Integer> ir = sequences.iterator();
				while (ir.hasNext()) {
					int seq = ir.next();
					switch (seq) {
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
					default:
						break;
					}
				}
				//改變寬度
				int width = 0;
				// Keys 0 to 3 map to the headers qTV1 to qTV4, and a width of 0 keeps the layout's
				// own width. The params are changed before the view is returned, so the first
				// layout pass uses them.
				TreeMap<Integer,Integer> columns = adapter.getColumns();
				ir = columns.keySet().iterator();
				while (ir.hasNext()) {
					int columnNO = ir.next();
					width = columns.get(columnNO);
					if (width == 0)
						continue;
					switch (columnNO) {
					case 0:
						LinearLayout.LayoutParams params0 = (LinearLayout.LayoutParams)qTV1.getLayoutParams();
						params0.width = width;
						break;
					case 1:
						LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)qTV2.getLayoutParams();
						params1.width = width;
						break;
					case 2:
						LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)qTV3.getLayoutParams();
						params2.width = width;
						break;
					case 3:
						LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams)qTV4.getLayoutParams();
						params3.width = width;
						break;
					default:
						break;
					}
				}
				ListView lv = (ListView) view.findViewById(R.id.SubScanSell_listView1);
				lv.setAdapter(adapter);
				// Scrolls only when the saved row still exists. A saved 12 with 10 rows is
				// ignored.
				if (lastSelectedLVposition != -1 && lastSelectedLVposition < adapter.getCount()) {
					lv.smoothScrollToPosition(lastSelectedLVposition);
                }
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View arg1,
							int position, long id) {
						Log.d("LikSys", "onItemClick index="+ position);
						// The click only records the row; it reaches preferences in onStop.
						lastSelectedLVposition = position;
					}
				});
			} else {
				view = inflater.inflate(R.layout.nodata, container, false);
			}
		} else {
			// No CollectFragment is present, so the frame is replaced with QueryScanFragment and
			// this fragment shows only the nodata view.
			mmf = QueryScanFragment.newInstance(R.id.mainmenu_item32);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.replace(R.id.main_frameLayout1, mmf);
			ft.commit();
			view = inflater.inflate(R.layout.nodata, container, false);
		}
		return view;
	}
	
	@Override
	public void onClick(View v) {
		TextView tv = (TextView) v;
		Log.d("LikSys", "onClick index="+ tv.getText()+tv.getContentDescription()+",width="+tv.getWidth());
		// Each click widens the header by 10 px from its current measured width, for example 120
		// becomes 130. The content description must hold the column number as an integer, because
		// it is parsed as the adapter's column key.
		int newWidth = tv.getWidth()+10;
		
		adapter.setColumnWidth(Integer.parseInt(tv.getContentDescription().toString()),newWidth);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth,tv.getHeight());
		tv.setLayoutParams(params);
	}

	@Override
	public boolean onLongClick(View v) {
		TextView tv = (TextView) v;
		Log.d("LikSys", "onLongClick index="+ tv.getText()+tv.getContentDescription()+",width="+tv.getWidth());
		// The adapter rides on the header's tag, and the header itself is the drag's local state,
		// with no ClipData. Returning true consumes the long press, so onClick does not also fire.
		tv.setTag(adapter);
		tv.startDrag(null, new View.DragShadowBuilder(v),v, 0);
		return true;
	}
}
