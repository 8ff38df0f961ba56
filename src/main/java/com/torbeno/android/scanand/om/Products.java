/*
 * Stores the per-company product master and answers the app's lookups on it. Each search sets the
 * wanted fields on an instance and then calls one method: by key, by classify and supplier, by
 * keyword, or for the distinct classifications. Results are new Products read by BaseOM.query, and
 * lists come back ordered by ItemNO. Numeric getters parse the stored text and give 0 when it is
 * missing.
 */
package com.torbeno.android.scanand.om;

import android.database.Cursor;

import com.torbeno.android.scanand.ScanDBAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商品主檔
 */
public class Products extends BaseOM<Products> implements ProcessDownloadInterface {
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "CompanyID INTEGER", "ItemID INTEGER", "ItemNO TEXT", "ItemNM TEXT",
			"Dimension TEXT", "Unit TEXT", "Unit1 TEXT", "Unit2 TEXT", "Unit3 TEXT", "Unit4 TEXT", "Unit5 TEXT",
			"Piece TEXT", "Ratio1 REAL", "Ratio2 REAL", "Ratio3 REAL", "Classify TEXT", "SuplNO TEXT", "BarCode TEXT",
			"SalePrice REAL", "SuggestPrice REAL", "Kind TEXT", "NewProduct TEXT", "NoReturn TEXT", "SellDays INTEGER",
			"RealStock REAL" };

	public Products() {
		// Only CompanyID and ItemID form the key, so a download with isOnlyInsert false updates an
		// existing item in place.
		super(true, COLUMNS, "CompanyID", "ItemID");
	}

	@Override
	public boolean processDownload(ScanDBAdapter dba, Map<String, String> detail, boolean isOnlyInsert) {
		return storeDownload(dba, detail, isOnlyInsert);
	}

	/** 依 CompanyID+ItemID 讀入本筆 (同 findByKey) */
	public Products getProductsByKey(ScanDBAdapter dba) {
		return findByKey(dba);
	}

	/** 依公司, 及有設定的分類與供應商 */
	public List<Products> queryProductsByClassifySuppliers(ScanDBAdapter dba) {
		List<String> cols = new ArrayList<String>();
		cols.add("CompanyID");
		// A null field leaves its column out of the filter, so only Classify set gives CompanyID=?
		// and Classify=?; CompanyID is always included and, if unset, matches NULL.
		if (getClassify() != null) {
			cols.add("Classify");
		}
		if (getSuplNO() != null) {
			cols.add("SuplNO");
		}
		return queryBy(dba, "ItemNO", cols.toArray(new String[0]));
	}

	/** 依關鍵字: 品號含, 品名含, 或條碼結尾為 (有設定的那一個) */
	public List<Products> getProductsByKeyWord(ScanDBAdapter dba) {
		// The first field that is set wins: ItemNO, then ItemNM, then BarCode.
		String col = getItemNO() != null ? "ItemNO" : getItemNM() != null ? "ItemNM" : getBarCode() != null ? "BarCode" : null;
		if (col == null) {
			// With no keyword field set, every product of the company is returned.
			return queryBy(dba, "ItemNO", "CompanyID");
		}
		// The backslash is escaped first, then % and _, so they match literally under escape '\';
		// e.g. "A_1" becomes "A\_1".
		String keyWord = value(col).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
		// BarCode gets no trailing %, so "123" gives %123 and matches barcodes ending in 123; the
		// other columns match anywhere, e.g. %A\_1%.
		String[] args = { value("CompanyID"), "%" + keyWord + (col.equals("BarCode") ? "" : "%") };
		return query(dba, "CompanyID=? and " + col + " like ? escape '\\'", args, null, "ItemNO");
	}

	/** 公司的商品分類 (不重複) */
	public List<String> queryClassifyByCompanyID(ScanDBAdapter dba) {
		List<String> result = new ArrayList<String>();
		// Distinct and sorted by Classify; getdb runs before getTableName because it is the call's
		// receiver. Classify<>'' also drops NULL, since a comparison with NULL is never true.
		Cursor c = getdb(dba).query(true, getTableName(), new String[] { "Classify" },
				"CompanyID=? and Classify<>''", new String[] { value("CompanyID") }, null, null, "Classify", null);
		while (c.moveToNext()) {
			result.add(c.getString(0));
		}
		c.close();
		closedb(dba);
		return result;
	}

	/**
	 * Read from the rowid alias that query adds; 0 on an instance never read from the table.
	 */
	public long getSerialID() { return (long) number("SerialID"); }
	public int getCompanyID() { return (int) number("CompanyID"); }
	public void setCompanyID(int companyID) { put("CompanyID", companyID); }
	public int getItemID() { return (int) number("ItemID"); }
	public void setItemID(int itemID) { put("ItemID", itemID); }
	public String getItemNO() { return value("ItemNO"); }
	public void setItemNO(String itemNO) { put("ItemNO", itemNO); }
	public String getItemNM() { return value("ItemNM"); }
	public void setItemNM(String itemNM) { put("ItemNM", itemNM); }
	public String getDimension() { return value("Dimension"); }
	public String getUnit() { return value("Unit"); }
	public String getUnit1() { return value("Unit1"); }
	public String getUnit2() { return value("Unit2"); }
	public String getUnit3() { return value("Unit3"); }
	public String getUnit4() { return value("Unit4"); }
	public String getUnit5() { return value("Unit5"); }
	public String getPiece() { return value("Piece"); }
	public double getRatio1() { return number("Ratio1"); }
	public double getRatio2() { return number("Ratio2"); }
	public double getRatio3() { return number("Ratio3"); }
	public String getClassify() { return value("Classify"); }
	public void setClassify(String classify) { put("Classify", classify); }
	public String getSuplNO() { return value("SuplNO"); }
	public void setSuplNO(String suplNO) { put("SuplNO", suplNO); }
	public String getBarCode() { return value("BarCode"); }
	public void setBarCode(String barCode) { put("BarCode", barCode); }
	public double getSalePrice() { return number("SalePrice"); }
	public double getSuggestPrice() { return number("SuggestPrice"); }
	public String getKind() { return value("Kind"); }
	public String getNewProduct() { return value("NewProduct"); }
	public String getNoReturn() { return value("NoReturn"); }
	public int getSellDays() { return (int) number("SellDays"); }
	public double getRealStock() { return number("RealStock"); }
}
