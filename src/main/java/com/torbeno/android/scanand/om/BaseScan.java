/*
 * Defines the per-company table of Scan rows: its column definitions, a projection built from them
 * and an identity projection map, plus plain fields with accessors for one row. The constructor
 * registers the table with BaseOM as per company, keyed on CompanyID, ScanDate, CarNo, ScanEchelon
 * and SellNo, which getCreateIndexCMD also uses for the index.
 */
package com.torbeno.android.scanand.om;

import java.util.Date;
import java.util.Map;

/**
 * 上架檔 Scan: 每車次/檔別 (XIJ/CHG 為每銷售單號) 一筆
 */
public abstract class BaseScan extends BaseOM<Scan> {
	private static final long serialVersionUID = 1L;

	/** table order: Scan.doInsert binds by position; isFinish is never bound, so it defaults to 0 */
	private static final String[] COLUMNS = { "SerialID INTEGER PRIMARY KEY AUTOINCREMENT", "CompanyID INTEGER",
			"ScanDate TEXT", "CarNo TEXT", "CarName TEXT", "ScanEchelon INTEGER", "SellCount INTEGER", "SellNo TEXT",
			"CustomerNo TEXT", "ShortName TEXT", "isFinish INTEGER DEFAULT 0" };
	/** cursor indexes 0..10 follow this order */
	protected static final String[] READ_SCAN_PROJECTION = names(COLUMNS);
	/**
	 * Each projected name maps to itself, e.g. "CarNo" to "CarNo".
	 */
	protected static final Map<String, String> projectionMap = identityMap(READ_SCAN_PROJECTION);

	/**
	 * These fields are separate from BaseOM's value map, which the inherited CRUD methods read and
	 * write.
	 */
	private long serialID;
	private int companyID;
	private Date scanDate;
	private String carNo;
	private String carName;
	private int scanEchelon;
	private int sellCount;
	private String sellNo;
	private String customerNO;
	private String shortName;
	/**
	 * Corresponds to the isFinish column.
	 */
	private boolean finish;

	protected BaseScan() {
		super(true, COLUMNS, "CompanyID", "ScanDate", "CarNo", "ScanEchelon", "SellNo");
	}

	public long getSerialID() { return serialID; }
	public void setSerialID(long serialID) { this.serialID = serialID; }
	public int getCompanyID() { return companyID; }
	public void setCompanyID(int companyID) { this.companyID = companyID; }
	public Date getScanDate() { return scanDate; }
	public void setScanDate(Date scanDate) { this.scanDate = scanDate; }
	public String getCarNo() { return carNo; }
	public void setCarNo(String carNo) { this.carNo = carNo; }
	public String getCarName() { return carName; }
	public void setCarName(String carName) { this.carName = carName; }
	public int getScanEchelon() { return scanEchelon; }
	public void setScanEchelon(int scanEchelon) { this.scanEchelon = scanEchelon; }
	public int getSellCount() { return sellCount; }
	public void setSellCount(int sellCount) { this.sellCount = sellCount; }
	public String getSellNo() { return sellNo; }
	public void setSellNo(String sellNo) { this.sellNo = sellNo; }
	public String getCustomerNO() { return customerNO; }
	public void setCustomerNO(String customerNO) { this.customerNO = customerNO; }
	public String getShortName() { return shortName; }
	public void setShortName(String shortName) { this.shortName = shortName; }
	public boolean isFinish() { return finish; }
	public void setFinish(boolean finish) { this.finish = finish; }
}
