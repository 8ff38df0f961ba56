/*
 * Lists the scan dates stored for a company in a Spinner. gatherData wraps each date from
 * Scan.queryScanDate in a QueryScanDateView, keeping the query's order. getView formats the date
 * with context.currentCompany's pattern at display time, so a change of company format shows on
 * the next redraw without gathering again.
 */
package com.torbeno.android.scanand.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbeno.Constant;
import com.torbeno.android.scanand.R;
import com.torbeno.android.scanand.ScanDBAdapter;
import com.torbeno.android.scanand.ScanMainMenuActivity;
import com.torbeno.android.scanand.om.Scan;

import java.util.Date;

/**
 * 公司別已下載的進貨日期 (Spinner), 以公司的日期格式顯示
 */
public class QueryScanDateDataAdapter extends BaseDataAdapter<QueryScanDateView> {

	public QueryScanDateDataAdapter(ScanMainMenuActivity context, ScanDBAdapter DBAdapter) {
		super(context, DBAdapter);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = context.getLayoutInflater().inflate(R.layout.scan_scandate, null);
		}
		((TextView) view.findViewById(R.id.Scan_scandate_textView1)).setText(Constant.getDateFormat(
				data.get(position).getScanDate(), context.currentCompany.getDateFormat()));
		return view;
	}

	/** args[0] = company id */
	@Override
	public void gatherData(String... args) {
		// Each call replaces the whole list; an empty result leaves the Spinner empty.
		data.clear();
		Scan omS = new Scan();
		omS.setCompanyID(Integer.parseInt(args[0]));
		for (Date date : omS.queryScanDate(DBAdapter)) {
			QueryScanDateView view = new QueryScanDateView();
			view.setScanDate(date);
			data.add(view);
		}
	}
}
