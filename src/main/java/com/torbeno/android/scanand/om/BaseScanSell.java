/*
 * Fixes the shared detail layout's type to ScanSell, so its queries return ScanSell rows.
 */
package com.torbeno.android.scanand.om;

/**
 * 銷售明細 ScanSell
 */
public abstract class BaseScanSell extends BaseScanDetail<ScanSell> {
	private static final long serialVersionUID = 1L;
}
