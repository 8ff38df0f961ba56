/*
 * An EditText whose soft keyboard starts hidden; setHideSoftKeyBoard switches between typing on
 * the keyboard and taking input from elsewhere.
 */
package com.torbeno.android.scanand.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * An EditText that keeps the soft keyboard hidden while hideSoftKeyBoard is set (input then comes
 * from the on-screen keypad); set at the start.
 */
public class LikEditText extends EditText {
	private boolean hideSoftKeyBoard;

	public LikEditText(Context context) {
		super(context);
		setHideSoftKeyBoard(true);
	}

	public LikEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHideSoftKeyBoard(true);
	}

	public boolean isHideSoftKeyBoard() {
		return hideSoftKeyBoard;
	}

	public void setHideSoftKeyBoard(boolean hide) {
		hideSoftKeyBoard = hide;
		// Stops the keyboard from opening on focus; the hide request below also closes one that is
		// already open.
		setShowSoftInputOnFocus(!hide);
		if (hide) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}
}
