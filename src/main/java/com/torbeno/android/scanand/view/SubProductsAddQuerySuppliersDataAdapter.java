/*
 * Lists supplier names for a chosen classify in one text column. gatherData takes the company ID
 * from args[0] and the classify from args[1], queries Suppliers.queryByCompanyIDClassify, and
 * keeps each supplier's number and name. getView shows only the name. When a classify is given, a
 * blank row comes first as the default choice.
 */
package com.torbeno.android.scanand.view;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbeno.android.scanand.R;
import com.torbeno.android.scanand.ScanDBAdapter;
import com.torbeno.android.scanand.ScanMainMenuActivity;
import com.torbeno.android.scanand.om.Suppliers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SubProductsAddQuerySuppliersDataAdapter extends BaseDataAdapter<SubProductsAddSuppliersView>{
	private static final int COLUMN_SIZE = 2;

	public SubProductsAddQuerySuppliersDataAdapter(ScanMainMenuActivity context,
			ScanDBAdapter DBAdapter) {
		super(context, DBAdapter);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = context.getLayoutInflater().inflate(R.layout.sub_productsadd_querysuppliers, null);
			ViewHolder holder = new ViewHolder();
			holder.tv[0] = (TextView)view.findViewById(R.id.sub_productsadd_querysuppliers_textView1);
			view.setTag(holder);
		}
		ViewHolder holder = (ViewHolder)view.getTag();
		holder.tv[0].setText(data.get(position).getSupplierNM());
		return view;
	}

	@Override
	public void gatherData(String... args) {
		data = new ArrayList<SubProductsAddSuppliersView>();
		SubProductsAddSuppliersView omview = new SubProductsAddSuppliersView();
		// The blank entry moves every supplier down one position. With a null classify there is no
		// blank row, and suppliers start at position 0.
		if (args[1] != null) {
			// 此為預設值
			omview.setSupplierNM(" ");
			data.add(omview);
		}
		Suppliers omS = new Suppliers();
		omS.setCompanyID(Integer.parseInt(args[0]));
		// The classify, which may be null, is passed unchanged to the query.
		omS.setClassify(args[1]);
		List<Suppliers> ltS = omS.queryByCompanyIDClassify(DBAdapter);
		Log.d(TAG, "ltS size=" + ltS.size());
		for (Iterator<Suppliers> ir=ltS.iterator(); ir.hasNext();) {
			Suppliers om = ir.next();
			SubProductsAddSuppliersView omview1 = new SubProductsAddSuppliersView();
			omview1.setSupplierNO(om.getSupplierNO());
			omview1.setSupplierNM(om.getSupplierNM());
			data.add(omview1);
		}
		
	}

	private static class ViewHolder {
		public TextView[] tv = new TextView[COLUMN_SIZE];
	}
}
