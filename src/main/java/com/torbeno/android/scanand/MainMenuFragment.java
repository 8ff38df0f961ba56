/*
 * Base of the main menu's fragments. setUp copies the activity, its static DBAdapter, the device
 * id and the vibrator into fields. It runs both on attach and in onCreateView, so subclasses that
 * call super.onCreateView find them ready. After the view exists, the view tree is walked and
 * column headers get a drop listener that reorders a BaseDataAdapter's columns. The remaining
 * methods are shared lookups: settings by kind, the quantity format, the server address and unit
 * texts.
 */
package com.torbeno.android.scanand;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.torbeno.android.scanand.om.Products;
import com.torbeno.android.scanand.om.ScanSell;
import com.torbeno.android.scanand.om.Settings;
import com.torbeno.android.scanand.om.SiteIPList;
import com.torbeno.android.scanand.om.SiteInfo;
import com.torbeno.android.scanand.view.BaseDataAdapter;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * 主選單畫面的共用父類別: activity, 資料庫, 平板代號, 共用對話框與查詢, 以及表頭欄位的拖放
 */
public class MainMenuFragment extends Fragment {
	protected static final String TAG = MainMenuFragment.class.getName();
	protected ScanMainMenuActivity myActivity;
	protected ScanDBAdapter DBAdapter;
	protected String DEVICEID;
	/** the lineDate sent to the server */
	protected DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
	protected Vibrator myVibrator;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		setUp();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setUp();
		// The base returns null and shows no view of its own; subclasses call super for setUp and
		// then inflate their own layout.
		return null;
	}

	private void setUp() {
		myActivity = (ScanMainMenuActivity) getActivity();
		DBAdapter = ScanMainMenuActivity.DBAdapter;
		DEVICEID = myActivity.DEVICEID;
		myVibrator = (Vibrator) myActivity.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * The column headers (long-clickable views whose content description is the column number) take
	 * the drops of the header drags that the screens start.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listenForColumnDrops(view);
	}

	private void listenForColumnDrops(View v) {
		// The parent must be a LinearLayout because that row is what the drop handler clears and
		// rebuilds.
		if (v.isLongClickable() && v.getParent() instanceof LinearLayout && getColumnNO(v) >= 0) {
			v.setOnDragListener(columnDropListener);
		}
		// The walk does not enter AdapterViews, so list rows never get the listener; only views
		// present when onViewCreated runs are covered.
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				listenForColumnDrops(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private static int getColumnNO(View v) {
		CharSequence cd = v.getContentDescription();
		// Only all-digit descriptions count: "3" gives 3, while "", "a1" or no description gives
		// -1.
		return cd != null && cd.toString().matches("\\d+") ? Integer.parseInt(cd.toString()) : -1;
	}

	/**
	 * On a drop the dragged header (the local state, its adapter in the tag) takes the place of the
	 * target header: the adapter keeps the new order, the header row and the rows follow it.
	 */
	private final View.OnDragListener columnDropListener = new View.OnDragListener() {
		@Override
		public boolean onDrag(View target, DragEvent event) {
			if (event.getAction() == DragEvent.ACTION_DROP && event.getLocalState() instanceof View) {
				View dragged = (View) event.getLocalState();
				// Drops from another header row, or of a view without an adapter tag, are refused.
				if (!(dragged.getTag() instanceof BaseDataAdapter) || dragged.getParent() != target.getParent()) {
					return false;
				}
				BaseDataAdapter<?> adapter = (BaseDataAdapter<?>) dragged.getTag();
				adapter.moveColumn(getColumnNO(dragged), getColumnNO(target));
				ViewGroup vg = (ViewGroup) target.getParent();
				// Headers are indexed by column number, then re-added in the adapter's new
				// sequence; any child whose number is not in getSequences, including those without
				// a number (key -1), is not put back.
				HashMap<Integer, View> headers = new HashMap<Integer, View>();
				for (int i = 0; i < vg.getChildCount(); i++) {
					headers.put(getColumnNO(vg.getChildAt(i)), vg.getChildAt(i));
				}
				vg.removeAllViews();
				for (int columnNO : adapter.getSequences()) {
					if (headers.containsKey(columnNO)) {
						vg.addView(headers.get(columnNO));
					}
				}
				adapter.notifyDataSetChanged();
			}
			// Returning true for the other actions, ACTION_DRAG_STARTED among them, keeps this
			// view receiving the drag's later events, including the drop.
			return true;
		}
	};

	public int getIndex() {
		return getArguments().getInt("index", 0);
	}

	public AlertDialog getAlertDialogForMessage(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.Button1), null);
		return builder.create();
	}

	/** No -> Value of the Settings of one kind */
	public TreeMap<String, String> getKindMap(int kind) {
		Settings omS = new Settings();
		omS.setKind(kind);
		return omS.getKindMap(DBAdapter);
	}

	/** The quantity format: as many decimal places as Settings kind 5, No "6" gives (0 without it). */
	public NumberFormat getQtyFormat() {
		NumberFormat nf = NumberFormat.getInstance();
		int digits = 0;
		try {
			// A missing key gives null, and parseInt(null) also throws NumberFormatException, so a
			// missing or non-numeric value leaves 0 digits; with "2", the quantity 3 is shown as
			// "3.00".
			digits = Integer.parseInt(getKindMap(5).get("6"));
		} catch (NumberFormatException e) {
			;
		}
		nf.setMinimumFractionDigits(digits);
		nf.setMaximumFractionDigits(digits);
		return nf;
	}

	/** The server address of this tablet */
	public SiteIPList getSiteIP(String type) {
		return getSiteIP(myActivity, DBAdapter, DEVICEID, type);
	}

	/**
	 * SiteInfo of the device -> its parent site -> the parent's first SiteIPList of the type; when none
	 * is stored, the address of the string resources.
	 */
	public static SiteIPList getSiteIP(Context ctx, ScanDBAdapter dba, String deviceID, String type) {
		SiteInfo omSI = new SiteInfo();
		omSI.setSiteName(deviceID);
		omSI.getSiteInfoBySiteName(dba);
		if (omSI.getParent() != null) {
			SiteIPList omSIP = new SiteIPList();
			omSIP.setSiteName(omSI.getParent());
			omSIP.setType(type);
			List<SiteIPList> lt = omSIP.getSiteIPListBySiteNameAndType(dba);
			// Only the first matching row is used. The fallback below is built in memory and never
			// stored.
			if (!lt.isEmpty()) {
				return lt.get(0);
			}
		}
		SiteIPList omSIP = new SiteIPList();
		omSIP.setType(type);
		omSIP.setIp(ctx.getString(R.string.LikHostURL));
		omSIP.setWebPort(Integer.parseInt(ctx.getString(R.string.http_port)));
		omSIP.setQueuePort(Integer.parseInt(ctx.getString(R.string.queue_port)));
		return omSIP;
	}

	/** The quantities in the units of the product, e.g. "2箱/3個" */
	String getPackUnit(int companyID, int itemID, double u1Qty, double u2Qty, double u3Qty) {
		Products omP = new Products();
		omP.setCompanyID(companyID);
		omP.setItemID(itemID);
		omP.findByKey(DBAdapter);
		// Quantities use getQtyFormat, so they get the decimal places from Settings.
		return BaseDataAdapter.getQtyText(getQtyFormat(), u1Qty, omP.getUnit1(), u2Qty, omP.getUnit2(),
				u3Qty, omP.getUnit3());
	}

	/** The sold quantity of the item in one load */
	String getPackUnit(int companyID, Date scanDate, String carNo, int scanEchelon, int itemID) {
		ScanSell omSS = new ScanSell();
		omSS.setCompanyID(companyID);
		omSS.setScanDate(scanDate);
		omSS.setCarNo(carNo);
		omSS.setScanEchelon(scanEchelon);
		omSS.setItemID(itemID);
		// The sums of the three unit quantities are filled into omSS itself and then read back for
		// the unit text.
		omSS.getScanSellSumByItemID(DBAdapter);
		return getPackUnit(companyID, itemID, omSS.getU1_Qty(), omSS.getU2_Qty(), omSS.getU3_Qty());
	}
}
