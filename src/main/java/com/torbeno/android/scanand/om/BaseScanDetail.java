/*
 * Holds the column layout and fields shared by the ScanSell and ScanInput detail tables. Both
 * subclasses pass the same COLUMNS and KEYS, so their tables differ only in the name taken from
 * the class. Each row records an item's quantity with its unit and up to three further unit
 * quantities, under the same five key columns as BaseScan.
 */
package com.torbeno.android.scanand.om;

import java.util.Date;
import java.util.Map;

/**
 * 銷售明細 ScanSell 與盤點明細 ScanInput 共用的欄位 (READ_SCANSELL_PROJECTION 兩者沿用同一名稱)
 */
public abstract class BaseScanDetail<T> extends BaseOM<T> {
	private static final long serialVersionUID = 1L;

	/** table order: ScanSell.doInsert binds by position */
	static final String[] COLUMNS = { "SerialID INTEGER PRIMARY KEY AUTOINCREMENT", "CompanyID INTEGER",
			"ScanDate TEXT", "CarNo TEXT", "ScanEchelon INTEGER", "SellNo TEXT", "CustomerID INTEGER", "ItemID INTEGER",
			"Qty REAL", "Qty_Unit TEXT", "U1_Qty REAL", "U1_Unit TEXT", "U2_Qty REAL", "U2_Unit TEXT", "U3_Qty REAL",
			"U3_Unit TEXT" };
	/**
	 * The same columns, in the same order, as BaseScan's keys; getCreateIndexCMD builds the index
	 * over them, e.g. a table of company 3 gets an index named with the suffix _3_key.
	 */
	static final String[] KEYS = { "CompanyID", "ScanDate", "CarNo", "ScanEchelon", "SellNo" };
	/** cursor indexes 0..15 follow this order */
	protected static final String[] READ_SCANSELL_PROJECTION = names(COLUMNS);
	/**
	 * Each projected name maps to itself.
	 */
	protected static final Map<String, String> projectionMap = identityMap(READ_SCANSELL_PROJECTION);

	/**
	 * As in BaseScan, these fields are separate from BaseOM's value map used by the inherited
	 * CRUD.
	 */
	private long serialID;
	private int companyID;
	private Date scanDate;
	private String carNo;
	private int scanEchelon;
	private String sellNo;
	private int customerID;
	private int itemID;
	/**
	 * Qty goes with Qty_Unit, and each of the U1 to U3 quantities with its own unit column.
	 */
	private double qty;
	private String qty_Unit;
	private double u1_Qty;
	private String u1_Unit;
	private double u2_Qty;
	private String u2_Unit;
	private double u3_Qty;
	private String u3_Unit;

	protected BaseScanDetail() {
		// Per company, so getdb sets the company before the table name is built.
		super(true, COLUMNS, KEYS);
	}

	public long getSerialID() { return serialID; }
	public void setSerialID(long serialID) { this.serialID = serialID; }
	public int getCompanyID() { return companyID; }
	public void setCompanyID(int companyID) { this.companyID = companyID; }
	public Date getScanDate() { return scanDate; }
	public void setScanDate(Date scanDate) { this.scanDate = scanDate; }
	public String getCarNo() { return carNo; }
	public void setCarNo(String carNo) { this.carNo = carNo; }
	public int getScanEchelon() { return scanEchelon; }
	public void setScanEchelon(int scanEchelon) { this.scanEchelon = scanEchelon; }
	public String getSellNo() { return sellNo; }
	public void setSellNo(String sellNo) { this.sellNo = sellNo; }
	public int getCustomerID() { return customerID; }
	public void setCustomerID(int customerID) { this.customerID = customerID; }
	public int getItemID() { return itemID; }
	public void setItemID(int itemID) { this.itemID = itemID; }
	public double getQty() { return qty; }
	public void setQty(double qty) { this.qty = qty; }
	public String getQty_Unit() { return qty_Unit; }
	public void setQty_Unit(String qty_Unit) { this.qty_Unit = qty_Unit; }
	public double getU1_Qty() { return u1_Qty; }
	public void setU1_Qty(double u1_Qty) { this.u1_Qty = u1_Qty; }
	public String getU1_Unit() { return u1_Unit; }
	public void setU1_Unit(String u1_Unit) { this.u1_Unit = u1_Unit; }
	public double getU2_Qty() { return u2_Qty; }
	public void setU2_Qty(double u2_Qty) { this.u2_Qty = u2_Qty; }
	public String getU2_Unit() { return u2_Unit; }
	public void setU2_Unit(String u2_Unit) { this.u2_Unit = u2_Unit; }
	public double getU3_Qty() { return u3_Qty; }
	public void setU3_Qty(double u3_Qty) { this.u3_Qty = u3_Qty; }
	public String getU3_Unit() { return u3_Unit; }
	public void setU3_Unit(String u3_Unit) { this.u3_Unit = u3_Unit; }
}
