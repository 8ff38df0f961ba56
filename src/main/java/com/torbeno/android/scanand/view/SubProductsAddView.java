/*
 * Holds the fields of one product row in the add-product list. Only the item id, number, name, the
 * first three units and isActivated have getters. The serial, company id, prices, ratios, stock
 * and the other fields are set but cannot be read through this class, so code that needs them must
 * take them from the product record itself.
 */
package com.torbeno.android.scanand.view;

/**
 * 新增商品: 商品列表的一列 (Products)
 */
public class SubProductsAddView {
	private long serialID;
	private int companyID;
	private int itemID;
	private String itemNO;
	private String itemNM;
	private String dimension;
	/**
	 * unit is kept apart from unit1 to unit5 and has no getter; of the five numbered units, only
	 * unit1 to unit3 can be read back.
	 */
	private String unit;
	private String unit1;
	private String unit2;
	private String unit3;
	private String unit4;
	private String unit5;
	private String piece;
	private double ratio1;
	private double ratio2;
	private double ratio3;
	private String classify;
	private String suplNO;
	private String barCode;
	private double salePrice;
	private double suggestPrice;
	private String kind;
	private String newProduct;
	private String noReturn;
	private int sellDays;
	private double realStock;
	/** the selected row */
	private boolean isActivated;

	public void setSerialID(long serialID) {
		this.serialID = serialID;
	}
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}
	public int getItemID() {
		return itemID;
	}
	public void setItemID(int itemID) {
		this.itemID = itemID;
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
	public void setDimension(String dimension) {
		this.dimension = dimension;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getUnit1() {
		return unit1;
	}
	public void setUnit1(String unit1) {
		this.unit1 = unit1;
	}
	public String getUnit2() {
		return unit2;
	}
	public void setUnit2(String unit2) {
		this.unit2 = unit2;
	}
	public String getUnit3() {
		return unit3;
	}
	public void setUnit3(String unit3) {
		this.unit3 = unit3;
	}
	public void setUnit4(String unit4) {
		this.unit4 = unit4;
	}
	public void setUnit5(String unit5) {
		this.unit5 = unit5;
	}
	public void setPiece(String piece) {
		this.piece = piece;
	}
	public void setRatio1(double ratio1) {
		this.ratio1 = ratio1;
	}
	public void setRatio2(double ratio2) {
		this.ratio2 = ratio2;
	}
	public void setRatio3(double ratio3) {
		this.ratio3 = ratio3;
	}
	public void setClassify(String classify) {
		this.classify = classify;
	}
	public void setSuplNO(String suplNO) {
		this.suplNO = suplNO;
	}
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}
	public void setSalePrice(double salePrice) {
		this.salePrice = salePrice;
	}
	public void setSuggestPrice(double suggestPrice) {
		this.suggestPrice = suggestPrice;
	}
	public void setKind(String kind) {
		this.kind = kind;
	}
	public void setNewProduct(String newProduct) {
		this.newProduct = newProduct;
	}
	public void setNoReturn(String noReturn) {
		this.noReturn = noReturn;
	}
	public void setSellDays(int sellDays) {
		this.sellDays = sellDays;
	}
	public void setRealStock(double realStock) {
		this.realStock = realStock;
	}
	/**
	 * The selection flag is screen state only; it stays false until a caller sets it.
	 */
	public boolean isActivated() {
		return isActivated;
	}
	public void setActivated(boolean activated) {
		this.isActivated = activated;
	}
}
