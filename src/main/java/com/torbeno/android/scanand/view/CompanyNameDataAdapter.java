/*
 * Lists the companies an account may use, one name per Spinner row. gatherData copies each
 * CompanyName found for the account into a CompanyNameView. getView shows only the name, while the
 * id and the date format travel with the item for the caller to read.
 */
package com.torbeno.android.scanand.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbeno.android.scanand.R;
import com.torbeno.android.scanand.ScanDBAdapter;
import com.torbeno.android.scanand.ScanMainMenuActivity;
import com.torbeno.android.scanand.om.CompanyName;

/**
 * 帳號可用的公司別 (Spinner)
 */
public class CompanyNameDataAdapter extends BaseDataAdapter<CompanyNameView> {

	public CompanyNameDataAdapter(ScanMainMenuActivity context, ScanDBAdapter DBAdapter) {
		super(context, DBAdapter);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Only a new view is inflated; a recycled one just gets the new name.
			view = context.getLayoutInflater().inflate(R.layout.login_company_name, null);
		}
		((TextView) view.findViewById(R.id.login_company_name_textView1)).setText(data.get(position).getCompanyNM());
		return view;
	}

	/** args[0] = account no */
	@Override
	public void gatherData(String... args) {
		data.clear();
		CompanyName omCN = new CompanyName();
		omCN.setAccountNo(args[0]);
		for (CompanyName om : omCN.queryByAccountNo(DBAdapter)) {
			CompanyNameView view = new CompanyNameView();
			view.setCompanyID(om.getCompanyID());
			view.setCompanyNM(om.getCompanyNM());
			view.setDateFormat(om.getDateFormat());
			data.add(view);
		}
	}
}
