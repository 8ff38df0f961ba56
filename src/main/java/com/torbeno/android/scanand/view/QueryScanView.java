/*
 * Holds one row of the Scan list as a plain Serializable bean: the load's keys (company, date,
 * car, echelon), its sell no and the fields shown. isActivated is screen state only; BluetoothTest
 * shows the first row active at the start and the row of a scanned sell no taking over.
 */
package com.torbeno.android.scanand.view;

import java.io.Serializable;
import java.util.Date;

/**
 * 補貨單列表的一列 (Scan)
 */
public class QueryScanView implements Serializable {
	private static final long serialVersionUID = 1L;
	private long serialID;
	private int companyID;
	private Date scanDate;
	private String carNo;
	private String carName;
	private int scanEchelon;
	private int sellCount;
	private String sellNo;
	private String shortName;
	/**
	 * The getter is isFinish and the setter setFinish, following the bean naming for a boolean.
	 */
	private boolean isFinish;
	/** the selected row, not stored */
	private boolean isActivated;

	public long getSerialID() {
		return serialID;
	}
	public void setSerialID(long serialID) {
		this.serialID = serialID;
	}
	public int getCompanyID() {
		return companyID;
	}
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}
	public Date getScanDate() {
		return scanDate;
	}
	public void setScanDate(Date scanDate) {
		this.scanDate = scanDate;
	}
	public String getCarNo() {
		return carNo;
	}
	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}
	public String getCarName() {
		return carName;
	}
	public void setCarName(String carName) {
		this.carName = carName;
	}
	public int getScanEchelon() {
		return scanEchelon;
	}
	public void setScanEchelon(int scanEchelon) {
		this.scanEchelon = scanEchelon;
	}
	public int getSellCount() {
		return sellCount;
	}
	public void setSellCount(int sellCount) {
		this.sellCount = sellCount;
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
	public boolean isFinish() {
		return isFinish;
	}
	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}
	/**
	 * The list reads this flag to mark the chosen row; BaseDataAdapter itself never reads or sets
	 * it.
	 */
	public boolean isActivated() {
		return isActivated;
	}
	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}
}
