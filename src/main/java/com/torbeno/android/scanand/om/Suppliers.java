/*
 * Keeps per-company suppliers keyed on CompanyID, SupplierNO and Classify, so one supplier may
 * have a row per classification. queryByCompanyIDClassify returns them for the company set on this
 * instance, grouped so each SupplierNO appears once.
 */
package com.torbeno.android.scanand.om;

import com.torbeno.android.scanand.ScanDBAdapter;

import java.util.List;
import java.util.Map;

/**
 * 供應商
 */
public class Suppliers extends BaseOM<Suppliers> implements ProcessDownloadInterface {
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "CompanyID INTEGER", "SupplierNO TEXT", "SupplierNM TEXT",
			"Classify TEXT" };

	public Suppliers() {
		super(true, COLUMNS, "CompanyID", "SupplierNO", "Classify");
	}

	@Override
	public boolean processDownload(ScanDBAdapter dba, Map<String, String> detail, boolean isOnlyInsert) {
		return storeDownload(dba, detail, isOnlyInsert);
	}

	/** 公司的供應商, 每個一筆; 有設定分類時只取該分類有商品者 */
	public List<Suppliers> queryByCompanyIDClassify(ScanDBAdapter dba) {
		if (getClassify() == null) {
			// Grouping by SupplierNO collapses a supplier's rows into one; SQLite decides which
			// row's SupplierNM and Classify come back.
			return query(dba, "CompanyID=?", new String[] { value("CompanyID") }, "SupplierNO", "SupplierNO");
		}
		Products products = new Products();
		// A new Products has company 0 until getdb; this sets the company so the subquery names
		// this adapter's company table.
		products.setTableCompanyID(dba.getCompanyID());
		String where = "CompanyID=? and SupplierNO in (select SuplNO from " + products.getTableName()
				+ " where CompanyID=? and Classify=?)";
		String[] args = { value("CompanyID"), value("CompanyID"), getClassify() };
		return query(dba, where, args, "SupplierNO", "SupplierNO");
	}

	public void setCompanyID(int companyID) { put("CompanyID", companyID); }
	public String getClassify() { return value("Classify"); }
	public void setClassify(String classify) { put("Classify", classify); }
	public String getSupplierNO() { return value("SupplierNO"); }
	public String getSupplierNM() { return value("SupplierNM"); }
}
