/*
 * Holds one supplier choice, number and name, for the add-product screen; check the number for
 * null before using it as a key.
 */
package com.torbeno.android.scanand.view;

/**
 * 新增商品: 廠商
 */
public class SubProductsAddSuppliersView {
	/** null for the "all suppliers" row */
	private String supplierNO;
	private String supplierNM;

	public String getSupplierNO() {
		return supplierNO;
	}
	public void setSupplierNO(String supplierNO) {
		this.supplierNO = supplierNO;
	}
	public String getSupplierNM() {
		return supplierNM;
	}
	public void setSupplierNM(String supplierNM) {
		this.supplierNM = supplierNM;
	}
}
