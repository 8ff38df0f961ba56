/*
 * Lists products to add as rows with two columns, item number and name. gatherData reads
 * positional arguments, runs one of two product queries on the inherited database adapter and
 * copies each Products result into a SubProductsAddView. The second constructor takes a ready list
 * instead, and setData can swap the list later. getView orders and sizes the two text views from
 * the inherited sequences and columns settings, which init(COLUMN_SIZE) prepares. It then marks a
 * row activated when its item is. savedData is only handed out through getSavedData.
 */
package com.torbeno.android.scanand.view;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbeno.android.scanand.R;
import com.torbeno.android.scanand.ScanDBAdapter;
import com.torbeno.android.scanand.ScanMainMenuActivity;
import com.torbeno.android.scanand.om.Products;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SubProductsAddDataAdapter extends BaseDataAdapter<SubProductsAddView>{
	private static final int COLUMN_SIZE = 2;
	protected static final String TAG = SubProductsAddDataAdapter.class.getName();
	/**
	 * Starts empty and is shared by reference with every caller of getSavedData.
	 */
	private List<SubProductsAddView> savedData = new ArrayList<SubProductsAddView>();
	public SubProductsAddDataAdapter(ScanMainMenuActivity context,
			ScanDBAdapter DBAdapter) {
		super(context, DBAdapter);
		init(COLUMN_SIZE);
	}
	
	public SubProductsAddDataAdapter(ScanMainMenuActivity context,
			List<SubProductsAddView> data) {
		super(context, data);
		init(COLUMN_SIZE);
	}
	
	/**
	 * Replaces the list reference; getView reads the new list on its next call.
	 */
	public void setData(List<SubProductsAddView> data) {
		this.data = data;
	}

	public List<SubProductsAddView> getSavedData() {
		return savedData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = context.getLayoutInflater().inflate(R.layout.sub_productsadd_row, null);
			ViewHolder holder = new ViewHolder();
			holder.tv[0] = (TextView)view.findViewById(R.id.sub_productsadd_row_textView1);
			holder.tv[1] = (TextView)view.findViewById(R.id.sub_productsadd_row_textView2);
			view.setTag(holder);
		}
		ViewHolder holder = (ViewHolder)view.getTag();
		// Both text views are detached from their shared parent and re-added in the order listed
		// in sequences, so a recycled row follows the current column order. A sequence value other
		// than 0 or 1 is skipped.
		ViewGroup vg = (ViewGroup)holder.tv[0].getParent();
		vg.removeAllViews();
		for (Iterator<Integer> ir=sequences.iterator(); ir.hasNext(); ) {
			int seq = ir.next();
			switch (seq) {
			case 0: vg.addView(holder.tv[seq]); break;
			case 1: vg.addView(holder.tv[seq]); break;
			}
		}
		for (Iterator<Integer> ir=columns.keySet().iterator(); ir.hasNext(); ) {
			int columnNO = ir.next();
			int width = columns.get(columnNO);
			// A width of 0 leaves that column's layout width unchanged. A nonzero width is written
			// directly into the existing LinearLayout params.
			if (width != 0) {
				switch (columnNO) {
				case 0: {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.tv[columnNO].getLayoutParams();
					params.width = width;
				}; break;
				case 1: {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.tv[columnNO].getLayoutParams();
					params.width = width;
				}; break;
				}
			}
		}
		holder.tv[0].setText(data.get(position).getItemNO());
		holder.tv[1].setText(data.get(position).getItemNM());
		// Both branches are needed because rows are recycled. Without the reset, a reused view
		// would stay highlighted from an earlier activated item.
		if (data.get(position).isActivated()) {
			Log.d(TAG, "position=" + position + " isActivated!");
			holder.tv[0].setActivated(true);
			holder.tv[1].setActivated(true);
		} else {
			holder.tv[0].setActivated(false);
			holder.tv[1].setActivated(false);
		}
		return view;
	}

	@Override
	public void gatherData(String... args) {
		data = new ArrayList<SubProductsAddView>();
		String [] dClassify = context.getResources().getStringArray(R.array.AddProducts_DefaultClassify);
		String [] method = context.getResources().getStringArray(R.array.AddProducts__search_method);
		List<Products> ltP = new ArrayList<Products>();
		Products omP = new Products();
		omP.setCompanyID(Integer.parseInt(args[0]));
		// args[2] is the mode: "v1" searches by classify and supplier, and "v2" searches by
		// keyword. Any other value leaves the list empty.
		if (args[2].equals("v1")) {
			// Choosing the first default classify means no classify filter is set. If a fifth
			// argument is given and it is null, nothing is queried and the list stays empty.
			if (args[3].equals(dClassify[0])) {
				if (args.length > 4) {
					if (args[4] == null) {
						return;
					} else {
						omP.setSuplNO(args[4]);
					}
				}
				ltP = omP.queryProductsByClassifySuppliers(DBAdapter);
			} else {
				omP.setClassify(args[3]);
				// In this branch a fifth argument is set as the supplier even when it is null.
				if (args.length > 4) {
					omP.setSuplNO(args[4]);
				}
				ltP = omP.queryProductsByClassifySuppliers(DBAdapter);
			}
		} else if (args[2].equals("v2")) {
			// args[5] names the search method and args[4] holds the keyword. If args[5] matches
			// none of the three methods, no field is set before the keyword query runs.
			if (args[5].equals(method[0])) {
				omP.setItemNO(args[4]);
			} 
			if (args[5].equals(method[1])) {
				omP.setItemNM(args[4]);
			}
			if (args[5].equals(method[2])) {
				omP.setBarCode(args[4]);
			}
			ltP = omP.getProductsByKeyWord(DBAdapter);
		}
		// Each product's fields are copied one by one into a fresh view object, in the order the
		// query returned them.
		for (Iterator<Products> ir = ltP.iterator(); ir.hasNext();) {
			Products om = ir.next();
			SubProductsAddView omSPV = new SubProductsAddView();
			omSPV.setSerialID(om.getSerialID());
			omSPV.setCompanyID(om.getCompanyID());
			omSPV.setItemID(om.getItemID());
			omSPV.setItemNO(om.getItemNO());
			omSPV.setItemNM(om.getItemNM());
			omSPV.setDimension(om.getDimension());
			omSPV.setUnit(om.getUnit());
			omSPV.setUnit1(om.getUnit1());
			omSPV.setUnit2(om.getUnit2());
			omSPV.setUnit3(om.getUnit3());
			omSPV.setUnit4(om.getUnit4());
			omSPV.setUnit5(om.getUnit5());
			omSPV.setPiece(om.getPiece());
			omSPV.setRatio1(om.getRatio1());
			omSPV.setRatio2(om.getRatio2());
			omSPV.setRatio3(om.getRatio3());
			omSPV.setClassify(om.getClassify());
			omSPV.setSuplNO(om.getSuplNO());
			omSPV.setBarCode(om.getBarCode());
			omSPV.setSalePrice(om.getSalePrice());
			omSPV.setSuggestPrice(om.getSuggestPrice());
			omSPV.setKind(om.getKind());
			omSPV.setNewProduct(om.getNewProduct());
			omSPV.setNoReturn(om.getNoReturn());
			omSPV.setSellDays(om.getSellDays());
			omSPV.setRealStock(om.getRealStock());
			data.add(omSPV);
		}
	}
	
	private static class ViewHolder {
		public TextView[] tv = new TextView[COLUMN_SIZE];
	}
}
