/*
 * Lists scan records for one company and date as table rows and lets the user switch each record's
 * finished flag. gatherData fills the inherited data list from Scan.getScanByDate, using args[0]
 * as the company ID and args[1] as a date string parsed with the inherited sdf. getView binds a
 * row: it reorders and resizes its cells from the inherited sequences and columns, and hides one
 * pair of columns chosen by the activity's isXIJ and isCHG flags. Tapping the last cell opens a
 * Yes/No dialog from getAlertDialogForInput, which writes the choice to the list item and to the
 * database and then refreshes the list. gatherData must run before the list asks for views,
 * because getView reads data by position.
 */
package com.torbeno.android.scanand.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbeno.android.scanand.R;
import com.torbeno.android.scanand.ScanDBAdapter;
import com.torbeno.android.scanand.ScanMainMenuActivity;
import com.torbeno.android.scanand.om.Scan;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 補貨單列表Adapter
 */
public class QueryScanDataAdapter extends BaseDataAdapter<QueryScanView> {
	
	/**
	 * Cell count per row; it sizes the holder's array and bounds the activation loops.
	 */
	private static final int COLUMN_SIZE =  6;
	/**
	 * Copied from the activity once, in the constructor, so later changes to the activity's flags
	 * do not reach this adapter.
	 */
	private boolean isXIJ = false;
	private boolean isCHG = false;
	
	public QueryScanDataAdapter(ScanMainMenuActivity context, ScanDBAdapter DBAdapter) {
		super(context, DBAdapter);
		
		init(COLUMN_SIZE);
		
		isXIJ = context.isXIJ;
		isCHG = context.isCHG;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		// Inflate and look up cells only when no recycled view is given; the holder kept as the
		// tag lets recycled rows skip findViewById.
		if (view == null) {
			view = context.getLayoutInflater().inflate(R.layout.scan_row, null);
			
			ViewHolder holder = new ViewHolder();
			holder.tv[0] = (TextView) view.findViewById(R.id.Scan_row_textView1);
			holder.tv[1] = (TextView) view.findViewById(R.id.Scan_row_textView2);
			holder.tv[2] = (TextView) view.findViewById(R.id.Scan_row_textView2a);
			holder.tv[3] = (TextView) view.findViewById(R.id.Scan_row_textView2b);
			holder.tv[4] = (TextView) view.findViewById(R.id.Scan_row_textView3);
			holder.tv[5] = (TextView) view.findViewById(R.id.Scan_row_textView4);
			view.setTag(holder);
		}
		
		final ViewHolder holder = (ViewHolder) view.getTag();
		ViewGroup vg = (ViewGroup) holder.tv[0].getParent();
		// The cells are removed and re-added in the order of sequences, so a column index missing
		// from sequences leaves that cell out of the row. An index of 6 or more throws
		// ArrayIndexOutOfBoundsException.
		vg.removeAllViews();
		for (Iterator<Integer> ir = sequences.iterator(); ir.hasNext();) {
			int seq = ir.next();
			vg.addView(holder.tv[seq]);
		}
		
		for (Iterator<Integer> ir = columns.keySet().iterator(); ir.hasNext();) {
			int columnNO = ir.next();
			int width = columns.get(columnNO);
			
			// A width of 0 keeps the width from the layout XML. The cast assumes the cells sit in
			// a LinearLayout, and the params object is changed in place.
			if (width != 0) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv[columnNO].getLayoutParams();
				params.width = width;
			}
		}
		
		/** 設置欄位的Data **/
		holder.tv[0].setText(String.valueOf(data.get(position).getScanEchelon()));
		// Car number and name joined by a hyphen, e.g. carNo "12" and carName "East" give
		// "12-East".
		holder.tv[1].setText(data.get(position).getCarNo() + "-" + data.get(position).getCarName());
		holder.tv[2].setText(data.get(position).getSellNo());
		holder.tv[3].setText(data.get(position).getShortName());
		holder.tv[4].setText(String.valueOf(data.get(position).getSellCount()));
		holder.tv[5].setText(data.get(position).isFinish() ? "Y" : "N");
		
