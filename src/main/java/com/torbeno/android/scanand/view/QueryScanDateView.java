/*
 * Plain mutable bean holding a single purchase date with one getter and setter.
 */
package com.torbeno.android.scanand.view;

import java.util.Date;

/**
 *校售進貨日期
 */
public class QueryScanDateView {
	/**
	 * 進貨日期
	 */
	private Date scanDate;
	
	// set & get
	public Date getScanDate() {
		return scanDate;
	}
	public void setScanDate(Date scanDate) {
		this.scanDate = scanDate;
	}
	
}
