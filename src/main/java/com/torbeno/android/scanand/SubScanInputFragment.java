/*
 * Lists the scan-input rows of the load that the hosting CollectFragment holds in omQSV. A tapped
 * row is passed back to that fragment, which shows it in its top panel and quantity fields. The
 * screen only works inside a CollectFragment in main_frameLayout1; otherwise it replaces that
 * frame with QueryScanFragment. The header columns are ordered and sized from the adapter's stored
 * sequence and widths. Tapping a header widens it, and long-pressing one starts a drag. The
 * selected row index is saved to preferences in onStop and read back on creation. Long-pressing a
 * row selects it and asks whether to delete it; after a delete the list is loaded again.
 */
package com.torbeno.android.scanand;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.torbeno.Constant;
import com.torbeno.android.scanand.om.Products;
import com.torbeno.android.scanand.om.ScanInput;
import com.torbeno.android.scanand.view.QueryScanInputDataAdapter;
import com.torbeno.android.scanand.view.QueryScanInputView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

/**
 * 蒐集作業-->查詢上架-->指定上架
 */
public class SubScanInputFragment extends MainMenuFragment implements View.OnLongClickListener, View.OnClickListener {
	private static final String TAG = SubScanInputFragment.class.getName();
	ListView lv;
	QueryScanInputDataAdapter adapter;
	CollectFragment CF;
	/**
	 * A value of -1 means no row is selected. Any other value is an adapter index that can point
	 * past the end after the list is reloaded, which is why every use checks it against
	 * getCount().
	 */
	protected int lastSelectedLVposition = -1;
	/**
	 * SharedPreferences key for last selected lv's position
	 */
	public static final String LAST_SELECTED_LVPOSITION_KEY = "SubScanInputFragment.LastSelectedLVPositionKey";

