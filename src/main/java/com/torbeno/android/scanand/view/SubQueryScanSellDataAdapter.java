/*
 * Lists, for one item of a load or of one sell no, each sell row with its customer and quantity.
 * gatherData queries ScanSell by the item, looks each customer up under the logged-in account and
 * builds four texts per row. getView lays the texts out through BaseDataAdapter.getRowView, using
 * the kept column order and widths.
 */
package com.torbeno.android.scanand.view;

import android.view.View;
import android.view.ViewGroup;

import com.torbeno.android.scanand.MainMenuFragment;
import com.torbeno.android.scanand.R;
import com.torbeno.android.scanand.ScanDBAdapter;
import com.torbeno.android.scanand.ScanMainMenuActivity;
import com.torbeno.android.scanand.om.Customers;
import com.torbeno.android.scanand.om.ScanSell;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * 集貨: 選取商品的出貨明細; 每列 = 銷售編號, 客戶編號, 客戶簡稱, 數量
 */
public class SubQueryScanSellDataAdapter extends BaseDataAdapter<String[]> {
	private static final int[] ROW_IDS = { R.id.SubScanSell_row_textView1, R.id.SubScanSell_row_textView2,
			R.id.SubScanSell_row_textView3, R.id.SubScanSell_row_textView4 };
	private NumberFormat nf;

	public SubQueryScanSellDataAdapter(ScanMainMenuActivity context, ScanDBAdapter DBAdapter) {
		super(context, DBAdapter);
		init(ROW_IDS.length);
		nf = ((MainMenuFragment) context.getFragmentManager().findFragmentById(R.id.main_frameLayout1)).getQtyFormat();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRowView(convertView, R.layout.sub_scansell_row, ROW_IDS, data.get(position));
	}

	/**
	 * args = company id, date (Constant.sdf), car no, echelon, item id, "v0" (the load's rows of the
	 * item) or "v1" (of the item and the sell no), sell no
	 */
	@Override
	public void gatherData(String... args) {
		data.clear();
		ScanSell omSS = new ScanSell();
		omSS.setCompanyID(Integer.parseInt(args[0]));
		try {
			omSS.setScanDate(sdf.parse(args[1]));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		omSS.setCarNo(args[2]);
		omSS.setScanEchelon(Integer.parseInt(args[3]));
		omSS.setItemID(Integer.parseInt(args[4]));
		omSS.setSellNo(args[6]);
		// Any value other than "v1" selects the by-item query for the whole load.
		for (ScanSell om : args[5].equals("v1") ? omSS.getScanSellByItemID1(DBAdapter) : omSS.getScanSellByItemID(DBAdapter)) {
			Customers omC = new Customers();
			omC.setCompanyID(om.getCompanyID());
			omC.setCustomerID(om.getCustomerID());
			// The current account's number is part of the customer lookup key.
			omC.setUserNO(context.omCurrentAccount.getAccountNo());
			omC.findByKey(DBAdapter);
			// A negative rid means no customer was found; the row is still kept, with empty
			// customer number and short name.
			boolean found = omC.getRid() >= 0;
			data.add(new String[] { om.getSellNo(), found ? omC.getCustomerNO() : "", found ? omC.getShortName() : "",
					getQtyText(nf, om.getU1_Qty(), om.getU1_Unit(), om.getU2_Qty(), om.getU2_Unit(), om.getU3_Qty(), om.getU3_Unit()) });
		}
	}
}
