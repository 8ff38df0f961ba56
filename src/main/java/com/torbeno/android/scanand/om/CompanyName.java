/*
 * Stores the companies an account may use in one shared table, keyed and indexed on AccountNo plus
 * CompanyID. Downloaded rows go through storeDownload, deleteByAccountNo and queryByAccountNo
 * filter on the AccountNo set on this instance, and the accessors keep values in the map as text.
 */
package com.torbeno.android.scanand.om;

import com.torbeno.android.scanand.ScanDBAdapter;

import java.util.List;
import java.util.Map;

/**
 * 帳號可用的公司 (共用表, 登入時存入)
 */
public class CompanyName extends BaseOM<CompanyName> implements ProcessDownloadInterface {
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "AccountNo TEXT", "CompanyID INTEGER", "CompanyNM TEXT",
			"DateFormat TEXT" };

	public CompanyName() {
		super(false, COLUMNS, "AccountNo", "CompanyID");
	}

	@Override
	public boolean processDownload(ScanDBAdapter dba, Map<String, String> detail, boolean isOnlyInsert) {
		return storeDownload(dba, detail, isOnlyInsert);
	}

	/** 刪除此帳號的公司 */
	public CompanyName deleteByAccountNo(ScanDBAdapter dba) {
		// The count of deleted rows is ignored and rid is set to 0 even when none matched; an
		// unset AccountNo deletes rows whose AccountNo is NULL.
		deleteBy(dba, "AccountNo");
		setRid(0);
		return this;
	}

	/** 此帳號的公司, 依 CompanyID */
	public List<CompanyName> queryByAccountNo(ScanDBAdapter dba) {
		return queryBy(dba, "CompanyID", "AccountNo");
	}

	public String getAccountNo() { return value("AccountNo"); }
	public void setAccountNo(String accountNo) { put("AccountNo", accountNo); }
	/**
	 * 0 when unset or not numeric.
	 */
	public int getCompanyID() { return (int) number("CompanyID"); }
	public void setCompanyID(int companyID) { put("CompanyID", companyID); }
	public String getCompanyNM() { return value("CompanyNM"); }
	public void setCompanyNM(String companyNM) { put("CompanyNM", companyNM); }
	public String getDateFormat() { return value("DateFormat"); }
	public void setDateFormat(String dateFormat) { put("DateFormat", dateFormat); }
}
