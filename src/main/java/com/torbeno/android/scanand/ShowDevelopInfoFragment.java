/*
 * Shows one fixed layout; newInstance puts the menu index in the arguments for getIndex, and
 * onCreateView calls super for the shared fields before inflating.
 */
package com.torbeno.android.scanand;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 開發者資訊: 名稱, 電話與版本 (文字在版面的字串中)
 */
public class ShowDevelopInfoFragment extends MainMenuFragment {
	private static final String TAG = ShowDevelopInfoFragment.class.getName();

	public static MainMenuFragment newInstance(int index) {
		Log.v(TAG, "in ShowDevelopInfoFragment newInstance(" + index + ")");
		MainMenuFragment mf = new ShowDevelopInfoFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		mf.setArguments(args);
		return mf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Passing false leaves attaching the view to container to the fragment manager.
		return inflater.inflate(R.layout.main_show_develop_info, container, false);
	}
}
