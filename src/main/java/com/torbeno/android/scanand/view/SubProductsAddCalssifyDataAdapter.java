/*
 * Supplies the product classify choices as rows with one text column. gatherData first adds the
 * default classify strings from a string-array resource, in resource order. It then appends each
 * classify that Products.queryClassifyByCompanyID returns for the company in args[0]. No
 * de-duplication is done, so a stored classify equal to a default appears twice. getView shows the
 * classify text of the row at the given position.
 */
package com.torbeno.android.scanand.view;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbeno.android.scanand.R;
import com.torbeno.android.scanand.ScanDBAdapter;
import com.torbeno.android.scanand.ScanMainMenuActivity;
import com.torbeno.android.scanand.om.Products;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SubProductsAddCalssifyDataAdapter extends BaseDataAdapter<SubProductsAddCalssifyView>{
	private static final int COLUMN_SIZE = 1;
	protected static final String TAG = SubProductsAddCalssifyDataAdapter.class.getName();

	public SubProductsAddCalssifyDataAdapter(ScanMainMenuActivity context,
			ScanDBAdapter DBAdapter) {
		super(context, DBAdapter);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Only a fresh row is inflated and given a holder; a recycled row reuses its tag.
		if (view == null) {
			view = context.getLayoutInflater().inflate(R.layout.sub_productsadd_querykind, null);
			ViewHolder holder = new ViewHolder();
			holder.tv[0] = (TextView)view.findViewById(R.id.sub_productsadd_querykind_textView1);
			view.setTag(holder);
		}
		ViewHolder holder = (ViewHolder)view.getTag();
		holder.tv[0].setText(data.get(position).getClassify());
		return view;
	}

	@Override
	public void gatherData(String... args) {
		// Each call replaces the earlier list, so the choices are rebuilt from scratch.
		data = new ArrayList<SubProductsAddCalssifyView>();
		String [] dClassify = context.getResources().getStringArray(R.array.AddProducts_DefaultClassify);
		for (int i=0; i < dClassify.length; i++) {
			SubProductsAddCalssifyView omview = new SubProductsAddCalssifyView();
			omview.setClassify(dClassify[i]);
			data.add(omview);
		}
		Products omP = new Products();
		// args[0] must be a decimal integer, or parseInt throws NumberFormatException.
		omP.setCompanyID(Integer.parseInt(args[0]));
		List<String> ltP=omP.queryClassifyByCompanyID(DBAdapter);
		Log.d(TAG, "ltP size=" + ltP.size());
		Iterator<String> ir = ltP.iterator();
		while (ir.hasNext()) {
			String classify = ir.next();
			SubProductsAddCalssifyView omview = new SubProductsAddCalssifyView();
			omview.setClassify(classify);
			data.add(omview);
		}
	}
	
	private static class ViewHolder {
		public TextView[] tv = new TextView[COLUMN_SIZE];
	}
}