	/**
	 * 蒐集作業-->查詢上架-->指定上架
	 */
	public static MainMenuFragment newInstance(int index) {
		Log.v(TAG, "in SubScanInputFragment newInstance(" + index + ")");
		SubScanInputFragment mf = new SubScanInputFragment();
		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("index", index);
		mf.setArguments(args);

		return mf;
	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop start!");
		super.onStop();
		// Preferences from getPreferences are private to the activity, so the saved index is
		// shared by every instance of this fragment in that activity.
		final SharedPreferences settings = this.myActivity.getPreferences(Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putInt(LAST_SELECTED_LVPOSITION_KEY, this.lastSelectedLVposition);
		editor.commit();
		// The row's activated flag is cleared so the highlight does not carry over to the next
		// time the list is shown; -1 and out-of-range indexes are skipped.
		if (this.adapter != null && this.lastSelectedLVposition != -1 && this.lastSelectedLVposition < this.adapter.getCount()) {
			this.adapter.getItem(this.lastSelectedLVposition).setActivated(false);
		}
	}

	/**
	 * 蒐集作業-->查詢上架-->指定上架
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return queryScanInput(inflater, container, savedInstanceState);
	}

	/**
	 * 蒐集作業-->查詢上架-->指定上架
	 */
	private View queryScanInput(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sub_scaninput, container, false);

		// The host must already be showing a CollectFragment, because omQSV, viewQSIV and the edit
		// fields used below all belong to it.
		Fragment mmf = getFragmentManager().findFragmentById(R.id.main_frameLayout1);
		if (mmf instanceof CollectFragment) {
			this.CF = (CollectFragment) mmf;
			this.CF.resetToScanMode();
			final SharedPreferences settings = this.myActivity.getPreferences(Context.MODE_PRIVATE);
			// The restored index does not highlight any row. It only lets the next tap clear the
			// old row's activated flag.
			this.lastSelectedLVposition = settings.getInt(LAST_SELECTED_LVPOSITION_KEY, -1);

			this.adapter = new QueryScanInputDataAdapter(this.myActivity, this.DBAdapter);

			TextView qTV1 = (TextView) view.findViewById(R.id.ScanInput_header_textView1);
			qTV1.setOnLongClickListener(this);
			qTV1.setOnClickListener(this);
			TextView qTV2 = (TextView) view.findViewById(R.id.ScanInput_header_textView2);
			qTV2.setOnLongClickListener(this);
			qTV2.setOnClickListener(this);
			TextView qTV3 = (TextView) view.findViewById(R.id.ScanInput_header_textView3);
			qTV3.setOnLongClickListener(this);
			qTV3.setOnClickListener(this);
			TextView qTV4 = (TextView) view.findViewById(R.id.ScanInput_header_textView4);
			qTV4.setOnLongClickListener(this);
			qTV4.setOnClickListener(this);

			// All four headers share one parent. They are removed and added back in the adapter's
			// sequence order, so a column missing from the sequence is not shown and any value
			// other than 0 to 3 is ignored.
			ViewGroup vg = (ViewGroup) qTV1.getParent();

			vg.removeAllViews();

			final LinkedList<Integer> sequences = this.adapter.getSequences();
			Iterator<Integer> ir = sequences.iterator();
			while (ir.hasNext()) {
				switch (ir.next()) {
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
				}
			}

			// A stored width of 0 keeps the width set in the layout; any other value replaces that
			// header's width in pixels.
			final TreeMap<Integer, Integer> columns = this.adapter.getColumns();

			ir = columns.keySet().iterator();
			while (ir.hasNext()) {
				final int columnNO = ir.next();
				final int width = columns.get(columnNO);
				if (width != 0) {
					switch (columnNO) {
					case 0: {
						final LinearLayout.LayoutParams params0 = (LinearLayout.LayoutParams) qTV1.getLayoutParams();
						params0.width = width;
						break;
					}
					case 1: {
						final LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) qTV2.getLayoutParams();
						params1.width = width;
						break;
					}
					case 2: {
						final LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) qTV3.getLayoutParams();
						params2.width = width;
						break;
					}
					case 3: {
						final LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) qTV4.getLayoutParams();
						params3.width = width;
						break;
					}
					}
				}
			}

			this.lv = (ListView) view.findViewById(R.id.ScanInput_listView1);

			// For XIJ and CHG only the load's rows of its sell number are listed ("v1"); otherwise
			// all the load's rows ("v0"). The delete handler repeats this choice and must stay in step with it.
			if(!this.myActivity.isXIJ && !this.myActivity.isCHG)
			{
				adapter.gatherData(String.valueOf(this.myActivity.currentCompany.getCompanyID()) 
									,Constant.sdf.format(CF.omQSV.getScanDate()) 
									,CF.omQSV.getCarNo() 
									,String.valueOf(CF.omQSV.getScanEchelon()), "v0", CF.omQSV.getSellNo()
									);		//取得所有品項
			}
			else
			{
				this.adapter.gatherData(String.valueOf(this.myActivity.currentCompany.getCompanyID()) 
									,Constant.sdf.format(CF.omQSV.getScanDate()) 
									,CF.omQSV.getCarNo() 
									,String.valueOf(CF.omQSV.getScanEchelon()), "v1", CF.omQSV.getSellNo());		//取得未點驗完品項	
			}

			this.lv.setAdapter(adapter);
			this.CF.clearTopProductsInfo();
			// The top panel is cleared and scan mode is reset again after the list is bound, so no
			// product from an earlier selection stays on screen.
			this.CF.resetToScanMode();

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
					Log.d("LikSys", "onItemClick index=" + position);
					// Only the previously selected row is deactivated, and only while its index is
					// still within the list.
					if (SubScanInputFragment.this.lastSelectedLVposition != -1 && SubScanInputFragment.this.lastSelectedLVposition < SubScanInputFragment.this.adapter.getCount()) {
						SubScanInputFragment.this.adapter.getItem(SubScanInputFragment.this.lastSelectedLVposition).setActivated(false);
					}
					SubScanInputFragment.this.lastSelectedLVposition = position;
					// viewQSIV must be set before setTopProductInfo, which reads it.
					SubScanInputFragment.this.CF.viewQSIV = SubScanInputFragment.this.adapter.getItem(position);
					SubScanInputFragment.this.CF.viewQSIV.setActivated(true);
					SubScanInputFragment.this.CF.SelectedItemID = SubScanInputFragment.this.CF.viewQSIV.getItemID();
					// Redrawing the list makes the changed activated flags visible at once.
					SubScanInputFragment.this.adapter.notifyDataSetChanged();
					setTopProductInfo();
				}
			});

			lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				// The click listener is called directly, so a long press first selects the row and
				// fills the top panel, exactly as a tap would, before the delete dialog opens. The
				// null parent is passed because that listener does not read it.
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					Log.d("LikSys", "onItemLongClick index=" + position);
					final ViewGroup group;
					if (view instanceof ViewGroup) {
						group = (ViewGroup) view;
					} else {
						group = (ViewGroup) view.getParent();
					}
					if (group != null) {
						SubScanInputFragment.this.lv.getOnItemClickListener().onItemClick(null, group, position, SubScanInputFragment.this.adapter.getItemId(position));
					}
					final AlertDialog dialog = getAlertDialogForDeleteMove(getResources().getString(R.string.ScanInput_DialogMessage3), getResources().getString(R.string.ScanInput_DialogMessage4), position);
					dialog.show();
					return true;
				}
			});

		} else {
			mmf = QueryScanFragment.newInstance(R.id.mainmenu_item32);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.replace(R.id.main_frameLayout1, mmf);
			ft.commit();
		}

		return view;
	}

	/**
	 * The row object is captured when the dialog is built, so confirming deletes the row that was
	 * long-pressed even if another row is tapped while the dialog is open.
	 */
	private AlertDialog getAlertDialogForDeleteMove(final String title, final String message, final int position) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.myActivity);
		builder.setTitle(title);
		final QueryScanInputView viewQSIV = SubScanInputFragment.this.adapter.getItem(position);
		builder.setMessage(message + viewQSIV.getItemNM());
		String msg = getResources().getString(R.string.Button1);
		builder.setPositiveButton(msg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int which) {
				// 執行刪除作業
				final ScanInput omSI = new ScanInput();
				omSI.setSerialID(viewQSIV.getSerialID());
				// The record is read again by serial ID. The delete runs only if getRid() is
				// non-negative after that lookup, and the toast, list reload and panel reset
				// happen only if it is still non-negative after doDelete.
				omSI.queryBySerialID(SubScanInputFragment.this.DBAdapter);
				if (omSI.getRid() >= 0) {
					omSI.doDelete(SubScanInputFragment.this.DBAdapter);
					if (omSI.getRid() >= 0) {
						Log.i(TAG, "ScanInput deleted successfully!");
						Toast.makeText(SubScanInputFragment.this.myActivity, getResources().getString(R.string.ScanInput_DialogMessage1), Toast.LENGTH_LONG).show();
						if(!SubScanInputFragment.this.myActivity.isXIJ && !SubScanInputFragment.this.myActivity.isCHG)
						{
							adapter.gatherData(String.valueOf(SubScanInputFragment.this.myActivity.currentCompany.getCompanyID()) 
												,Constant.sdf.format(CF.omQSV.getScanDate()) 
												,CF.omQSV.getCarNo() 
												,String.valueOf(CF.omQSV.getScanEchelon()), "v0", CF.omQSV.getSellNo()
												);		//取得所有品項
						}
						else
						{
							SubScanInputFragment.this.adapter.gatherData(String.valueOf(SubScanInputFragment.this.myActivity.currentCompany.getCompanyID())
																	,Constant.sdf.format(SubScanInputFragment.this.CF.omQSV.getScanDate())
																	,SubScanInputFragment.this.CF.omQSV.getCarNo()
																	,String.valueOf(SubScanInputFragment.this.CF.omQSV.getScanEchelon()), "v1"
																	,SubScanInputFragment.this.CF.omQSV.getSellNo() 
																	);		//取得未點驗完品項
						}
						// The list is reloaded with the same company, date, car, echelon and sell
						// number it was first built from, then redrawn, and the top panel is
						// cleared.
						SubScanInputFragment.this.adapter.notifyDataSetChanged();
						SubScanInputFragment.this.CF.clearTopProductsInfo();
						SubScanInputFragment.this.CF.resetToScanMode();
					}
				}
			}
		});
		msg = getResources().getString(R.string.Button2);
		builder.setNegativeButton(msg, new DialogInterface.OnClickListener() {
			// Choosing the negative button closes the dialog and deletes nothing.
			public void onClick(DialogInterface dialog, final int which) {
				// 啥事都不做
			}
		});

		// Create the AlertDialog
		return builder.create();
	}

	/**
	 * Reads CF.viewQSIV, so it must run after a row has been selected. It loads the product by
	 * company and item ID to get the dimension and the unit ratios. For units box and pc with
	 * ratios 1.0 and 12.0, tv3 reads as the label, then "box:pc", then "=1:12".
	 */
	private void setTopProductInfo() {
		final Products omP = new Products();
		omP.setCompanyID(this.myActivity.currentCompany.getCompanyID());
		omP.setItemID(this.CF.viewQSIV.getItemID());
		Log.d(TAG, omP.getCompanyID() + ":" + omP.getItemID());
		omP.getProductsByKey(this.DBAdapter);

		this.CF.tv2.setText(this.CF.viewQSIV.getItemNM() + " " + (omP.getDimension() == null ? "" : omP.getDimension()));

		final StringBuffer sb3 = new StringBuffer();
		sb3.append(getResources().getText(R.string.Collect_textView3)).append(" ");
		final StringBuffer sb3b = new StringBuffer();

		if (this.CF.viewQSIV.getU1_Unit() != null) {
			sb3.append(this.CF.viewQSIV.getU1_Unit());
			// Ratios are cast to int, so a fractional ratio such as 12.7 is shown as 12.
			sb3b.append("=").append((int) omP.getRatio1());
			this.CF.et1.setEnabled(true);
			this.CF.et1.setHint(this.CF.viewQSIV.getU1_Unit());

			if (this.CF.viewQSIV.getU1_Qty() != 0) {
				// When inputAllowDigit is 0 only the integer part is shown (3.0 becomes "3");
				// otherwise the decimal form is kept. A zero quantity leaves the field empty so
				// that the unit hint shows.
				this.CF.et1.setText((this.CF.inputAllowDigit == 0) ? String.valueOf((int) this.CF.viewQSIV.getU1_Qty()) : String.valueOf(this.CF.viewQSIV.getU1_Qty()));
			} else {
				this.CF.et1.setText("");
			}
		} else {
			// A unit the row does not have leaves its field empty, without a hint, and disabled.
			this.CF.et1.setText("");
			this.CF.et1.setHint("");
			this.CF.et1.setEnabled(false);
		}
		// When U1 is missing, the ratio text starts with ":" instead of "=", because the "=" is
		// only added in the U1 branch.
		if (this.CF.viewQSIV.getU2_Unit() != null) {
			sb3.append(":").append(this.CF.viewQSIV.getU2_Unit());
			sb3b.append(":").append((int) omP.getRatio2());
			this.CF.et2.setEnabled(true);
			this.CF.et2.setHint(this.CF.viewQSIV.getU2_Unit());
			if (this.CF.viewQSIV.getU2_Qty() != 0) {
				this.CF.et2.setText((this.CF.inputAllowDigit == 0) ? String.valueOf((int) this.CF.viewQSIV.getU2_Qty()) : String.valueOf(this.CF.viewQSIV.getU2_Qty()));
			} else {
				this.CF.et2.setText("");
			}
		} else {
			this.CF.et2.setText("");
			this.CF.et2.setHint("");
			this.CF.et2.setEnabled(false);
		}
		if (this.CF.viewQSIV.getU3_Unit() != null) {
			sb3.append(":").append(this.CF.viewQSIV.getU3_Unit());
			sb3b.append(":").append((int) omP.getRatio3());
			this.CF.et3.setEnabled(true);
			this.CF.et3.setHint(this.CF.viewQSIV.getU3_Unit());
			if (this.CF.viewQSIV.getU3_Qty() != 0) {
				this.CF.et3.setText((this.CF.inputAllowDigit == 0) ? String.valueOf((int) this.CF.viewQSIV.getU3_Qty()) : String.valueOf(this.CF.viewQSIV.getU3_Qty()));
			} else {
				this.CF.et3.setText("");
			}
		} else {
			this.CF.et3.setText("");
			this.CF.et3.setHint("");
			this.CF.et3.setEnabled(false);
		}
		this.CF.tv3.setText(sb3.toString() + sb3b.toString());

	}

	/**
	 * Each header's content description must parse as its column number 0 to 3, or parseInt
	 * throws. Each tap adds 10 pixels, so 120 becomes 130. The adapter stores the new width, and
	 * the header gets fresh layout params with that width and its current height.
	 */
	public void onClick(View v) {
		final TextView tv = (TextView) v;
		Log.d("LikSys", "onClick index=" + tv.getText() + tv.getContentDescription() + ",width=" + tv.getWidth());
		final int newWidth = tv.getWidth() + 10;
		this.adapter.setColumnWidth(Integer.parseInt(tv.getContentDescription().toString()), newWidth);

		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth, tv.getHeight());
		tv.setLayoutParams(params);
	}

	public boolean onLongClick(View v) {
		final TextView tv = (TextView) v;
		Log.d("LikSys", "onLongClick index=" + tv.getText() + tv.getContentDescription() + ",width=" + tv.getWidth());
		// The header carries the adapter in its tag and is itself the drag's local state; the drag
		// is started with no clip data.
		tv.setTag(this.adapter);
		tv.startDrag(null, new View.DragShadowBuilder(v), v, 0);
		return true;
	}

}
