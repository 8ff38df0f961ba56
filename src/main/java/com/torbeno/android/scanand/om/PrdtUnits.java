/*
 * Maps unit barcodes to products in a per-company table keyed on CompanyID, ItemID and Unit,
 * filled from downloads through storeDownload.
 */
package com.torbeno.android.scanand.om;

import com.torbeno.android.scanand.ScanDBAdapter;

import java.util.List;
import java.util.Map;

/**
 * 商品單位條碼
 */
public class PrdtUnits extends BaseOM<PrdtUnits> implements ProcessDownloadInterface {
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "CompanyID INTEGER", "ItemID INTEGER", "Unit TEXT", "BarCode TEXT" };

	public PrdtUnits() {
		super(true, COLUMNS, "CompanyID", "ItemID", "Unit");
	}

	@Override
	public boolean processDownload(ScanDBAdapter dba, Map<String, String> detail, boolean isOnlyInsert) {
		return storeDownload(dba, detail, isOnlyInsert);
	}

	/** 條碼相符的商品單位 (0..n 筆) */
	public List<PrdtUnits> getProductsByBarCode(ScanDBAdapter dba) {
		// Matches CompanyID and BarCode exactly and orders by ItemID; one barcode may return
		// several units or items, and a null BarCode matches rows whose BarCode is NULL.
		return queryBy(dba, "ItemID", "CompanyID", "BarCode");
	}

	public int getCompanyID() { return (int) number("CompanyID"); }
	public void setCompanyID(int companyID) { put("CompanyID", companyID); }
	public int getItemID() { return (int) number("ItemID"); }
	public String getUnit() { return value("Unit"); }
	public void setBarCode(String barCode) { put("BarCode", barCode); }
}
