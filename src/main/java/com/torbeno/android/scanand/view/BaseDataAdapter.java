/*
 * Holds a list adapter's rows in data and lets each screen reorder and resize its columns. init
 * reads the kept column order and widths; moveColumn and setColumnWidth change them and write them
 * back at once; getRowView lays out each row to match. The preference keys start with the concrete
 * class name, so each adapter type keeps its own layout across screens and restarts. Subclasses
 * fill data in gatherData and must call init with their column count before any row is drawn.
 */
package com.torbeno.android.scanand.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbeno.Constant;
import com.torbeno.android.scanand.ScanDBAdapter;
import com.torbeno.android.scanand.ScanMainMenuActivity;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 列表Adapter的共用父類別: 資料, 欄位順序 (sequences) 與欄寬 (columns); 順序與欄寬依Adapter類別保存於
 * activity的preferences, 下次建立畫面時沿用
 */
public abstract class BaseDataAdapter<T> extends BaseAdapter {
	protected String TAG = getClass().getName();
	protected ScanMainMenuActivity context;
	protected ScanDBAdapter DBAdapter;
	protected List<T> data = new ArrayList<T>();
	/** parses the dates that the screens format with Constant.sdf */
	protected DateFormat sdf = (DateFormat) Constant.sdf.clone();
	/** the column numbers in display order */
	protected LinkedList<Integer> sequences = new LinkedList<Integer>();
	/** column number -> width in px, 0 = the layout's width */
	protected TreeMap<Integer, Integer> columns = new TreeMap<Integer, Integer>();

	public BaseDataAdapter(ScanMainMenuActivity context, ScanDBAdapter DBAdapter) {
		this.context = context;
		this.DBAdapter = DBAdapter;
	}

	/**
	 * This constructor leaves DBAdapter null, so a gatherData that queries the database needs the
	 * other one.
	 */
	public BaseDataAdapter(ScanMainMenuActivity context, List<T> data) {
		this.context = context;
		this.data = data;
	}

	/** Reads the kept order and widths of this adapter class (defaults 0..n-1 and 0). */
	protected void init(int columnSize) {
		SharedPreferences settings = context.getPreferences(Context.MODE_PRIVATE);
		for (int i = 0; i < columnSize; i++) {
			// Missing keys fall back to column i and width 0, so a first run shows the layout's
			// own order and widths.
			sequences.add(settings.getInt(getClass().getName() + ".sequence" + i, i));
			columns.put(i, settings.getInt(getClass().getName() + ".width" + i, 0));
		}
	}

	/**
	 * Writes every position and width under the same keys that init reads; commit saves them
	 * synchronously.
	 */
	private void keepColumns() {
		SharedPreferences.Editor editor = context.getPreferences(Context.MODE_PRIVATE).edit();
		for (int i = 0; i < sequences.size(); i++) {
			editor.putInt(getClass().getName() + ".sequence" + i, sequences.get(i));
		}
		for (Map.Entry<Integer, Integer> e : columns.entrySet()) {
			editor.putInt(getClass().getName() + ".width" + e.getKey(), e.getValue());
		}
		editor.commit();
	}

	public abstract void gatherData(String... args);

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public LinkedList<Integer> getSequences() {
		return sequences;
	}

	public TreeMap<Integer, Integer> getColumns() {
		return columns;
	}

	public void setColumnWidth(int columnNO, int width) {
		columns.put(columnNO, width);
		keepColumns();
	}

	/** The column takes the place of the target column in the display order. */
	public void moveColumn(int columnNO, int targetColumnNO) {
		// With sequences 0,1,2,3: moveColumn(3, 1) finds 1 at index 1, removes 3 and inserts it
		// there, giving 0,3,1,2; moveColumn(0, 2) takes index 2 before removing 0, giving 1,2,0,3.
		// An unknown column or target leaves the order and the preferences untouched.
		int at = sequences.indexOf(targetColumnNO);
		// The Integer cast makes remove drop the value columnNO, not the element at that index.
		if (at < 0 || !sequences.remove((Integer) columnNO)) {
			return;
		}
		sequences.add(at, columnNO);
		keepColumns();
	}

	/**
	 * A row of TextViews under one LinearLayout, placed in the order of sequences with the kept
	 * widths, texts[i] in column i.
	 */
	protected View getRowView(View convertView, int layoutID, int[] textViewIDs, String[] texts) {
		View view = convertView;
		// Looks the TextViews up only when inflating and keeps them in the tag, so recycled rows
		// skip findViewById.
		if (view == null) {
			view = context.getLayoutInflater().inflate(layoutID, null);
			TextView[] tv = new TextView[textViewIDs.length];
			for (int i = 0; i < tv.length; i++) {
				tv[i] = (TextView) view.findViewById(textViewIDs[i]);
			}
			view.setTag(tv);
		}
		TextView[] tv = (TextView[]) view.getTag();
		ViewGroup vg = (ViewGroup) tv[0].getParent();
		// Rebuilds the parent's children on every call, so a recycled row follows any change made
		// to sequences since it was last drawn.
		vg.removeAllViews();
		for (int seq : sequences) {
			vg.addView(tv[seq]);
		}
		for (int i = 0; i < tv.length; i++) {
			// Width 0 keeps the TextView's current layout width.
			if (columns.get(i) != 0) {
				tv[i].getLayoutParams().width = columns.get(i);
			}
			// texts must have at least as many entries as textViewIDs.
			tv[i].setText(texts[i]);
		}
		return view;
	}

	/** The quantity text: nf(u1)+unit1, then "/"+nf(u2)+unit2 and "/"+nf(u3)+unit3 where that unit is not null. */
	public static String getQtyText(NumberFormat nf, double u1Qty, String unit1, double u2Qty, String unit2,
			double u3Qty, String unit3) {
		StringBuffer sb = new StringBuffer();
		// A null first unit prints only the number, and a null second or third unit drops that
		// part with its slash; when nf prints "5" and "2", 5 "箱", 2 "個" and a null third unit give
		// "5箱/2個".
		sb.append(nf.format(u1Qty)).append(unit1 == null ? "" : unit1);
		if (unit2 != null) {
			sb.append("/").append(nf.format(u2Qty)).append(unit2);
		}
		if (unit3 != null) {
			sb.append("/").append(nf.format(u3Qty)).append(unit3);
		}
		return sb.toString();
	}
}