		// The listener is set again on every bind. It reads holder.position when clicked rather
		// than the bind-time position, so a recycled row opens the dialog for the item it
		// currently shows.
		holder.tv[5].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "item is clicked! " + ((TextView) v).getText());
				String title = context.getResources().getString(R.string.Scan_headerTextView4);
				String msg = context.getResources().getString(R.string.Scan_DialogMessage);
				AlertDialog dialog = getAlertDialogForInput(title, msg, v, holder.position);
				dialog.show();
			}
		});
		
		// XIJ,CHG: 隱藏梯次與車號欄位
		if (isXIJ || isCHG) {
			// The flags are fixed for the adapter's life, so every row hides the same pair of
			// cells.
			holder.tv[0].setVisibility(View.GONE);
			holder.tv[1].setVisibility(View.GONE);
		} else {// 隱藏銷售編號與簡稱欄位
			holder.tv[2].setVisibility(View.GONE);
			holder.tv[3].setVisibility(View.GONE);
		}
		
		// Read by the click listener above; it is set after the listener is attached, but it is
		// only read at click time.
		holder.position = position;
		
		// set selected
		if (data.get(position).isActivated()) {
			// Every cell gets the activated state, so the selection highlight covers the whole
			// row.
			for (int i = 0; i < COLUMN_SIZE; i++) {
				holder.tv[i].setActivated(true);
			}
		} else {
			for (int i = 0; i < COLUMN_SIZE; i++) {
				holder.tv[i].setActivated(false);
			}
		}
		
		return view;
	}
	
	@Override
	public void gatherData(String... args) {
		// A fresh list replaces the previous results on each call.
		data = new ArrayList<QueryScanView>();
		
		/** 依條件由資料庫中取得資料 **/
		Scan omS = new Scan();
		
		// 公司代碼
		omS.setCompanyID(Integer.parseInt(args[0]));
		
		// 進貨日期
		try {
			// If parsing fails, the error is only printed, the scan date is left as the Scan
			// object holds it, and the query still runs.
			omS.setScanDate(sdf.parse(args[1]));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		List<Scan> ltS = omS.getScanByDate(DBAdapter);
		
		Log.d(TAG, "ltS.size()=" + ltS.size());
		
		for (Scan om : ltS) {
			QueryScanView omQSV = new QueryScanView();
			omQSV.setSerialID(om.getSerialID());
			omQSV.setCompanyID(om.getCompanyID());
			omQSV.setScanDate(om.getScanDate());
			omQSV.setCarNo(om.getCarNo());
			omQSV.setCarName(om.getCarName());
			omQSV.setScanEchelon(om.getScanEchelon());
			omQSV.setSellCount(om.getSellCount());
			omQSV.setSellNo(om.getSellNo());
			omQSV.setShortName(om.getShortName());
			omQSV.setFinish(om.isFinish());
			
			data.add(omQSV);
		}
	}
	
	/**
	 * QueryScan Adapter ViewHolder
	 */
	private static class ViewHolder {
		/**
		 * Adapter position of the item this row is currently bound to.
		 */
		public int position;
		public TextView[] tv = new TextView[COLUMN_SIZE];
	}
	
	/**
	 * 取得 AlertDialog
	 */
	private AlertDialog getAlertDialogForInput(String title, String message, final View v, final int position) {
		// Both buttons follow the same steps with opposite values: set the cell text, update the
		// list item, reload the record by serial ID, set finish, save, and refresh on success.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		
		final String msgY = context.getResources().getString(R.string.Scan_ChoiceY);
		builder.setPositiveButton(msgY, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The cell text changes before the database update, so it shows the choice even if
				// the save does not succeed.
				TextView tv = (TextView) v;
				tv.setText(msgY);
				
				// update the status
				data.get(position).setFinish(true);
				
				// update the DB
				Scan om = new Scan();
				om.setSerialID(data.get(position).getSerialID());
				om.queryBySerialID(DBAdapter);
				
				om.setFinish(true);
				om.doUpdate(DBAdapter);
				
				// The list is refreshed only when the saved record's rid is 0 or more; the rebind
				// then draws the cell as "Y" or "N" from isFinish.
				if (om.getRid() >= 0) {
					Log.d(TAG, "update Scan success!, serialID=" + om.getSerialID());
					notifyDataSetChanged();
				}
			}
			
		});
		
		final String msgN = context.getResources().getString(R.string.Scan_ChoiceN);
		builder.setNegativeButton(msgN, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TextView tv = (TextView) v;
				tv.setText(msgN);
				
				// update the status
				data.get(position).setFinish(false);
				
				// update the DB
				Scan om = new Scan();
				om.setSerialID(data.get(position).getSerialID());
				om.queryBySerialID(DBAdapter);
				
				om.setFinish(false);
				om.doUpdate(DBAdapter);
				
				if (om.getRid() >= 0) {
					Log.d(TAG, "update Scan success!, serialID=" + om.getSerialID());
					notifyDataSetChanged();
				}
			}
			
		});
		
		return builder.create();
	}
	
}
