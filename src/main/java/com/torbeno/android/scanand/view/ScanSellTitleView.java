/*
 * Builds a one-line title for a scan-sell screen from fields set through its setters. toString
 * picks one of two layouts by scanEchelon. A nonzero echelon gives the date, echelon and car
 * number, and zero gives the date, sell number and short name. With an activity, labels come from
 * string resources and the date uses the current company's date format. Without one, only the
 * values are printed, joined by spaces, with the date in Constant.sdf.
 */
package com.torbeno.android.scanand.view;

import com.torbeno.Constant;
import com.torbeno.android.scanand.R;
import com.torbeno.android.scanand.ScanMainMenuActivity;

import java.util.Date;

public class ScanSellTitleView {
	/**
	 * May be null; toString then uses the layout without labels.
	 */
	private ScanMainMenuActivity  myActivity = null;
	private Date scanDate;
	private int scanEchelon;
	private String carNo;
	private String sellNo;
	private String shortName;

	public ScanSellTitleView(ScanMainMenuActivity myActivity) {
		this.myActivity = myActivity;
	}

	public Date getScanDate() {
		return scanDate;
	}

	public void setScanDate(Date scanDate) {
		this.scanDate = scanDate;
	}

	public int getScanEchelon() {
		return scanEchelon;
	}

	public void setScanEchelon(int scanEchelon) {
		this.scanEchelon = scanEchelon;
	}

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public String getSellNo() {
		return sellNo;
	}

	public void setSellNo(String sellNo) {
		this.sellNo = sellNo;
	}
	
	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (myActivity != null) {
			// Example without an activity: a date formatted by Constant.sdf, echelon 2 and car
			// "A1" give that date followed by " 2 A1".
			if (scanEchelon != 0) {
				sb.append(myActivity.getText(R.string.ScanSell_textView1a)).append(" ");
				sb.append(Constant.getDateFormat(scanDate, 
						myActivity.currentCompany.getDateFormat())).append(" ");
				sb.append(scanEchelon).append(" ");
				sb.append(myActivity.getText(R.string.ScanSell_textView1b)).append(" ");
				sb.append(carNo).append(" ");
				sb.append(myActivity.getText(R.string.ScanSell_textView1c));
			} else {
				sb.append(myActivity.getText(R.string.ScanSell_textView1d)).append(":");
				sb.append(Constant.getDateFormat(scanDate, myActivity.currentCompany.getDateFormat())).append(" ");
				sb.append(myActivity.getText(R.string.ScanSell_textView1e)).append(":");
				sb.append(sellNo).append(" ");
				sb.append(myActivity.getText(R.string.ScanSell_textView1f)).append(":");
				sb.append(shortName);
			}
		} else { // myActivity為空值: no company date format, the date in Constant.sdf
			if (scanEchelon != 0) {
				sb.append(Constant.sdf.format(scanDate)).append(" ");
				sb.append(scanEchelon).append(" ");
				sb.append(carNo);
			} else {
				sb.append(Constant.sdf.format(scanDate)).append(" ");
				sb.append(sellNo).append(" ");
				sb.append(shortName);
			}
		}
		
		return sb.toString();
	}
}
