package com.torbeno.android.scanand.om;

import com.torbeno.android.scanand.ScanDBAdapter;

import java.util.Map;

/**
 * 下載資料的存檔: detail 為一筆伺服器資料 (欄位名 -> 值)
 */
public interface ProcessDownloadInterface {
	/** @return true when the row is stored */
	boolean processDownload(ScanDBAdapter dba, Map<String, String> detail, boolean isOnlyInsert);
}
