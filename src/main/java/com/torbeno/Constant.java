/*
 * Holds the shared date formats and two helpers that format or parse a date with any pattern,
 * using sdf (yyyy-MM-dd) when the pattern is null or empty; parsing never throws.
 */
package com.torbeno;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 共用常數: 日期格式
 */
public class Constant {
	/** 畫面與 adapter 之間傳遞的日期文字 */
	public static DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/** SQLite 中 ScanDate 的格式 (同 BaseOM.sdf), 以文字比較 */
	public static DateFormat sqliteDF = new SimpleDateFormat("yyyy-MM-dd");
	/** 無分隔符號的日期, 可用於檔名 */
	public static DateFormat sqliteDFS = new SimpleDateFormat("yyyyMMdd");
	/** 版本鍵值 yyyy.MM.dd.HH */
	public static DateFormat versionSDF = new SimpleDateFormat("yyyy.MM.dd.HH");

	/** 依公司日期格式輸出; 無格式時用 sdf */
	public static String getDateFormat(Date date, String pattern) {
		return toFormat(pattern).format(date);
	}

	/** 依公司日期格式解析; 文字不合時回傳 null */
	public static Date getDateFromFormat(String text, String pattern) {
		try {
			// Null text returns null before any format is built, and unparseable text is caught
			// below and also gives null, so callers test only for null.
			return text == null ? null : toFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static DateFormat toFormat(String pattern) {
		return isEmpty(pattern) ? sdf : new SimpleDateFormat(pattern);
	}
}
