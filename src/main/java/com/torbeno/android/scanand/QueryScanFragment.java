/*
 * Shows a company's scan records for one scan date and lets the user pick a record and open
 * another screen with it. Choosing a date in the spinner reloads the list adapter, and tapping a
 * row or scanning a matching barcode selects that row. The selected row index is shared by the
 * list, spinner and button listeners. It is saved to the activity's preferences, with the spinner
 * position, in onStop and read back when the view is created. The header columns are rebuilt in
 * the adapter's saved order and widths. The column headers can be widened by a tap or dragged by a
 * long press, and for the isXIJ/isCHG variants Bluetooth status icons are shown and hidden with
 * the fragment's start and stop.
 */
package com.torbeno.android.scanand;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torbeno.Constant;
import com.torbeno.android.scanand.view.BaseDataAdapter;
import com.torbeno.android.scanand.view.QueryScanDataAdapter;
import com.torbeno.android.scanand.view.QueryScanDateDataAdapter;
import com.torbeno.android.scanand.view.QueryScanDateView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

public class QueryScanFragment extends MainMenuFragment implements
		OnLongClickListener, OnClickListener {

	private static final String TAG = QueryScanFragment.class.getName();
	/**
	 * Key under which the selected list item is put, as a Serializable, into the arguments of the
	 * fragment a button opens.
	 */
	protected static final String SCAN_BUNDLE_KEY = "ScanBundleKey";
	public final static String LAST_SELECTED_POSITION_KEY = "QueryScanFragment.LastSelectedPositionKey";
	/**
	 * Written in onStop with the selected spinner item's scan date as formatted by Constant.sdf.
	 */
	public final static String LAST_SELECTED_SCANDATE_KEY = "QueryScanFragment.LastSelectedScanDateKey";
	public final static String LAST_SELECTED_SCANDATE_POSITION_KEY = "QueryScanFragment.LastSelectedScanDatePositionKey";

	/**
	 * Returns a new instance of this fragment for the given index.
	 */
	public static MainMenuFragment newInstance(int index) {
		Log.v(TAG, "in QueryScanFragment newInstance(" + index + ")");
		MainMenuFragment mf = new QueryScanFragment();
		// Button handlers add to getArguments() of new fragments, so each newInstance must set a
		// non-null arguments bundle as done here.
		Bundle args = new Bundle();
		args.putInt("index", index);
		mf.setArguments(args);
		return mf;
	}

	protected ListView lv;

	QueryScanDataAdapter adapter;
	/**
	 * -1 means no row is selected. Every use checks it against adapter.getCount(), because a
	 * reload for another date can leave fewer rows than the saved index.
	 */
	protected int lastSelectedPosition = -1;
	/**
	 * Restored spinner position. onItemSelected uses it once and then resets it to -1.
	 */
	protected int lastSelectedScanDatePosition = -1;
	Spinner sp1;
	/**
	 * Stays null when the device has no Bluetooth adapter, and for variants other than
	 * isXIJ/isCHG.
	 */
	BluetoothAdapter mBluetoothAdapter = null;
	ImageView ivBT4;
	ImageView ivBT5;
	ImageView ivBT6;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated start!");
		super.onActivityCreated(savedInstanceState);
		if (myActivity.isXIJ||myActivity.isCHG) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// These icons live in the activity layout, not in this fragment's view, so they
			// outlive the fragment and onStop must hide them again.
			ivBT4 = (ImageView) myActivity.findViewById(R.id.global_imageView4);
			ivBT5 = (ImageView) myActivity.findViewById(R.id.global_imageView5);
			ivBT6 = (ImageView) myActivity.findViewById(R.id.global_imageView6);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart called!");
		if (myActivity.isXIJ||myActivity.isCHG) {
			if (mBluetoothAdapter == null) {
				// Device does not support Bluetooth
				Log.i(TAG, "Bluetooth is not supported");
			} else {
				// When ivBT6 is hidden, ivBT5 marks Bluetooth off and ivBT4 marks it on. Otherwise
				// ivBT6 is already visible and is only re-enabled, which onStop undoes.
				if (ivBT6.getVisibility() == View.GONE) {
					if (!mBluetoothAdapter.isEnabled()) {
						ivBT5.setVisibility(View.VISIBLE);
					} else {
						ivBT4.setVisibility(View.VISIBLE);
					}
				}else{
					ivBT6.setEnabled(true);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		return queryScan(inflater, container, savedInstanceState);
	}

	private View queryScan(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_scan, container, false);
		SharedPreferences settings = myActivity.getPreferences(Context.MODE_PRIVATE);
		lastSelectedPosition = settings.getInt(LAST_SELECTED_POSITION_KEY, -1);
		lastSelectedScanDatePosition = settings
				.getInt(LAST_SELECTED_SCANDATE_POSITION_KEY, -1);
		Log.d(TAG, "lastSelectedScanDatePosition="
				+ lastSelectedScanDatePosition);
		// The adapter starts empty. Rows are loaded only when the spinner reports a selected date.
		adapter = new QueryScanDataAdapter(myActivity, DBAdapter);

		// Each header gets this fragment as click listener (widen) and long-click listener (drag).
		// onClick parses the content description as the column number, so each header's content
		// description must be an integer.
		TextView qTV1 = (TextView) view.findViewById(R.id.Scan_header_textView1);
		qTV1.setOnLongClickListener(this);
		qTV1.setOnClickListener(this);

		TextView qTV2 =  (TextView) view.findViewById(R.id.Scan_header_textView2);
		qTV2.setOnLongClickListener(this);
		qTV2.setOnClickListener(this);
		
		TextView qTV2a =  (TextView) view.findViewById(R.id.Scan_header_textView2a);
		qTV2a.setOnLongClickListener(this);
		qTV2a.setOnClickListener(this);
		
		TextView qTV2b =  (TextView) view.findViewById(R.id.Scan_header_textView2b);
		qTV2b.setOnLongClickListener(this);
		qTV2b.setOnClickListener(this);
		
		TextView qTV3 =  (TextView) view.findViewById(R.id.Scan_header_textView3);
		qTV3.setOnLongClickListener(this);
		qTV3.setOnClickListener(this);
		
		TextView qTV4 =  (TextView) view.findViewById(R.id.Scan_header_textView4);
		qTV4.setOnLongClickListener(this);
		qTV4.setOnClickListener(this);
		
		if(myActivity.isXIJ||myActivity.isCHG){
			qTV1.setVisibility(View.GONE);
			qTV2.setVisibility(View.GONE);
		}else{
			qTV2a.setVisibility(View.GONE);
			qTV2b.setVisibility(View.GONE);
		}
		// re-add the header columns in the saved order
		ViewGroup vg = (ViewGroup) qTV1.getParent();
		// The headers are removed and re-added in the adapter's saved sequence. Numbers 0 to 5 map
		// to qTV1, qTV2, qTV2a, qTV2b, qTV3 and qTV4, and other numbers are skipped. For example,
		// sequence [4, 0, 5] yields qTV3, qTV1, qTV4, and any column missing from the sequence is
		// left out of the header.
		vg.removeAllViews();
		LinkedList<Integer> sequences = adapter.getSequences();
		Iterator<Integer> ir = sequences.iterator();
		int columnNO;
		while (ir.hasNext()) {
			columnNO = ir.next();
			switch (columnNO) {
			case 0:
				vg.addView(qTV1);
				break;
			case 1:
				vg.addView(qTV2);
				break;
			case 2:
				vg.addView(qTV2a);
				break;
			case 3:
				vg.addView(qTV2b);
				break;
			case 4:
				vg.addView(qTV3);
				break;
			case 5:
				vg.addView(qTV4);
				break;
			default:
				break;
			}
		}
		// apply the saved column widths
		TreeMap<Integer, Integer> columns = adapter.getColumns();
		Iterator<Integer> ir1 = columns.keySet().iterator();
		int w;
		while (ir1.hasNext()) {
			columnNO = ir1.next();
			w = columns.get(columnNO);
			// A stored width of 0 means no saved width, so the layout width is kept. Nonzero
			// widths edit the existing params in place, which works only while the header row is a
			// LinearLayout.
			if (w == 0)
				continue;
			switch (columnNO) {
			case 0:
				LinearLayout.LayoutParams params0 = (LinearLayout.LayoutParams) qTV1
						.getLayoutParams();
				params0.width = w;
				break;
			case 1:
				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) qTV2
						.getLayoutParams();
				params1.width = w;
				break;
			case 2:
				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) qTV2a
						.getLayoutParams();
				params2.width = w;
				break;
			case 3:
				LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) qTV2b
						.getLayoutParams();
				params3.width = w;
				break;
			case 4:
				LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) qTV3
						.getLayoutParams();
				params4.width = w;
				break;
			case 5:
				LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) qTV4
						.getLayoutParams();
				params5.width = w;
				break;
			default:
				break;
			}
		}

		lv = (ListView) view.findViewById(R.id.Scan_listView1);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long id) {
				// Only the previously activated item is cleared, so at most one row stays
				// activated.
				if (lastSelectedPosition != -1
						&& lastSelectedPosition < adapter
								.getCount()) {
					adapter
							.getItem(lastSelectedPosition).setActivated(false);
				}
				lastSelectedPosition = position;
				adapter
						.getItem(lastSelectedPosition).setActivated(true);
				adapter.notifyDataSetChanged();
				MenuItem item = myActivity.menu.findItem(R.id.mainmenu_item1);
				if (item != null) {
					item.setEnabled(true);
				}
			}
		});
		sp1 = (Spinner) view.findViewById(R.id.Scan_spinner1);
		// The date list is loaded once per view creation for the current company's ID.
		final BaseDataAdapter<QueryScanDateView> adapter1 = new QueryScanDateDataAdapter(
				myActivity, DBAdapter);
		adapter1.gatherData(String.valueOf(myActivity.currentCompany
				.getCompanyID()));
		sp1.setAdapter(adapter1);
		sp1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Log.d(TAG, "onItemClick index=" + position);
				// On the first callback a valid saved position is applied with setSelection, which
				// fires this listener again at that position to load its data. For example, a
				// saved 3 with 5 dates jumps to 3, clears the flag, and the next call loads date
				// 3. Position 0 is excluded because the spinner already sits there, so selecting
				// it again would not change the selection and would not call back.
				if (lastSelectedScanDatePosition != -1
						&& lastSelectedScanDatePosition < adapter1
								.getCount()
						&& lastSelectedScanDatePosition != 0) {
					sp1.setSelection(lastSelectedScanDatePosition);
					lastSelectedScanDatePosition = -1;
				} else {
					QueryScanDateView om = adapter1.getItem(position);
					// Reloads the list rows for the company and the chosen date, formatted by
					// Constant.sdf.
					adapter.gatherData(
							String.valueOf(
									myActivity.currentCompany.getCompanyID()),
							Constant.sdf.format(om.getScanDate()));

					// After the reload, a saved row still in range is activated again and the menu
					// item enabled. Otherwise the menu item is disabled but lastSelectedPosition
					// is kept.
					if (lastSelectedPosition != -1
							&& lastSelectedPosition < adapter
									.getCount()) {
						adapter
								.getItem(lastSelectedPosition).setActivated(true);
						if (myActivity.menu == null) {
						} else {
							MenuItem item = myActivity.menu
									.findItem(R.id.mainmenu_item1);
							if (item != null) {
								item.setEnabled(true);
							}
						}
					} else {
						if (myActivity.menu == null) {
						} else {
							MenuItem item = myActivity.menu
									.findItem(R.id.mainmenu_item1);
							if (item != null) {
								item.setEnabled(false);
							}
						}
					}
					adapter.notifyDataSetChanged();
					if (lastSelectedPosition != -1
							&& lastSelectedPosition < adapter
									.getCount()) {
						// Scrolls the list so the restored row is in view.
						lv.setSelection(lastSelectedPosition);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		Button bn1 = (Button) view.findViewById(R.id.Scan_button1);
		bn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter is always set above, so this reduces to a selected index that is
				// still below getCount(). Otherwise a dialog asks the user to select a record.
				if (lastSelectedPosition != -1
						&& (adapter == null
								|| lastSelectedPosition == -1 || lastSelectedPosition < adapter
								.getCount())) {
					MainMenuFragment mmf = QueryScanSellFragment
							.newInstance(R.id.mainmenu_item33);
					Bundle bundle = mmf.getArguments();
					// The target fragment receives the selected item itself under SCAN_BUNDLE_KEY
					// and reads it from its arguments.
					bundle.putSerializable(
							SCAN_BUNDLE_KEY,
							adapter
									.getItem(lastSelectedPosition));
					myActivity.showMainMenuFragment(mmf);
				} else {
					String msg;
					// The dialog text differs for the isXIJ/isCHG variants.
					if(!myActivity.isXIJ&&!myActivity.isCHG){
						msg = getResources().getString(R.string.ScanSell_DialogMessage1);
					}else{
						msg = getResources().getString(R.string.ScanSell_DialogMessage1a);
					}
					AlertDialog dialog = getAlertDialogForMessage(getResources()
							.getString(R.string.ScanSell_DialogMessage2), msg);
					dialog.show();
				}
			}
		});
		Button bn2 = (Button) view.findViewById(R.id.Scan_button2);
		bn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same check and hand-off as the first button, but it opens CollectFragment.
				if (lastSelectedPosition != -1
						&& (adapter == null
								|| lastSelectedPosition == -1 || lastSelectedPosition < adapter
								.getCount())) {
					MainMenuFragment mmf = CollectFragment
							.newInstance(R.id.mainmenu_item1);
					Bundle bundle = mmf.getArguments();
					bundle.putSerializable(
							SCAN_BUNDLE_KEY,
							adapter
									.getItem(lastSelectedPosition));
					myActivity.showMainMenuFragment(mmf);
				} else {
					String msg;
					if(!myActivity.isXIJ&&!myActivity.isCHG){
						msg = getResources().getString(R.string.ScanSell_DialogMessage1);
					}else{
						msg = getResources().getString(R.string.ScanSell_DialogMessage1a);
					}
					AlertDialog dialog = getAlertDialogForMessage(getResources()
							.getString(R.string.ScanSell_DialogMessage2), msg);
					dialog.show();
				}
			}
		});
		Button bn3 = (Button) view.findViewById(R.id.Scan_button3);
		bn3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same check and hand-off again, opening AuditFragment.
				if (lastSelectedPosition != -1
						&& (adapter == null
								|| lastSelectedPosition == -1 || lastSelectedPosition < adapter
								.getCount())) {
					MainMenuFragment mmf = AuditFragment
							.newInstance(R.id.mainmenu_item4);
					Bundle bundle = mmf.getArguments();
					bundle.putSerializable(
							SCAN_BUNDLE_KEY,
							adapter
									.getItem(lastSelectedPosition));
					myActivity.showMainMenuFragment(mmf);
				} else {
					String msg;
					if(!myActivity.isXIJ&&!myActivity.isCHG){
						msg = getResources().getString(R.string.ScanSell_DialogMessage1);
					}else{
						msg = getResources().getString(R.string.ScanSell_DialogMessage1a);
					}
					AlertDialog dialog = getAlertDialogForMessage(getResources()
							.getString(R.string.ScanSell_DialogMessage2), msg);
					dialog.show();
				}
			}
		});
		return view;

	}

	@Override
	public void onStop() {
		super.onStop();
		SharedPreferences settings = myActivity
				.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Saves the row index and spinner position for the next queryScan. commit writes
		// synchronously before the fragment goes further down its lifecycle.
		editor.putInt(LAST_SELECTED_POSITION_KEY, lastSelectedPosition);
		editor.putInt(LAST_SELECTED_SCANDATE_POSITION_KEY, sp1
				.getSelectedItemPosition());
		if (sp1 == null||sp1.getSelectedItem()==null) {

		} else {
			// The date string is stored only when the spinner has a selected item.
			editor.putString(LAST_SELECTED_SCANDATE_KEY, Constant.sdf
					.format(((QueryScanDateView) sp1.getSelectedItem())
							.getScanDate()));
		}
		editor.commit();
		if (adapter != null) {
			// Clears the activated flag so the item does not stay highlighted in the adapter.
			if (lastSelectedPosition != -1
					&& lastSelectedPosition < adapter
							.getCount()) {
				adapter
						.getItem(lastSelectedPosition).setActivated(false);
			}
		}
		// Reverses onStart: ivBT4 and ivBT5 are hidden, and a visible ivBT6 is only disabled.
		if(myActivity.isXIJ||myActivity.isCHG){		
			if (ivBT4!=null&&ivBT4.getVisibility() == View.VISIBLE) {
				ivBT4.setVisibility(View.GONE);
			}
			if (ivBT5!=null&&ivBT5.getVisibility() == View.VISIBLE) {
				ivBT5.setVisibility(View.GONE);
			}
			if(ivBT6.getVisibility() != View.GONE){
				ivBT6.setEnabled(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		TextView tv = (TextView) v;
		Log.d("LikSys", "onClick index=" + tv.getText()
				+ tv.getContentDescription() + ",width=" + tv.getWidth());
		// Widens the tapped column by 10 pixels per tap and records the new width in the adapter
		// under the column number. For example, a header 120 wide becomes 130 and
		// setColumnWidth(n, 130) is stored.
		int newWidth = tv.getWidth()+10;
		adapter.setColumnWidth(Integer.parseInt(tv
				.getContentDescription().toString()), newWidth);
		// Fresh LayoutParams keep the current height and set the new width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth,  tv.getHeight());
		tv.setLayoutParams(params);
	}

	@Override
	public boolean onLongClick(View v) {
		TextView tv = (TextView) v;
		Log.d("LikSys", "onLongClick index=" + tv.getText()
				+ tv.getContentDescription() + ",width=" + tv.getWidth());
		
		// The adapter is attached as the view's tag, and the view itself is passed as the drag's
		// local state. Returning true consumes the long press so no click follows it.
		tv.setTag(adapter);
		View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
		v.startDrag(null, shadowBuilder, v, 0);
		return true;
	}

	protected void doAddByBarCode(String barCode) {
		if (adapter != null) {
			// Deactivates the current row first, so a failed lookup leaves no row highlighted.
			if (lastSelectedPosition != -1
					&& lastSelectedPosition < adapter
							.getCount()) {
				adapter
						.getItem(lastSelectedPosition).setActivated(false);
			}
			boolean hasFound = false;
			// Linear search for the first row whose sell number equals the trimmed barcode. For
			// example, " 1234 " matches a row with sell number "1234", which is then selected,
			// activated and scrolled into view.
			for (int i = 0; i < adapter.getCount(); i++) {
				Log.d(TAG, "i = " + i);
				Log.d(TAG, "adapter.getCount() = " + adapter.getCount());
				Log.d(TAG, "((QueryScanView)adapter.getItem(i)).getSellNo() = " +adapter.getItem(i).getSellNo());
				Log.d(TAG, "barCode = " + barCode);
				if (adapter.getItem(i).getSellNo().equals(
						barCode.trim())) {
					hasFound = true;
					lastSelectedPosition = i;
					adapter
							.getItem(lastSelectedPosition).setActivated(true);
					adapter.notifyDataSetChanged();
					lv.setSelection(lastSelectedPosition);
					break;
				}
			}
			if (!hasFound) {
				// the deactivated row is no longer the selection
				lastSelectedPosition = -1;
				adapter.notifyDataSetChanged();
				String msg = getResources().getString(R.string.ScanSell_DialogMessage1b);
				AlertDialog dialog = getAlertDialogForMessage(getResources()
						.getString(R.string.ScanSell_DialogMessage2), msg);
				dialog.show();
			}
		}

	}
}
