/*
 * Holds one sell number as a row of the sell-number list.
 */
package com.torbeno.android.scanand.view;

public class QueryScanSellNoView {
	private String sellNo;

	public String getSellNo() {
		return sellNo;
	}

	public void setSellNo(String sellNo) {
		this.sellNo = sellNo;
	}
	
}
