/*
 * Shows a placeholder text and, while visible, reflects Bluetooth state with icons that belong to
 * the hosting activity. onActivityCreated fetches the default adapter and the three icon views,
 * onStart shows the enabled or disabled icon (or enables the status icon when it is visible), and
 * onStop hides or disables them again.
 */
package com.torbeno.android.scanand;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ScanTestFragment extends MainMenuFragment {

	private final static String TAG = ScanTestFragment.class.getName();

	ImageView btEnabledIcon;
	ImageView btDisabledIcon;
	ImageView btStatusIcon;
	/**
	 * Stays null when the device has no Bluetooth, which onStart reports instead of touching the
	 * icons.
	 */
	BluetoothAdapter mBluetoothAdapter = null;

	// *****************************
	// 取得Fragment實體
	// *****************************
	public static MainMenuFragment newInstance(int pos) {
		Log.v(TAG, "in ScanTestFragment newInstance(" + pos + ")");

		MainMenuFragment f = new ScanTestFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("index", pos);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart called!");

		// When the status icon is hidden, exactly one of the enabled or disabled icons is made
		// visible, according to the adapter state at this moment.
		if (mBluetoothAdapter == null) {
			Log.i(TAG, "Bluetooth is not supported");
		} else if (btStatusIcon.getVisibility() == View.GONE) {
			// 檢查藍芽裝置，是否開啟
			if (!mBluetoothAdapter.isEnabled()) {
				btDisabledIcon.setVisibility(View.VISIBLE);
			} else {
				btEnabledIcon.setVisibility(View.VISIBLE);
			}
		} else {
			btStatusIcon.setEnabled(true);
		}

	}

	/**
	 * Undoes onStart: both state icons are hidden and a visible status icon is disabled, so the
	 * next fragment starts with no Bluetooth indication.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop called!");

		if (btEnabledIcon != null) {
			if (btEnabledIcon.getVisibility() == View.VISIBLE) {
				btEnabledIcon.setVisibility(View.GONE);
			}
		}

		if (btDisabledIcon != null) {
			if (btDisabledIcon.getVisibility() == View.VISIBLE) {
				btDisabledIcon.setVisibility(View.GONE);
			}
		}

		if (btStatusIcon.getVisibility() == View.GONE) {

		} else {
			btStatusIcon.setEnabled(false);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated start!");

		super.onActivityCreated(savedInstanceState);

		// 藍芽開關
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// The icons are looked up in the activity layout, not in this fragment's view, because
		// they sit in the shared global area.
		btEnabledIcon = (ImageView) myActivity
				.findViewById(R.id.global_imageView4);
		btDisabledIcon = (ImageView) myActivity
				.findViewById(R.id.global_imageView5);
		btStatusIcon = (ImageView) myActivity
				.findViewById(R.id.global_imageView6);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		return queryScanTest(inflater, container, savedInstanceState);
	}

	/**
	 * Inflates the generic no-data layout and only replaces its text.
	 */
	private View queryScanTest(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.nodata, container, false);

		TextView tv = (TextView) view.findViewById(R.id.nodata_textView1);
		tv.setText(R.string.ScanTestTextView1);

		return view;
	}

}
