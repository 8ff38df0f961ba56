/*
 * Gives each OM subclass its SQLite table definition and CRUD. The subclass passes its column
 * definitions, its key columns and whether the table is per company; an instance then serves both
 * as the row being written and as the criteria of its own query. Every operation first calls
 * getdb, which for per-company tables copies the adapter's company so getTableName names the right
 * table, and ends by closing the database. Queries read each row into a new instance of the same
 * class, and single-row operations leave their outcome in rid for the caller to check.
 */
package com.torbeno.android.scanand.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.torbeno.android.scanand.ScanDBAdapter;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * OM 的共用基底. 每個 instance 同時是一筆資料與自身查詢的條件; rid: 0 = 找到/完成, -1 = 找不到/失敗.
 * 每家公司各有一組資料表, 名稱 = 類別名_公司代號 (例 Scan_12), 公司代號於 getdb 時取自 ScanDBAdapter;
 * 共用資料表 (Settings, SiteInfo, SiteIPList, CompanyName) 名稱 = 類別名.
 * The OMs other than the Scan family keep their column values as text in a map (SQLite converts them
 * by column type), which lets the CRUD methods here serve them all.
 */
public abstract class BaseOM<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Taken from the runtime class, so log lines carry the concrete OM's name.
	 */
	protected final String TAG = getClass().getSimpleName();
	/** ScanDate 在 SQLite 中的格式 (依文字排序即依日期) */
	protected DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/** 伺服器下載資料中的日期格式 */
	protected DateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd");

	/**
	 * Starts at -1 and is reset by done and fillFirst; callers read it after a call to learn the
	 * outcome.
	 */
	private long rid = -1;
	/**
	 * Stays 0 until getdb or setTableCompanyID sets it, so a per-company name built before either
	 * ends in _0.
	 */
	private int tableCompanyID;
	private final boolean perCompany;
	/** "Name TYPE" of each column, in table order */
	private final String[] columns;
	/** the key columns: the index, and the key of the map-based CRUD methods */
	private final String[] keys;
	/** column values of the map-based OMs; "SerialID" holds the rowid */
	private final TreeMap<String, String> values = new TreeMap<String, String>();

	/**
	 * keys must be column names of this table: they feed the index and the where clauses of
	 * doUpdate, doDelete and findByKey.
	 */
	protected BaseOM(boolean perCompany, String[] columns, String... keys) {
		this.perCompany = perCompany;
		this.columns = columns;
		this.keys = keys;
	}

	/** the column names of "Name TYPE" definitions */
	protected static String[] names(String[] columns) {
		String[] names = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			// Takes the text before the first space, e.g. "ScanDate TEXT" gives "ScanDate"; a
			// definition with no space makes indexOf return -1 and substring throw.
			names[i] = columns[i].substring(0, columns[i].indexOf(' '));
		}
		return names;
	}

	/** projection map naming each column as itself */
	protected static Map<String, String> identityMap(String[] names) {
		Map<String, String> map = new HashMap<String, String>();
		for (String name : names) {
			map.put(name, name);
		}
		return map;
	}

	/** 開啟DB; a per-company table takes its company from the adapter */
	protected SQLiteDatabase getdb(ScanDBAdapter dba) {
		// Shared tables keep their default; per-company ones must read the company here, before
		// getTableName is evaluated.
		if (perCompany) {
			tableCompanyID = dba.getCompanyID();
		}
		return dba.getdb();
	}

	protected void closedb(ScanDBAdapter dba) {
		dba.closedb();
	}

	protected boolean executeBySql(ScanDBAdapter dba, String sql) {
		try {
			getdb(dba).execSQL(sql);
			return true;
		} catch (SQLException e) {
			Log.e(TAG, sql, e);
			return false;
		} finally {
			closedb(dba);
		}
	}

	public String getTableName() {
		// Example: Products read through an adapter of company 3 gives Products_3; shared tables
		// ignore tableCompanyID.
		return perCompany ? getClass().getSimpleName() + "_" + tableCompanyID : getClass().getSimpleName();
	}

	public void setTableCompanyID(int companyID) {
		tableCompanyID = companyID;
	}

	public String getCreateCMD() {
		return "create table if not exists " + getTableName() + " (" + TextUtils.join(", ", columns) + ")";
	}

	/**
	 * One index over all key columns in order, e.g. create index if not exists CompanyName_key on
	 * CompanyName (AccountNo,CompanyID).
	 */
	public String[] getCreateIndexCMD() {
		return new String[] { "create index if not exists " + getTableName() + "_key on " + getTableName()
				+ " (" + TextUtils.join(",", keys) + ")" };
	}

	public long getRid() {
		return rid;
	}

	public void setRid(long rid) {
		this.rid = rid;
	}

	/** 清除資料表 (Scan and ScanInput keep their last ten days) */
	public boolean deleteAllData(ScanDBAdapter dba, String userNo) {
		// The SQL argument below is built before executeBySql opens the database, so the company
		// must already be set here.
		getdb(dba); // the table name takes the adapter's company
		return executeBySql(dba, "delete from " + getTableName());
	}

	/** 下載某日前清除 (ScanSell, SuggestPrice): the rows before Scan's ten days and those of lineDate (sdf2); the other dates stay */
	public boolean deleteDataOfDate(ScanDBAdapter dba, String lineDate) throws ParseException {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -10);
		// The first argument is today minus ten days in sdf; the second turns lineDate from sdf2
		// into sdf so it compares with the stored ScanDate text; a malformed lineDate throws
		// ParseException before anything is deleted.
		String[] args = { sdf.format(cal.getTime()), sdf.format(sdf2.parse(lineDate)) };
		getdb(dba).delete(getTableName(), "ScanDate<? or ScanDate=?", args);
		closedb(dba);
		return true;
	}

	public T doInsert(ScanDBAdapter dba) {
		// Java evaluates getdb(dba) before getTableName(), so the name already carries the
		// company; insert returns -1 on failure, which becomes rid -1.
		return done(dba, getdb(dba).insert(getTableName(), null, contentValues()) != -1);
	}

	/** 依 key 更新 */
	public T doUpdate(ScanDBAdapter dba) {
		List<String> args = new ArrayList<String>();
		String where = where(keys, args);
		return done(dba, getdb(dba).update(getTableName(), contentValues(), where, args.toArray(new String[0])) > 0);
	}

	/** 依 key 刪除 */
	public T doDelete(ScanDBAdapter dba) {
		return done(dba, deleteBy(dba, keys) > 0);
	}

	/** 依 key 查詢, 找到時填入本筆 */
	public T findByKey(ScanDBAdapter dba) {
		return fillFirst(queryBy(dba, null, keys));
	}

	public T queryBySerialID(ScanDBAdapter dba) {
		// number gives 0 when SerialID is unset, so an OM not read from the table looks up rowid
		// 0.
		String[] args = { String.valueOf((long) number("SerialID")) };
		return fillFirst(query(dba, "rowid=?", args, null, null));
	}

	/** processDownload of the map-based OMs: insert the row, or with isOnlyInsert false update the row of the same key and insert it only when there is none */
	protected boolean storeDownload(ScanDBAdapter dba, Map<String, String> detail, boolean isOnlyInsert) {
		// Clearing first keeps the values of a previous row from leaking into this one.
		values.clear();
		values.putAll(detail);
		if (!isOnlyInsert) {
			// doUpdate leaves rid 0 when at least one row changed and -1 when none matched, which
			// decides the insert below.
			doUpdate(dba);
		}
		if (isOnlyInsert || rid < 0) {
			doInsert(dba);
		}
		// Example: isOnlyInsert false and no row with this key; the update leaves rid -1, the
		// insert runs, and a successful insert makes this return true.
		return rid >= 0;
	}

	/** rows whose cols equal this OM's values (a null value matches NULL) */
	protected List<T> queryBy(ScanDBAdapter dba, String orderBy, String... cols) {
		List<String> args = new ArrayList<String>();
		String where = where(cols, args);
		return query(dba, where, args.toArray(new String[0]), null, orderBy);
	}

	/** rows of this table, each read into a new OM of this class */
	@SuppressWarnings("unchecked")
	protected List<T> query(ScanDBAdapter dba, String where, String[] args, String groupBy, String orderBy) {
		List<T> result = new ArrayList<T>();
		// The rowid is read under the name SerialID; where SerialID is an INTEGER PRIMARY KEY, the
		// "*" column of that name is the same rowid, so both give one value.
		Cursor c = getdb(dba).query(getTableName(), new String[] { "rowid AS SerialID", "*" }, where, args,
				groupBy, null, orderBy);
		try {
			while (c.moveToNext()) {
				// Each concrete OM needs a no-argument constructor reachable by reflection; a
				// failure is rethrown as IllegalStateException.
				BaseOM<T> row = (BaseOM<T>) getClass().getDeclaredConstructor().newInstance();
				for (int i = 0; i < c.getColumnCount(); i++) {
					// Every column is read as text, numbers included, and a SQL NULL is stored as
					// a null value.
					row.values.put(c.getColumnName(i), c.getString(i));
				}
				result.add((T) row);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			// The cursor and database are closed even when reflection fails.
			c.close();
			closedb(dba);
		}
		return result;
	}

	/** @return the number of rows deleted whose cols equal this OM's values */
	protected int deleteBy(ScanDBAdapter dba, String... cols) {
		List<String> args = new ArrayList<String>();
		String where = where(cols, args);
		int count = getdb(dba).delete(getTableName(), where, args.toArray(new String[0]));
		Log.d(TAG, "deleted " + count + " from " + getTableName());
		closedb(dba);
		return count;
	}

	protected String value(String col) {
		return values.get(col);
	}

	/** a numeric column (0 when null or not a number) */
	protected double number(String col) {
		try {
			// Example: "12.5" gives 12.5 and "abc" gives 0; callers that cast to int or long
			// truncate.
			return values.get(col) == null ? 0 : Double.parseDouble(values.get(col));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	protected void put(String col, Object value) {
		// Numbers are stored as text, e.g. 5 becomes "5"; a null keeps the key with a null value,
		// which where turns into an is null test.
		values.put(col, value == null ? null : String.valueOf(value));
	}

	/** the values of this table's columns that are set */
	private ContentValues contentValues() {
		ContentValues cv = new ContentValues();
		for (String name : names(columns)) {
			// Only this table's columns are written, so downloaded keys the table lacks are
			// dropped.
			if (values.containsKey(name)) {
				cv.put(name, values.get(name));
			}
		}
		return cv;
	}

	private String where(String[] cols, List<String> args) {
		StringBuilder sb = new StringBuilder();
		for (String col : cols) {
			// Example: cols {CompanyID, AccountNo} with CompanyID "5" and AccountNo null give
			// "CompanyID=? and AccountNo is null" and args ["5"].
			sb.append(sb.length() == 0 ? "" : " and ").append(col);
			if (values.get(col) == null) {
				sb.append(" is null");
			} else {
				sb.append("=?");
				args.add(values.get(col));
			}
		}
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private T fillFirst(List<T> rows) {
		if (!rows.isEmpty()) {
			// Only the first row is copied over the current values; columns it lacks keep their
			// old values.
			values.putAll(((BaseOM<T>) rows.get(0)).values);
		}
		// 0 when at least one row matched and -1 otherwise; the other rows are ignored.
		rid = rows.isEmpty() ? -1 : 0;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	private T done(ScanDBAdapter dba, boolean ok) {
		// Closes the database once the result is known, so callers never close it themselves.
		rid = ok ? 0 : -1;
		closedb(dba);
		return (T) this;
	}
}
