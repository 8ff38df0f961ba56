/*
 * Holds suggested prices per company, scan date, car, echelon and item. Downloads are stored
 * through storeDownload after their ScanDate is converted, and the setters fill the key so
 * findByKey can load the price.
 */
package com.torbeno.android.scanand.om;

import android.util.Log;

import com.torbeno.android.scanand.ScanDBAdapter;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 建議售價 (依上架日期, 車號, 檔別, 商品)
 */
public class SuggestPrice extends BaseOM<SuggestPrice> implements ProcessDownloadInterface {
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "CompanyID INTEGER", "ScanDate TEXT", "CarNo TEXT",
			"ScanEchelon INTEGER", "ItemID INTEGER", "SuggestPrice REAL" };

	public SuggestPrice() {
		super(true, COLUMNS, "CompanyID", "ScanDate", "CarNo", "ScanEchelon", "ItemID");
	}

	/** the downloaded ScanDate (sdf2) is stored as sdf, like Scan's */
	@Override
	public boolean processDownload(ScanDBAdapter dba, Map<String, String> detail, boolean isOnlyInsert) {
		// A copy, so the caller's detail map keeps the server's date text.
		Map<String, String> row = new HashMap<String, String>(detail);
		try {
			if (detail.get("ScanDate") != null) {
				row.put("ScanDate", sdf.format(sdf2.parse(detail.get("ScanDate"))));
			}
		} catch (ParseException e) {
			// A date that fails to parse is logged, and the row is stored with its original text.
			Log.e(TAG, e.getMessage());
		}
		return storeDownload(dba, row, isOnlyInsert);
	}

	public void setCompanyID(int companyID) { put("CompanyID", companyID); }
	/**
	 * Formats with sdf so the key matches the stored ScanDate text.
	 */
	public void setScanDate(Date scanDate) { put("ScanDate", scanDate == null ? null : sdf.format(scanDate)); }
	public void setCarNo(String carNo) { put("CarNo", carNo); }
	public void setScanEchelon(int scanEchelon) { put("ScanEchelon", scanEchelon); }
	public void setItemID(int itemID) { put("ItemID", itemID); }
	public double getSuggestPrice() { return number("SuggestPrice"); }
}
