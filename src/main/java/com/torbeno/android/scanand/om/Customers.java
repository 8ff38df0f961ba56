/*
 * Keeps per-company customer rows keyed on CompanyID, CustomerID and UserNO. Setters fill the key,
 * the inherited findByKey loads the row, and the getters then read CustomerNO and ShortName, which
 * are null unless a row was loaded.
 */
package com.torbeno.android.scanand.om;

import com.torbeno.android.scanand.ScanDBAdapter;

import java.util.Map;

/**
 * 客戶 (依帳號)
 */
public class Customers extends BaseOM<Customers> implements ProcessDownloadInterface {
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "CompanyID INTEGER", "CustomerID INTEGER", "UserNO TEXT",
			"CustomerNO TEXT", "ShortName TEXT" };

	public Customers() {
		super(true, COLUMNS, "CompanyID", "CustomerID", "UserNO");
	}

	@Override
	public boolean processDownload(ScanDBAdapter dba, Map<String, String> detail, boolean isOnlyInsert) {
		return storeDownload(dba, detail, isOnlyInsert);
	}

	public void setCompanyID(int companyID) { put("CompanyID", companyID); }
	public void setCustomerID(int customerID) { put("CustomerID", customerID); }
	public void setUserNO(String userNO) { put("UserNO", userNO); }
	public String getCustomerNO() { return value("CustomerNO"); }
	public String getShortName() { return value("ShortName"); }
}
