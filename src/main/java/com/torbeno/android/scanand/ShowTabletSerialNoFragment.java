/*
 * Shows DEVICEID, inherited from MainMenuFragment, in a single TextView. newInstance builds the
 * fragment with its menu index, and onCreateView inflates the main_show_tablet_serail_no layout
 * and fills it in.
 */
package com.torbeno.android.scanand;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 平板序號 (android_id)
 */
public class ShowTabletSerialNoFragment extends MainMenuFragment {
	private static final String TAG = ShowTabletSerialNoFragment.class.getName();

	public static MainMenuFragment newInstance(int index) {
		Log.v(TAG, "in ShowTabletSerialNoFragment newInstance(" + index + ")");
		MainMenuFragment mf = new ShowTabletSerialNoFragment();
		Bundle args = new Bundle();
		// Kept in the arguments Bundle, which Android restores when it recreates the fragment.
		args.putInt("index", index);
		mf.setArguments(args);
		return mf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.main_show_tablet_serail_no, container, false);
		((TextView) view.findViewById(R.id.main_show_tablet_serail_no_textView1)).setText(DEVICEID);
		return view;
	}
}
