/*
 * Holds one scan input detail line for display: its key fields, the product number and name filled
 * from a separate Products lookup, up to three quantity/unit pairs, and a selection flag.
 * QueryScanInputDataAdapter fills it in gatherData and reads it in getView. In getView, a null
 * second or third unit means that pair is left out of the quantity cell.
 */
package com.torbeno.android.scanand.view;

import java.util.Date;

public class QueryScanInputView {
	
	/**
	 * 系統序號（自動增號, PK)
	 */
	private long serialID;

	/**
	 * 公司代碼
	 */
	private int companyID;
	
	/**
	 * 進貨日期
	 */
	private Date scanDate;
	
	/**
	 * 車代號
	 */
	private String carNo;
	
	/**
	 * 校售梯次
	 */
	private int scanEchelon;
	
	/**
	 * 銷售編號
	 */
	private String sellNo;
	
	/**
	 * 顧客代碼
	 */
	private int customerID;
	
	/**
	 * 品號
	 */
	private int itemID;
	
	/**
	 * 品號-品名
	 */
	private String itemNO;
	/**
	 * Product name; stays null when the product lookup in gatherData finds no row.
	 */
	private String itemNM;
	
	/**
	 * 數量
	 */
	private double qty;
	
	/**
	 * 計量單位
	 */
	private String qty_Unit;
	
	/**
	 * 庫存數量一
	 */
	private double u1_Qty;
	
	/**
	 * 庫存單位一
	 */
	private String u1_Unit;
	
	/**
	 * 庫存數量二
	 */
	private double u2_Qty;
	
	/**
	 * 庫存單位二
	 */
	private String u2_Unit;
	
	/**
	 * 庫存數量三
	 */
	private double u3_Qty;
	
	/**
	 * 庫存單位三
	 */
	private String u3_Unit;
	
	/**
	 * 是否為選取該行 isActivated
	 */
	private boolean isActivated;

	// ===============================================
	// set & get
	// ===============================================
	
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

	public int getScanEchelon() {
		return scanEchelon;
	}

	public void setScanEchelon(int scanEchelon) {
		this.scanEchelon = scanEchelon;
	}

	public String getSellNo() {
		return sellNo;
	}

	public void setSellNo(String sellNo) {
		this.sellNo = sellNo;
	}

	public int getCustomerID() {
		return customerID;
	}

	public void setCustomerID(int customerID) {
		this.customerID = customerID;
	}

	/**
	 * Used both to find the product's number and name and to look up the suggested price.
	 */
	public int getItemID() {
		return itemID;
	}

	public void setItemID(int itemID) {
		this.itemID = itemID;
	}

	/**
	 * Copied from the query result, but the adapter's getView does not show it; the displayed
	 * quantity comes from the three u-pairs.
	 */
	public double getQty() {
		return qty;
	}

	public void setQty(double qty) {
		this.qty = qty;
	}

	public String getQty_Unit() {
		return qty_Unit;
	}

	public void setQty_Unit(String qty_Unit) {
		this.qty_Unit = qty_Unit;
	}

	/**
	 * Formatted with the adapter's fixed fraction digits and always shown, followed by the first
	 * unit.
	 */
	public double getU1_Qty() {
		return u1_Qty;
	}

	public void setU1_Qty(double u1_Qty) {
		this.u1_Qty = u1_Qty;
	}

	public String getU1_Unit() {
		return u1_Unit;
	}

	public void setU1_Unit(String u1_Unit) {
		this.u1_Unit = u1_Unit;
	}

	public double getU2_Qty() {
		return u2_Qty;
	}

	public void setU2_Qty(double u2_Qty) {
		this.u2_Qty = u2_Qty;
	}

	/**
	 * A null value makes getView skip the "/qty unit" part for the second pair.
	 */
	public String getU2_Unit() {
		return u2_Unit;
	}

	public void setU2_Unit(String u2_Unit) {
		this.u2_Unit = u2_Unit;
	}

	public double getU3_Qty() {
		return u3_Qty;
	}

	public void setU3_Qty(double u3_Qty) {
		this.u3_Qty = u3_Qty;
	}

	/**
	 * A null value makes getView skip the third pair.
	 */
	public String getU3_Unit() {
		return u3_Unit;
	}

	public void setU3_Unit(String u3_Unit) {
		this.u3_Unit = u3_Unit;
	}

	public String getItemNO() {
		return itemNO;
	}

	public void setItemNO(String itemNO) {
		this.itemNO = itemNO;
	}

	public String getItemNM() {
		return itemNM;
	}

	public void setItemNM(String itemNM) {
		this.itemNM = itemNM;
	}

	/**
	 * False by default, because gatherData never sets it; when true, getView marks every cell of
	 * the row as activated.
	 */
	public boolean isActivated() {
		return isActivated;
	}

	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}
	
}
