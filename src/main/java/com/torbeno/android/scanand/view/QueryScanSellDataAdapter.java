/*
 * Lists sales detail lines for one company, date, car, echelon and sell number in three cells:
 * product number, product name and a quantity string. The constructor reads the same decimal-digit
 * setting as the scan input list and fixes nf2 to that many fraction digits. gatherData queries
 * ScanSell by sell number using args[0] to args[4] and adds each product's number and name from
 * Products. getView reorders and resizes the cells from the inherited sequences and columns, then
 * fills them; unlike the other lists, it does not set any selection state.
 */
package com.torbeno.android.scanand.view;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbeno.android.scanand.MainMenuFragment;
import com.torbeno.android.scanand.R;
import com.torbeno.android.scanand.ScanDBAdapter;
import com.torbeno.android.scanand.ScanMainMenuActivity;
import com.torbeno.android.scanand.om.Products;
import com.torbeno.android.scanand.om.ScanSell;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 校售銷售細單列表Adapter
 */
public class QueryScanSellDataAdapter extends BaseDataAdapter<QueryScanSellView> {

	/**
	 * Cell count per row; it sizes the holder's array.
	 */
	private static final int COLUMN_SIZE = 3;
	/**
	 * Both its minimum and maximum fraction digits are set from the setting, so every quantity
	 * shows the same number of decimals.
	 */
	NumberFormat nf2 = NumberFormat.getInstance();

	public QueryScanSellDataAdapter(ScanMainMenuActivity context, ScanDBAdapter DBAdapter) {
		super(context, DBAdapter);

		init(COLUMN_SIZE);

		/** 取得設定的小數位數 **/
		MainMenuFragment fgMainFrag = (MainMenuFragment) context.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
		String sDigit = fgMainFrag.getKindMap(5).get("6");
		// Stays 0 when the setting is missing or not a number, so quantities print as whole
		// numbers.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = context.getLayoutInflater().inflate(R.layout.scansell_row, null);

			ViewHolder holder = new ViewHolder();
			holder.tv[0] = (TextView) view.findViewById(R.id.ScanSell_row_textView1);
			holder.tv[1] = (TextView) view.findViewById(R.id.ScanSell_row_textView2);
			holder.tv[2] = (TextView) view.findViewById(R.id.ScanSell_row_textView3);
			view.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		ViewGroup vg = (ViewGroup) holder.tv[0].getParent();
		// Cells are re-added in the order of sequences; an index missing from it leaves that cell
		// out, and an index above 2 throws.
		vg.removeAllViews();
		for (Iterator<Integer> ir = sequences.iterator(); ir.hasNext();) {
			int seq = ir.next();
			vg.addView(holder.tv[seq]);
		}

		for (Iterator<Integer> ir = columns.keySet().iterator(); ir.hasNext();) {
			int columnNO = ir.next();
			int width = columns.get(columnNO);

			// A width of 0 keeps the XML width; other values overwrite the LinearLayout params in
			// place.
			if (width != 0) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv[columnNO].getLayoutParams();
				params.width = width;
			}
		}	

		/** 設置欄位的Data **/
		holder.tv[0].setText(String.valueOf(data.get(position).getItemNO()));
		holder.tv[1].setText(data.get(position).getItemNM());

		StringBuffer sb = new StringBuffer();
		// With 2 digits this gives, for example, "1.50kg/3.00pc". A pair is added only when its
		// unit is non-null.
		sb.append(nf2.format(data.get(position).getU1_Qty())).append(data.get(position).getU1_Unit());
		if (data.get(position).getU2_Unit() != null) {
			sb.append("/").append(nf2.format(data.get(position).getU2_Qty())).append(data.get(position).getU2_Unit());
		}
		if (data.get(position).getU3_Unit() != null) {
			sb.append("/").append(nf2.format(data.get(position).getU3_Qty())).append(data.get(position).getU3_Unit());
		}
		holder.tv[2].setText(sb.toString());

		return view;
	}

	@Override
	public void gatherData(String... args) {
		// A fresh list replaces the previous results on each call.
		data = new ArrayList<QueryScanSellView>();

		/** 依條件由資料庫中取得資料 **/
		ScanSell omSS = new ScanSell();

		// 公司代碼
		omSS.setCompanyID(Integer.parseInt(args[0]));

		// 進貨日期
		try {
			// On a parse failure, the error is only printed and the query still runs with whatever
			// date the ScanSell object holds.
			omSS.setScanDate(sdf.parse(args[1]));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 車代號
		omSS.setCarNo(args[2]);
		// 校售梯次
		omSS.setScanEchelon(Integer.parseInt(args[3]));
		// 銷售編號
		omSS.setSellNo(args[4]);

		// args must hold at least five entries; args[0] and args[3] must be integers, or parseInt
		// throws before this query runs.
		List<ScanSell> ltSS = omSS.getScanSellBySellNo(DBAdapter);

		Log.d(TAG, "ltSS.size()=" + ltSS.size());

		for (ScanSell om : ltSS) {
			QueryScanSellView omQSV = new QueryScanSellView();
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
			// When the product is not found, number and name stay null, and the first cell then
			// shows "null" through String.valueOf.
			if (omP.getRid() >= 0) {
				omQSV.setItemNO(omP.getItemNO());
				omQSV.setItemNM(omP.getItemNM());
			}

			data.add(omQSV);
		}
	}

	/**
	 * QueryScanSell Adapter ViewHolder
	 */
	private static class ViewHolder {
		/**
		 * Holds the three cells looked up once per inflated row.
		 */
		public TextView[] tv = new TextView[COLUMN_SIZE]; 
	}
}
