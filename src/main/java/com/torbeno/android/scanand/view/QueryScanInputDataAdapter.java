/*
 * Lists scan input detail lines for one company, date, car and echelon, optionally narrowed to one
 * sell number. The constructor reads a decimal-digit setting from the main menu fragment's kind
 * map and sets nf2 to show exactly that many fraction digits. gatherData runs one of two ScanInput
 * queries chosen by args[4] and adds each product's number and name from Products. getView renders
 * up to three quantity/unit pairs and, on every bind, looks up a suggested price from the
 * database. getData returns the list that the rows are drawn from.
 */
package com.torbeno.android.scanand.view;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbeno.android.scanand.MainMenuFragment;
import com.torbeno.android.scanand.R;
import com.torbeno.android.scanand.ScanDBAdapter;
import com.torbeno.android.scanand.ScanMainMenuActivity;
import com.torbeno.android.scanand.om.Products;
import com.torbeno.android.scanand.om.ScanInput;
import com.torbeno.android.scanand.om.SuggestPrice;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 校售進貨細單列表Adapter
 */
public class QueryScanInputDataAdapter extends BaseDataAdapter<QueryScanInputView> {
	
	private static final int COLUMN_SIZE =  4;
	/**
	 * Shared by all rows; its minimum and maximum fraction digits are both set in the constructor,
	 * so the digit count is fixed.
	 */
	NumberFormat nf2 = NumberFormat.getInstance();
	
	public QueryScanInputDataAdapter(ScanMainMenuActivity context, ScanDBAdapter DBAdapter) {
		super(context, DBAdapter);
		
		init(COLUMN_SIZE);
		
		/** 取得設定的小數位數 **/
		MainMenuFragment fgMainFrag = (MainMenuFragment) context.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
		String sDigit = fgMainFrag.getKindMap(5).get("6");
		// Defaults to 0 when the setting is absent or not a number. For example, "2" makes 3 print
		// as "3.00", and 0 makes 2.4 print as "2".
		int inputAllowDigit = 0;
		if (sDigit != null) {
			try {
				inputAllowDigit = Integer.parseInt(sDigit);
			} catch (NumberFormatException e) {
				;
			}
		}
		nf2.setMaximumFractionDigits(inputAllowDigit);
		nf2.setMinimumFractionDigits(inputAllowDigit);
	}
	
	/**
	 * Returns the adapter's own list rather than a copy, so changes a caller makes alter the rows
	 * shown.
	 */
	public List<QueryScanInputView> getData() {
		return data;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if (view == null) {
			LayoutInflater inflator = context.getLayoutInflater();
			view = inflator.inflate(R.layout.sub_scaninput_row, null);
			
			ViewHolder holder = new ViewHolder();
			holder.tv[0] = (TextView) view.findViewById(R.id.ScanInput_row_textView1);
			holder.tv[1] = (TextView) view.findViewById(R.id.ScanInput_row_textView2);
			holder.tv[2] = (TextView) view.findViewById(R.id.ScanInput_row_textView3);
			holder.tv[3] = (TextView) view.findViewById(R.id.ScanInput_row_textView4);
			
			view.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) view.getTag();
		ViewGroup vg = (ViewGroup) holder.tv[0].getParent();
		vg.removeAllViews();
		for (Iterator<Integer> ir = sequences.iterator(); ir.hasNext();) {
			int seq = ir.next();
			vg.addView(holder.tv[seq]);
		}
		
		for (Iterator<Integer> ir = columns.keySet().iterator(); ir.hasNext();) {
			int columnNO = ir.next();
			int width = columns.get(columnNO);
			
			if (width != 0) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv[columnNO].getLayoutParams();
				params.width = width;
			}
		}	
		
		/** 設置欄位的Data **/
		holder.tv[0].setText(String.valueOf(data.get(position).getItemNO()));
		holder.tv[1].setText(data.get(position).getItemNM());
		
		StringBuffer sb = new StringBuffer();
		// Builds a string such as "3box/12pc" with 0 digits. The second and third pairs are added
		// only when their unit is non-null.
		sb.append(nf2.format(data.get(position).getU1_Qty())).append(data.get(position).getU1_Unit());
		if (data.get(position).getU2_Unit() != null) {
			sb.append("/").append(nf2.format(data.get(position).getU2_Qty())).append(data.get(position).getU2_Unit());
		}
		if (data.get(position).getU3_Unit() != null) {
			sb.append("/").append(nf2.format(data.get(position).getU3_Qty())).append(data.get(position).getU3_Unit());
		}
		holder.tv[2].setText(sb.toString());
		
