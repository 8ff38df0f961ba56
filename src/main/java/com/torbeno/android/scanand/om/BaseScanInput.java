/*
 * Fixes the shared detail layout's type to ScanInput, so its queries return ScanInput rows.
 */
package com.torbeno.android.scanand.om;

/**
 * 盤點明細 ScanInput: 欄位與 ScanSell 相同
 */
public abstract class BaseScanInput extends BaseScanDetail<ScanInput> {
	private static final long serialVersionUID = 1L;
}
