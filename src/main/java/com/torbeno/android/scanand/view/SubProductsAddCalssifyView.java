/*
 * Holds one classify value for the add-product screen's classify choices.
 */
package com.torbeno.android.scanand.view;

/**
 * 新增商品: 分類
 */
public class SubProductsAddCalssifyView {
	private String classify;

	public String getClassify() {
		return classify;
	}
	public void setClassify(String classify) {
		this.classify = classify;
	}
}
