/*
 * Lists the sell numbers for one scan run as rows with a single text column. gatherData builds a
 * ScanSell filter from positional string arguments, runs one of two queries through the inherited
 * database adapter, and wraps each returned string in a QueryScanSellNoView. getView then reads
 * that list by position, so gatherData must run before the list is shown.
 */
package com.torbeno.android.scanand.view;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbeno.android.scanand.R;
import com.torbeno.android.scanand.ScanDBAdapter;
import com.torbeno.android.scanand.ScanMainMenuActivity;
import com.torbeno.android.scanand.om.ScanSell;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class QueryScanSellNoDataAdapter extends BaseDataAdapter<QueryScanSellNoView>{
	private static final int COLUMN_SIZE = 1;
	public QueryScanSellNoDataAdapter(ScanMainMenuActivity context, 
			ScanDBAdapter DBAdapter) {
		super(context, DBAdapter);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Only a new row is inflated and given a holder; a recycled row keeps the holder in its
		// tag.
		if (view == null) {
			view = context.getLayoutInflater().inflate(R.layout.scansell_sellno, null);
			ViewHolder holder = new ViewHolder();
			holder.tv[0] = (TextView)view.findViewById(R.id.Scan_scandate_textView1);
			view.setTag(holder);
		}
		ViewHolder holder = (ViewHolder)view.getTag();
		holder.tv[0].setText(data.get(position).getSellNo());
		return view;
	}

	@Override
	public void gatherData(String... args) {
		data = new ArrayList<QueryScanSellNoView>();
		ScanSell omSS = new ScanSell();
		// Arguments are positional: company ID, scan date text, car number, echelon, mode, and in
		// mode "v1" a sell number. A non-numeric ID or echelon throws NumberFormatException.
		omSS.setCompanyID(Integer.parseInt(args[0]));
		try {
			omSS.setScanDate(sdf.parse(args[1]));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		omSS.setCarNo(args[2]);
		omSS.setScanEchelon(Integer.parseInt(args[3]));
		List<String> lt = new ArrayList<String>();
		// Mode "v1" adds args[5] as a sell-number filter. Any other mode value uses the query
		// without that filter.
		if (args[4].equals("v1")) {
			omSS.setSellNo(args[5]);
			lt = omSS.queryScanSellNo1(DBAdapter);
		} else {
			lt = omSS.queryScanSellNo(DBAdapter);
		}
		Log.d(TAG, "lt.size()=" + lt.size());
		for (String s: lt) {
			QueryScanSellNoView omQSSN = new QueryScanSellNoView();
			omQSSN.setSellNo(s);
			data.add(omQSSN);
		}
	}
	
	private static class ViewHolder {
		public TextView[] tv = new TextView[COLUMN_SIZE];
	}
}
