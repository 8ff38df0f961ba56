/*
 * Opens scanand.db lazily through one SQLiteOpenHelper, creating only the shared tables when the
 * file is new, and caches one InsertHelper per table. endTransaction closes the helpers and the
 * database; a later getdb reopens it through the same helper with an empty cache. The companyID it
 * carries is what the download passes to each table's setTableCompanyID.
 */
package com.torbeno.android.scanand;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torbeno.android.scanand.om.BaseOM;
import com.torbeno.android.scanand.om.CompanyName;
import com.torbeno.android.scanand.om.Customers;
import com.torbeno.android.scanand.om.PrdtUnits;
import com.torbeno.android.scanand.om.Products;
import com.torbeno.android.scanand.om.Scan;
import com.torbeno.android.scanand.om.ScanInput;
import com.torbeno.android.scanand.om.ScanSell;
import com.torbeno.android.scanand.om.Settings;
import com.torbeno.android.scanand.om.SiteIPList;
import com.torbeno.android.scanand.om.SiteInfo;
import com.torbeno.android.scanand.om.SuggestPrice;
import com.torbeno.android.scanand.om.Suppliers;

import java.util.HashMap;
import java.util.Map;

/**
 * 資料庫 scanand.db. Every statement commits at once (no transaction is held open), so a write is
 * kept as soon as it returns. The connection stays open for the adapter's life and is shared by
 * the screens and the download; endTransaction closes it, and getdb opens it again when needed.
 */
public class ScanDBAdapter {
	private static final String TAG = "ScanDBAdapter";
	private static final String DATABASE_NAME = "scanand.db";
	private static final int DATABASE_VERSION = 1;

	/** 每家公司各一組的資料表 (SetCompanyFragment 為所選公司建立) */
	public static BaseOM<?>[] DATABASE_TABLES_FOR_DOWNLOAD = { new Scan(), new ScanInput(), new ScanSell(),
			new Products(), new PrdtUnits(), new Suppliers(), new Customers(), new SuggestPrice() };

	private Context ctx;
	/**
	 * Only stored and returned; nothing in this class acts on it.
	 */
	private final boolean isTransaction;
	private int companyID;
	private SQLiteOpenHelper helper;
	private final Map<String, DatabaseUtils.InsertHelper> insertHelpers = new HashMap<String, DatabaseUtils.InsertHelper>();

	public ScanDBAdapter(Context ctx, boolean isTransaction, int companyID) {
		this.ctx = ctx;
		this.isTransaction = isTransaction;
		this.companyID = companyID;
	}

	public synchronized SQLiteDatabase getdb() {
		if (helper == null) {
			// Built with the application context, so the helper keeps no activity referenced after
			// that activity ends.
			helper = new SQLiteOpenHelper(ctx.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					// 共用資料表
					for (BaseOM<?> om : new BaseOM<?>[] { new Settings(), new SiteInfo(), new SiteIPList(), new CompanyName() }) {
						db.execSQL(om.getCreateCMD());
						for (String cmd : om.getCreateIndexCMD()) {
							db.execSQL(cmd);
						}
					}
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		// Returns the open database, or reopens it after endTransaction has closed the helper.
		return helper.getWritableDatabase();
	}

	/** Kept open (see the class comment): nothing waits for a close to be stored. */
	public void closedb() {
	}

	/** 依欄位位置 bind 的新增 (one per table, on the open database) */
	public synchronized DatabaseUtils.InsertHelper getInsertHelper(String tableName) {
		DatabaseUtils.InsertHelper ih = insertHelpers.get(tableName);
		if (ih == null) {
			// A cached helper is tied to the connection open when it was made; endTransaction
			// clears the cache, so new helpers are made after a reopen.
			ih = new DatabaseUtils.InsertHelper(getdb(), tableName);
			insertHelpers.put(tableName, ih);
		}
		return ih;
	}

	public boolean isTransaction() {
		return isTransaction;
	}

	/** 關閉資料庫 */
	public synchronized void endTransaction() {
		for (DatabaseUtils.InsertHelper ih : insertHelpers.values()) {
			ih.close();
		}
		insertHelpers.clear();
		if (helper != null) {
			helper.close();
		}
		Log.d(TAG, "database closed");
	}

	public int getCompanyID() {
		return companyID;
	}

	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}
}