		// 建議售價
		SuggestPrice omSP = new SuggestPrice();
		omSP.setCompanyID(data.get(position).getCompanyID());
		omSP.setScanDate(data.get(position).getScanDate());
		omSP.setCarNo(data.get(position).getCarNo());
		omSP.setScanEchelon(data.get(position).getScanEchelon());
		omSP.setItemID(data.get(position).getItemID());
		omSP.findByKey(DBAdapter);
		// A missing row or a price of 0 leaves the cell blank. The int cast truncates, so 19.9
		// shows as "19".
		if (omSP.getRid() >= 0 && omSP.getSuggestPrice() != 0) {
			holder.tv[3].setText(String.valueOf((int) omSP.getSuggestPrice()));// 整數
		} else {
			holder.tv[3].setText("");
		}
		
		// set selected
		if (data.get(position).isActivated()) {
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
		data = new ArrayList<QueryScanInputView>();
		
		/** 依條件由資料庫中取得資料 **/
		ScanInput omSI = new ScanInput();
		
		// 公司代碼
		omSI.setCompanyID(Integer.parseInt(args[0]));
		
		// 進貨日期
		try {
			// On a parse failure, the error is only printed and the query still runs.
			omSI.setScanDate(sdf.parse(args[1]));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// 車代號、校售梯次
		omSI.setCarNo(args[2]);
		// A non-numeric echelon throws NumberFormatException and stops gathering.
		omSI.setScanEchelon(Integer.parseInt(args[3]));
		
		List<ScanInput> ltSI = new ArrayList<ScanInput>();
		// args[4] equal to "v1" selects the sell-number query using args[5]; any other value uses
		// the scan-key query and args[5] is not read. A null args[4] throws NullPointerException.
		if (args[4].equals("v1")) {
			// 銷售編號
			omSI.setSellNo(args[5]);
			
			ltSI = omSI.getScanSellBySellNo(DBAdapter);
		} else {
			
			ltSI = omSI.getScanInputByScanKey(DBAdapter);
		}
		
		Log.d(TAG, "ltSI.size()=" + ltSI.size());
		
		for (ScanInput om : ltSI) {
			QueryScanInputView omQSV = new QueryScanInputView();
			omQSV.setSerialID(om.getSerialID());
			omQSV.setCompanyID(om.getCompanyID());
			omQSV.setScanDate(om.getScanDate());
			omQSV.setCarNo(om.getCarNo());
			omQSV.setScanEchelon(om.getScanEchelon());
			omQSV.setSellNo(om.getSellNo());
			omQSV.setCustomerID(om.getCustomerID());
			omQSV.setItemID(om.getItemID());
			omQSV.setQty(om.getQty());
			omQSV.setQty_Unit(om.getQty_Unit());
			omQSV.setU1_Qty(om.getU1_Qty());
			omQSV.setU1_Unit(om.getU1_Unit());
			omQSV.setU2_Qty(om.getU2_Qty());
			omQSV.setU2_Unit(om.getU2_Unit());
			omQSV.setU3_Qty(om.getU3_Qty());
			omQSV.setU3_Unit(om.getU3_Unit());
			
			// 品號品名
			Products omP = new Products();
			omP.setCompanyID(om.getCompanyID());
			omP.setItemID(om.getItemID());
			omP.findByKey(DBAdapter);
			// When no product row is found, itemNO and itemNM stay null, and getView then shows
			// "null" in the first cell through String.valueOf.
			if (omP.getRid() >= 0) {
				omQSV.setItemNO(omP.getItemNO());
				omQSV.setItemNM(omP.getItemNM());
			}

			data.add(omQSV);
		}
		
	}
	
	/**
	 * QueryScanInput Adapter ViewHolder
	 */
	private static class ViewHolder {
		/**
		 * Holds the four cells looked up once per inflated row.
		 */
		public TextView[] tv = new TextView[COLUMN_SIZE];
	}
}
