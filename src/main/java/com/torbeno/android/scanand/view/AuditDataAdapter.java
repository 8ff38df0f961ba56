/*
 * Builds the audit rows by summing, per item id, the sold and the scanned quantities of one load
 * or of one sell no, then comparing them unit by unit. gatherData fills the inherited data list,
 * and getView hands each String[] row to BaseDataAdapter.getRowView, which places the six texts in
 * the user's kept column order and widths. gatherData must run, and the list be told of the
 * change, before new rows show.
 */
package com.torbeno.android.scanand.view;

import android.view.View;
import android.view.ViewGroup;

import com.torbeno.android.scanand.AuditFragment;
import com.torbeno.android.scanand.MainMenuFragment;
import com.torbeno.android.scanand.R;
import com.torbeno.android.scanand.ScanDBAdapter;
import com.torbeno.android.scanand.ScanMainMenuActivity;
import com.torbeno.android.scanand.om.Products;
import com.torbeno.android.scanand.om.ScanInput;
import com.torbeno.android.scanand.om.ScanSell;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 核對: 每個商品的出貨數量與已掃描數量; 每列 = 品號, 品名, 出貨數量, 掃描數量, 差異 (掃描 - 出貨), Y/N (相符)
 */
public class AuditDataAdapter extends BaseDataAdapter<String[]> {
	/**
	 * The six TextViews of audit_row; index i shows texts[i] and is also the column number kept in
	 * sequences and columns.
	 */
	private static final int[] ROW_IDS = { R.id.Audit_row_textView1, R.id.Audit_row_textView2,
			R.id.Audit_row_textView3, R.id.Audit_row_textView4, R.id.Audit_row_textView5, R.id.Audit_row_textView6 };
	private NumberFormat nf;

	public AuditDataAdapter(ScanMainMenuActivity context, ScanDBAdapter DBAdapter) {
		super(context, DBAdapter);
		init(ROW_IDS.length);
		// A MainMenuFragment must sit in main_frameLayout1 when this is built; its quantity format
		// is read once and used for every row.
		nf = ((MainMenuFragment) context.getFragmentManager().findFragmentById(R.id.main_frameLayout1)).getQtyFormat();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRowView(convertView, R.layout.audit_row, ROW_IDS, data.get(position));
	}

	/** The sums of one item: qty[0..2] sold, qty[3..5] scanned, per unit 1..3 */
	private static class Item {
		double[] qty = new double[6];
		String[] unit = new String[3];

		/**
		 * Fills qty[at..at+2], but takes only the units still null, so the units of the sold rows,
		 * added first, win over those of the scanned rows.
		 */
		void add(int at, double u1Qty, double u2Qty, double u3Qty, String unit1, String unit2, String unit3) {
			qty[at] = u1Qty;
			qty[at + 1] = u2Qty;
			qty[at + 2] = u3Qty;
			String[] units = { unit1, unit2, unit3 };
			for (int i = 0; i < 3; i++) {
				if (unit[i] == null) {
					unit[i] = units[i];
				}
			}
		}
	}

	/**
	 * args = company id, date (Constant.sdf), car no, echelon, display type ("1" all, "2" only the
	 * items whose sums differ), "v0" (the load) or "v1" (the load's sell no), sell no
	 */
	@Override
	public void gatherData(String... args) {
		data.clear();
		ScanSell omSS = new ScanSell();
		ScanInput omSI = new ScanInput();
		omSS.setCompanyID(Integer.parseInt(args[0]));
		omSI.setCompanyID(Integer.parseInt(args[0]));
		try {
			omSS.setScanDate(sdf.parse(args[1]));
			omSI.setScanDate(omSS.getScanDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		omSS.setCarNo(args[2]);
		omSI.setCarNo(args[2]);
		omSS.setScanEchelon(Integer.parseInt(args[3]));
		omSI.setScanEchelon(omSS.getScanEchelon());
		omSS.setSellNo(args[6]);
		omSI.setSellNo(args[6]);
		boolean isV1 = args[5].equals("v1");
		// Keyed by item id in a TreeMap, so the rows come out in ascending item id order.
		TreeMap<Integer, Item> items = new TreeMap<Integer, Item>();
		for (ScanSell om : isV1 ? omSS.getScanSellGroupByItemID1(DBAdapter) : omSS.getScanSellGroupByItemID(DBAdapter)) {
			items.put(om.getItemID(), new Item());
			items.get(om.getItemID()).add(0, om.getU1_Qty(), om.getU2_Qty(), om.getU3_Qty(), om.getU1_Unit(), om.getU2_Unit(), om.getU3_Unit());
		}
		for (ScanInput om : isV1 ? omSI.getScanInputGroupByItemID1(DBAdapter) : omSI.getScanInputGroupByItemID(DBAdapter)) {
			// An item that was only scanned still gets a row, with zero sold quantities, so it
			// shows as a difference.
			if (!items.containsKey(om.getItemID())) {
				items.put(om.getItemID(), new Item());
			}
			items.get(om.getItemID()).add(3, om.getU1_Qty(), om.getU2_Qty(), om.getU3_Qty(), om.getU1_Unit(), om.getU2_Unit(), om.getU3_Unit());
		}
		for (Map.Entry<Integer, Item> e : items.entrySet()) {
			double[] q = e.getValue().qty;
			String[] u = e.getValue().unit;
			// Compares within 1e-6 rather than with ==: sold 3 and scanned 2.9999999 count as
			// matched, while 3 and 2.99 do not.
			boolean isMatched = Math.abs(q[3] - q[0]) < 1e-6 && Math.abs(q[4] - q[1]) < 1e-6 && Math.abs(q[5] - q[2]) < 1e-6;
			// Matched items are skipped only in the differences view; every other display type
			// lists all items.
			if (isMatched && args[4].equals(AuditFragment.DISPLAY_TYPE_DIFF)) {
				continue;
			}
			Products omP = new Products();
			omP.setCompanyID(omSS.getCompanyID());
			omP.setItemID(e.getKey());
			omP.findByKey(DBAdapter);
			// The difference column reuses the first set of unit names; sold 5 and scanned 3 in
			// unit 1 gives -2 in that unit.
			data.add(new String[] { omP.getItemNO(), omP.getItemNM(),
					getQtyText(nf, q[0], u[0], q[1], u[1], q[2], u[2]),
					getQtyText(nf, q[3], u[0], q[4], u[1], q[5], u[2]),
					getQtyText(nf, q[3] - q[0], u[0], q[4] - q[1], u[1], q[5] - q[2], u[2]),
					isMatched ? "Y" : "N" });
		}
	}
}
