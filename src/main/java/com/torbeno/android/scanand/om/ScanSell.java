/*
 * Stores and reads scanned sales lines in a local SQLite table. Each row is identified by company,
 * scan date, car number, echelon and sell number, and carries a customer, an item and quantities
 * in up to three units. Callers fill this instance's key fields, call a method with a
 * ScanDBAdapter, and read the outcome from rid or from the returned object or list. rid is 0 or an
 * affected-row count on success and -1 on failure. processDownload combines findByKey with
 * doInsert or doUpdate to turn a downloaded map into a stored row, while the list queries build
 * fresh ScanSell objects and leave this instance unchanged.
 */
package com.torbeno.android.scanand.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.torbeno.android.scanand.ScanDBAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 取得所有銷售單號 OM<br>
 */
public class ScanSell extends BaseScanSell implements ProcessDownloadInterface {
	private static final long serialVersionUID = -5898136533524395426L;

	/**
	 * 新增一筆 ScanSell.
	 * 
	 * @param adapter
	 *            ScanDBAdapter
	 * @return ScanSell
	 */
	@Override
	public ScanSell doInsert(ScanDBAdapter adapter) {
		this.getdb(adapter);
		// The helper is obtained for this table after getdb, so the adapter must already have the
		// database open when the insert runs.
		DatabaseUtils.InsertHelper ih = adapter.getInsertHelper(this.getTableName());
		ih.prepareForInsert();
		// Bind indexes are the table's column positions and start at 2, so the column at position
		// 1 receives no value from this object; the order must match the table definition, not the
		// getter order.
		ih.bind(2, this.getCompanyID());
		// Dates are stored as text in the sdf format, the same format findByKey and the list
		// queries put into their ScanDate comparisons, so a row written here can be matched again
		// only through sdf.
		ih.bind(3, sdf.format(this.getScanDate()));
		ih.bind(4, this.getCarNo());
		ih.bind(5, this.getScanEchelon());
		ih.bind(6, this.getSellNo());
		ih.bind(7, this.getCustomerID());
		ih.bind(8, this.getItemID());
		ih.bind(9, this.getQty());
		ih.bind(10, this.getQty_Unit());
		ih.bind(11, this.getU1_Qty());
		ih.bind(12, this.getU1_Unit());
		ih.bind(13, this.getU2_Qty());
		ih.bind(14, this.getU2_Unit());
		ih.bind(15, this.getU3_Qty());
		ih.bind(16, this.getU3_Unit());
		// rid is 0 after a successful insert and -1 when execute returns -1, whatever it was before.
		long rid = ih.execute();
		if (rid != -1) {
			this.setRid(0);
		} else {
			this.setRid(-1);
		}
		return this;
	}

	/**
	 * 更新ScanSell
	 * 
	 * @param adapter
	 *            ScanDBAdapter
	 * @return ScanSell
	 */
	@Override
	public ScanSell doUpdate(ScanDBAdapter adapter) {
		// Rewrites every data column, key fields included, on the row whose SerialID this object
		// holds, so SerialID must be set first, for example by findByKey or queryBySerialID.
		SQLiteDatabase db = this.getdb(adapter);
		ContentValues initialValues = new ContentValues();
		initialValues.put("CompanyID", this.getCompanyID());
		initialValues.put("ScanDate", sdf.format(this.getScanDate()));
		initialValues.put("CarNo", this.getCarNo());
		initialValues.put("ScanEchelon", this.getScanEchelon());
		initialValues.put("SellNo", this.getSellNo());
		initialValues.put("CustomerID", this.getCustomerID());
		initialValues.put("ItemID", this.getItemID());
		initialValues.put("Qty", this.getQty());
		initialValues.put("Qty_Unit", this.getQty_Unit());
		initialValues.put("U1_Qty", this.getU1_Qty());
		initialValues.put("U1_Unit", this.getU1_Unit());
		initialValues.put("U2_Qty", this.getU2_Qty());
		initialValues.put("U2_Unit", this.getU2_Unit());
		initialValues.put("U3_Qty", this.getU3_Qty());
		initialValues.put("U3_Unit", this.getU3_Unit());

		String where = "SerialID=?";
		String whereArgs[] = { String.valueOf(this.getSerialID()) };
		long rid = db.update(this.getTableName(), initialValues, where,
				whereArgs);
		// update returns the number of rows changed, so rid becomes that count (normally 1); zero
		// matches is turned into -1 so callers can test rid < 0 for failure.
		this.setRid(rid);
		if (rid == 0) {
			this.setRid(-1);
		}
		this.closedb(adapter);
		return this;
	}

	/**
	 * 刪除ScanSell
	 * 
	 * @param adapter
	 *            ScanDBAdapter
	 * @return ScanSell
	 */
	@Override
	public ScanSell doDelete(ScanDBAdapter adapter) {
		// Removes the row by SerialID alone; the other fields of this object play no part in which
		// row is deleted.
		SQLiteDatabase db = this.getdb(adapter);
		String where = "SerialID=?";
		Log.d(TAG, "SerialID=" + this.getSerialID());
		String whereArgs[] = { String.valueOf(this.getSerialID()) };

		int rid = db.delete(this.getTableName(), where, whereArgs);
		Log.d(TAG, "rid=" + rid);
		// As in doUpdate, rid holds the number of rows removed, and -1 replaces 0 when no row had
		// that SerialID.
		this.setRid(rid);
		if (rid == 0) {
			this.setRid(-1);
		}
		this.closedb(adapter);
		return this;
	}

	@Override
	public ScanSell findByKey(ScanDBAdapter adapter) {
		SQLiteDatabase db = this.getdb(adapter);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(this.getTableName());
		qb.setProjectionMap(projectionMap);
		// appendWhere adds raw text, so every condition after the first starts with " and ".
		qb.appendWhere("CompanyID=" + this.getCompanyID()); // 公司
		qb.appendWhere(" and ScanDate='" + sdf.format(this.getScanDate()) + "'"); // 日期
		// String.valueOf turns a null car number into the text "null", so the query then compares
		// CarNo against that literal rather than failing; sqlEscapeString quotes the value and
		// doubles any embedded single quotes.
		qb.appendWhere(" and CarNo=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.getCarNo()))); // 車號
		qb.appendWhere(" and ScanEchelon=" + this.getScanEchelon()); // 檔別
		qb.appendWhere(" and SellNo=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.getSellNo()))); // 銷售單號
		Cursor c = qb.query(db, READ_SCANSELL_PROJECTION, null, null, null,
				null, null);
		if (c == null) {
			this.setRid(-1);
		} else {
			// Only the first matching row is read; if the key matches several rows, the rest are
			// ignored.
			boolean firstRec = c.moveToFirst();
			if (firstRec) {
				// Cursor indexes assume READ_SCANSELL_PROJECTION lists SerialID, CompanyID,
				// ScanDate, CarNo, ScanEchelon, SellNo, CustomerID, ItemID and then Qty, Qty_Unit
				// and the U1 to U3 pairs in that order; indexes 1 to 5 are skipped because they
				// are the key fields already on this object.
				this.setSerialID(c.getInt(0));
				this.setCustomerID(c.getInt(6));
				this.setItemID(c.getInt(7));
				this.setQty(c.getDouble(8));
				this.setQty_Unit(c.getString(9));
				this.setU1_Qty(c.getDouble(10));
				this.setU1_Unit(c.getString(11));
				this.setU2_Qty(c.getDouble(12));
				this.setU2_Unit(c.getString(13));
				this.setU3_Qty(c.getDouble(14));
				this.setU3_Unit(c.getString(15));
				this.setRid(0);
			} else {
				this.setRid(-1);
			}

			c.close();
			this.closedb(adapter);
		}
		return this;
	}

	@Override
	public ScanSell queryBySerialID(ScanDBAdapter adapter) {
		SQLiteDatabase db = this.getdb(adapter);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(this.getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("SerialID=" + this.getSerialID()); // SerialID

		Cursor c = qb.query(db, READ_SCANSELL_PROJECTION, null, null, null,
				null, null);
		if (c == null) {
			this.setRid(-1);
		} else {
			boolean firstRec = c.moveToFirst();
			if (firstRec) {
				this.setSerialID(c.getInt(0));
				this.setCompanyID(c.getInt(1));
				try {
					// A NULL ScanDate leaves the previous date on this object, while text that sdf
					// cannot parse clears it to null.
					if (c.getString(2) != null) {
						Date dt = sdf.parse(c.getString(2));
						this.setScanDate(dt);
					}
				} catch (ParseException e) {
					this.setScanDate(null);
				}
				this.setCarNo(c.getString(3));
				this.setScanEchelon(c.getInt(4));
				this.setSellNo(c.getString(5));
				this.setCustomerID(c.getInt(6));
				this.setItemID(c.getInt(7));
				this.setQty(c.getDouble(8));
				this.setQty_Unit(c.getString(9));
				this.setU1_Qty(c.getDouble(10));
				this.setU1_Unit(c.getString(11));
				this.setU2_Qty(c.getDouble(12));
				this.setU2_Unit(c.getString(13));
				this.setU3_Qty(c.getDouble(14));
				this.setU3_Unit(c.getString(15));
				this.setRid(0);
			} else {
				this.setRid(-1);
			}
			c.close();
			this.closedb(adapter);
		}
		return this;
	}

	/**
	 * 依據Key值取得明細資料，如果沒有，就新增
	 * 
	 * @param adapter
	 *            ScanDBAdapter
	 * @param detail
	 *            Map
	 * @param isOnlyInsert
	 *            boolean
	 * @return boolean
	 */
	@Override
	public boolean processDownload(ScanDBAdapter adapter,
			Map<String, String> detail, boolean isOnlyInsert) {
		boolean result = true;
		// Integer.parseInt throws NumberFormatException when a numeric entry is missing or not a
		// whole number, and Double.parseDouble throws for missing or malformed quantities; neither
		// is caught here, so bad input aborts the whole call.
		this.setCompanyID(Integer.parseInt(detail.get("CompanyID")));
		try {
			if (detail.get("ScanDate") != null) {
				// Downloaded dates are read with sdf2, while the database uses sdf; a parse
				// failure is only logged and the previous scan date stays in place.
				this.setScanDate(sdf2.parse(detail.get("ScanDate")));
			}
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage());
		}
		this.setCarNo(detail.get("CarNo"));
		this.setScanEchelon(Integer.parseInt(detail.get("ScanEchelon")));
		this.setSellNo(detail.get("SellNo"));
		// When isOnlyInsert is false, the lookup sets rid to 0 if the key already exists and to -1
		// if it does not; that value then chooses update or insert.
		if (!isOnlyInsert) {
			// 查詢是否存在，如果不存在，就直接新增，如果存在，就直接修改
			this.findByKey(adapter);
		}
		this.setCustomerID(Integer.parseInt(detail.get("CustomerID")));
		this.setItemID(Integer.parseInt(detail.get("ItemID")));
		this.setQty(Double.parseDouble(detail.get("Qty")));
		this.setQty_Unit(detail.get("Qty_Unit"));
		this.setU1_Qty(Double.parseDouble(detail.get("U1_Qty")));
		this.setU1_Unit(detail.get("U1_Unit"));
		this.setU2_Qty(Double.parseDouble(detail.get("U2_Qty")));
		this.setU2_Unit(detail.get("U2_Unit"));
		this.setU3_Qty(Double.parseDouble(detail.get("U3_Qty")));
		this.setU3_Unit(detail.get("U3_Unit"));
		// With isOnlyInsert true, no lookup is made and a new row is always inserted, even if one
		// with the same key exists.
		if (isOnlyInsert) {
			this.doInsert(adapter);
		} else {
			if (this.getRid() < 0) {
				// 查無資料，直接新增
				this.doInsert(adapter);
			} else {
				this.doUpdate(adapter);
			}
		}
		// Example: a stored match gives rid 0, doUpdate then sets rid to 1 and the method returns
		// true; a failed insert or an update that matched nothing leaves rid at -1 and the method
		// returns false.
		if (this.getRid() < 0) {
			result = false;
		}
		return result;
	}

	/**
	 * 取得 銷售單號 List
	 * 
	 * @param adapter
	 *            ScanDBAdapter
	 * @return List&lt;ScanSell&gt;
	 */
	public List<ScanSell> getScanSellBySellNo(ScanDBAdapter adapter) {
		// Returns every row sharing the full five-part key as a new ScanSell per row; with no scan
		// date set it returns an empty list without opening the database.
		List<ScanSell> result = new ArrayList<ScanSell>();
		if (this.getScanDate() != null) {
			SQLiteDatabase db = this.getdb(adapter);
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(this.getTableName());
			qb.setProjectionMap(projectionMap);
			qb.appendWhere("CompanyID=" + this.getCompanyID()); // 公司
			qb.appendWhere(" and ScanDate='" + sdf.format(this.getScanDate())
					+ "'"); // 日期
			qb.appendWhere(" and CarNo=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.getCarNo()))); // 車號
			qb.appendWhere(" and ScanEchelon=" + this.getScanEchelon()); // 檔別
			qb.appendWhere(" and SellNo=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.getSellNo()))); // 銷售單號
			Cursor c = qb.query(db, READ_SCANSELL_PROJECTION, null, null, null,
					null, null);
			// getCount() > 0 guarantees moveToFirst succeeds, which is why a do-while can read the
			// first row before advancing.
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					ScanSell om = new ScanSell();
					om.setSerialID(c.getInt(0));
					om.setCompanyID(c.getInt(1));
					try {
						if (c.getString(2) != null) {
							Date dt = sdf.parse(c.getString(2));
							om.setScanDate(dt);
						}
					} catch (ParseException e) {
						om.setScanDate(null);
					}
					om.setCarNo(c.getString(3));
					om.setScanEchelon(c.getInt(4));
					om.setSellNo(c.getString(5));
					om.setCustomerID(c.getInt(6));
					om.setItemID(c.getInt(7));
					om.setQty(c.getDouble(8));
					om.setQty_Unit(c.getString(9));
					om.setU1_Qty(c.getDouble(10));
					om.setU1_Unit(c.getString(11));
					om.setU2_Qty(c.getDouble(12));
					om.setU2_Unit(c.getString(13));
					om.setU3_Qty(c.getDouble(14));
					om.setU3_Unit(c.getString(15));
					// 加入List中
					result.add(om);
				} while (c.moveToNext());
			}
			c.close();
			this.closedb(adapter);
		}
		return result;
	}

	/**
	 * 判斷銷售單號是否有重複，並且顯示List
	 * 
	 * @param adapter
	 *            ScanDBAdapter
	 * @return List&lt;String&gt;
	 */
	public List<String> queryScanSellNo(ScanDBAdapter adapter) {
		// Lists the distinct sell numbers recorded for this company, date, car and echelon, sorted
		// ascending. Grouping by SellNo collapses repeated lines of the same sale into one entry,
		// and NULL sell numbers are left out.
		List<String> result = new ArrayList<String>();
		final String[] R_SCAN_PROJECTION = new String[] { "SellNo" };
		SQLiteDatabase db = this.getdb(adapter);
		Log.d(TAG, "getCompanyID=" + this.getCompanyID());
		// sdf.format is called on the scan date here and again below, so the scan date must be set
		// before calling.
		Log.d(TAG, "getScanDate=" + sdf.format(this.getScanDate()));
		Log.d(TAG, "getCarNo=" + this.getCarNo());
		Log.d(TAG, "getScanEchelon=" + this.getScanEchelon());
		// These values are bound to the ? placeholders in the same order they appear in the
		// selection string.
		String whereArgs[] = { String.valueOf(this.getCompanyID()),
				sdf.format(this.getScanDate()), this.getCarNo(),
				String.valueOf(this.getScanEchelon()) };
		Cursor c = db.query(this.getTableName(), R_SCAN_PROJECTION,
				"CompanyID=? and ScanDate=? and CarNo=? and ScanEchelon=?",
				whereArgs, "SellNo", null, "SellNo asc");
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				if (c.getString(0) != null) {
					result.add(c.getString(0));
				}
			} while (c.moveToNext());
		}
		c.close();
		this.closedb(adapter);
		return result;
	}

	/**
	 * 判斷銷售單號是否有重複
	 * 
	 * @param adapter
	 *            ScanDBAdapter
	 * @return List&lt;String&gt;
	 */
	public List<String> queryScanSellNo1(ScanDBAdapter adapter) {
		// The same query as queryScanSellNo narrowed to this object's SellNo. Because the group is
		// by that fixed SellNo, the list holds at most one entry, and an empty list means the sell
		// number is not yet stored under this key.
		List<String> result = new ArrayList<String>();
		final String[] R_SCAN_PROJECTION = new String[] { "SellNo" };
		SQLiteDatabase db = this.getdb(adapter);
		Log.d(TAG, "getCompanyID=" + this.getCompanyID());
		Log.d(TAG, "getScanDate=" + sdf.format(this.getScanDate()));
		Log.d(TAG, "getCarNo=" + this.getCarNo());
		Log.d(TAG, "getScanEchelon=" + this.getScanEchelon());
		Log.d(TAG, "getSellNo=" + this.getSellNo());

		String whereArgs[] = { String.valueOf(this.getCompanyID()),
				sdf.format(this.getScanDate()), this.getCarNo(),
				String.valueOf(this.getScanEchelon()), this.getSellNo() };
		Cursor c = db
				.query(this.getTableName(), R_SCAN_PROJECTION,
						"CompanyID=? and ScanDate=? and CarNo=? and ScanEchelon=? and SellNo=?",
						whereArgs, "SellNo", null, "SellNo asc");
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				if (c.getString(0) != null) {
					result.add(c.getString(0));
				}
			} while (c.moveToNext());
		}
		c.close();
		this.closedb(adapter);
		return result;
	}

	/**
	 * 取得 相同商品代號 List
	 * 
	 * @param adapter
	 *            ScanDBAdapter
	 * @return List&lt;ScanSell&gt;
	 */
	public List<ScanSell> getScanSellByItemID(ScanDBAdapter adapter) {
		// Returns all rows for this company, date, car and echelon that carry this object's
		// ItemID, across every sell number.
		List<ScanSell> result = new ArrayList<ScanSell>();
		if (this.getScanDate() != null) {
			SQLiteDatabase db = this.getdb(adapter);
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(this.getTableName());
			qb.setProjectionMap(projectionMap);
			qb.appendWhere("CompanyID=" + this.getCompanyID()); // 公司
			qb.appendWhere(" and ScanDate='" + sdf.format(this.getScanDate())
					+ "'"); // 日期
			qb.appendWhere(" and CarNo=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.getCarNo()))); // 車號
			qb.appendWhere(" and ScanEchelon=" + this.getScanEchelon()); // 檔別
			// The ItemID is written inside quotes here, unlike the ScanEchelon condition just
			// before it.
			qb.appendWhere(" and ItemID='" + this.getItemID() + "'"); // 商品代號
			Cursor c = qb.query(db, READ_SCANSELL_PROJECTION, null, null, null,
					null, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					ScanSell om = new ScanSell();
					om.setSerialID(c.getInt(0));
					om.setCompanyID(c.getInt(1));
					try {
						if (c.getString(2) != null) {
							Date dt = sdf.parse(c.getString(2));
							om.setScanDate(dt);
						}
					} catch (ParseException e) {
						om.setScanDate(null);
					}
					om.setCarNo(c.getString(3));
					om.setScanEchelon(c.getInt(4));
					om.setSellNo(c.getString(5));
					om.setCustomerID(c.getInt(6));
					om.setItemID(c.getInt(7));
					om.setQty(c.getDouble(8));
					om.setQty_Unit(c.getString(9));
					om.setU1_Qty(c.getDouble(10));
					om.setU1_Unit(c.getString(11));
					om.setU2_Qty(c.getDouble(12));
					om.setU2_Unit(c.getString(13));
					om.setU3_Qty(c.getDouble(14));
					om.setU3_Unit(c.getString(15));
					// 加入List中
					result.add(om);
				} while (c.moveToNext());
			}
			c.close();
			this.closedb(adapter);
		}
		return result;
	}

	/**
	 * 取得 相同銷售單號中,商品代號 List
	 * 
	 * @param adapter
	 *            ScanDBAdapter
	 * @return List&lt;ScanSell&gt;
	 */
	public List<ScanSell> getScanSellByItemID1(ScanDBAdapter adapter) {
		// Like getScanSellByItemID but also restricted to this object's SellNo, so only lines of
		// one sale that carry the item are returned.
		List<ScanSell> result = new ArrayList<ScanSell>();
		if (this.getScanDate() != null) {
			SQLiteDatabase db = this.getdb(adapter);
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(this.getTableName());
			qb.setProjectionMap(projectionMap);
			qb.appendWhere("CompanyID=" + this.getCompanyID()); // 公司
			qb.appendWhere(" and ScanDate='" + sdf.format(this.getScanDate())
					+ "'"); // 日期
			qb.appendWhere(" and CarNo=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.getCarNo()))); // 車號
			qb.appendWhere(" and ScanEchelon=" + this.getScanEchelon()); // 檔別
			qb.appendWhere(" and SellNo=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.getSellNo()))); // 銷售單號
			qb.appendWhere(" and ItemID='" + this.getItemID() + "'"); // 商品代號
			Cursor c = qb.query(db, READ_SCANSELL_PROJECTION, null, null, null,
					null, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					ScanSell om = new ScanSell();
					om.setSerialID(c.getInt(0));
					om.setCompanyID(c.getInt(1));
					try {
						if (c.getString(2) != null) {
							Date dt = sdf.parse(c.getString(2));
							om.setScanDate(dt);
						}
					} catch (ParseException e) {
						om.setScanDate(null);
					}
					om.setCarNo(c.getString(3));
					om.setScanEchelon(c.getInt(4));
					om.setSellNo(c.getString(5));
					om.setCustomerID(c.getInt(6));
					om.setItemID(c.getInt(7));
					om.setQty(c.getDouble(8));
					om.setQty_Unit(c.getString(9));
					om.setU1_Qty(c.getDouble(10));
					om.setU1_Unit(c.getString(11));
					om.setU2_Qty(c.getDouble(12));
					om.setU2_Unit(c.getString(13));
					om.setU3_Qty(c.getDouble(14));
					om.setU3_Unit(c.getString(15));
					// 加入List中
					result.add(om);
				} while (c.moveToNext());
			}
			c.close();
			this.closedb(adapter);
		}
		return result;
	}

	/**
	 * 取得 依商品代號加總的數量 List
	 * 
	 * @param adapter
	 *            ScanDBAdapter
	 * @return List&lt;ScanSell&gt;
	 */
	public List<ScanSell> getScanSellGroupByItemID(ScanDBAdapter adapter) {
		// Builds one object per ItemID for this company, date, car and echelon, summing U1_Qty,
		// U2_Qty and U3_Qty across all matching rows. Example: two rows for item 5 with U1_Qty 2
		// and 3 yield one object with U1_Qty 5.
		List<ScanSell> result = new ArrayList<ScanSell>();
		SQLiteDatabase db = this.getdb(adapter);
		// The unit columns are not aggregated, so SQLite returns them from one row of each group;
		// units that differ between rows of an item are not reflected.
		String sql = "select CompanyID,ScanDate,CarNo,ScanEchelon,ItemID,sum(U1_Qty), sum(U2_Qty), sum(U3_Qty),U1_Unit,U2_Unit,U3_Unit from "
				+ this.getTableName()
				+ " where CompanyID=? and ScanDate='"
				+ sdf.format(this.getScanDate())
				+ "' and CarNo="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(this.getCarNo()))
				+ " and ScanEchelon="
				+ this.getScanEchelon()
				+ " group by ItemID";
		Log.d(TAG, sql);
		// Only CompanyID is passed as a bound argument; the other conditions are already written
		// into the SQL text.
		String whereArgs[] = { String.valueOf(this.getCompanyID()) };
		Cursor c = db.rawQuery(sql, whereArgs);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				// The result objects carry no SerialID, SellNo, CustomerID, Qty or Qty_Unit; those
				// fields keep their default values.
				ScanSell om = new ScanSell();
				om.setCompanyID(c.getInt(0));
				try {
					if (c.getString(1) != null) {
						Date dt = sdf.parse(c.getString(1));
						om.setScanDate(dt);
					}
				} catch (ParseException e) {
					om.setScanDate(null);
				}
				om.setCarNo(c.getString(2));
				om.setScanEchelon(c.getInt(3));
				om.setItemID(c.getInt(4));
				om.setU1_Qty(c.getDouble(5));
				om.setU2_Qty(c.getDouble(6));
				om.setU3_Qty(c.getDouble(7));
				om.setU1_Unit(c.getString(8));
				om.setU2_Unit(c.getString(9));
				om.setU3_Unit(c.getString(10));
				result.add(om);
			} while (c.moveToNext());
		}
		c.close();
		this.closedb(adapter);
		return result;
	}

	/**
	 * 取得 相同銷售單號中,依商品代號加總的數量 List
	 * 
	 * @param adapter
	 *            ScanDBAdapter
	 * @return List&lt;ScanSell&gt;
	 */
	public List<ScanSell> getScanSellGroupByItemID1(ScanDBAdapter adapter) {
		// Same grouping as getScanSellGroupByItemID but limited to this object's SellNo, giving
		// per-item totals within one sale.
		List<ScanSell> result = new ArrayList<ScanSell>();
		SQLiteDatabase db = this.getdb(adapter);
		String sql = "select CompanyID,ScanDate,CarNo,ScanEchelon,SellNo,ItemID,sum(U1_Qty), sum(U2_Qty), sum(U3_Qty),U1_Unit,U2_Unit,U3_Unit from "
				+ this.getTableName()
				+ " where CompanyID=? and ScanDate='"
				+ sdf.format(this.getScanDate())
				+ "' and CarNo="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(this.getCarNo()))
				+ " and ScanEchelon="
				+ this.getScanEchelon()
				+ " and SellNo=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.getSellNo())) + " group by ItemID";
		Log.d(TAG, sql);
		String whereArgs[] = { String.valueOf(this.getCompanyID()) };
		Cursor c = db.rawQuery(sql, whereArgs);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				ScanSell om = new ScanSell();
				om.setCompanyID(c.getInt(0));
				try {
					if (c.getString(1) != null) {
						Date dt = sdf.parse(c.getString(1));
						om.setScanDate(dt);
					}
				} catch (ParseException e) {
					om.setScanDate(null);
				}
				om.setCarNo(c.getString(2));
				om.setScanEchelon(c.getInt(3));
				// SellNo is selected at index 4 in this query, so every later cursor index is one
				// higher than in getScanSellGroupByItemID.
				om.setSellNo(c.getString(4));
				om.setItemID(c.getInt(5));
				om.setU1_Qty(c.getDouble(6));
				om.setU2_Qty(c.getDouble(7));
				om.setU3_Qty(c.getDouble(8));
				om.setU1_Unit(c.getString(9));
				om.setU2_Unit(c.getString(10));
				om.setU3_Unit(c.getString(11));
				result.add(om);
			} while (c.moveToNext());
		}
		c.close();
		this.closedb(adapter);
		return result;
	}

	/**
	 * 取得 單一商品代號的加總數量
	 * 
	 * @param adapter
	 *            ScanDBAdapter
	 * @return ScanSell
	 */
	public ScanSell getScanSellSumByItemID(ScanDBAdapter adapter) {
		// Sums the three unit quantities for one ItemID under this company, date, car and echelon,
		// and writes the totals back into this object instead of returning a new one.
		SQLiteDatabase db = this.getdb(adapter);
		// There is no group by, so SQLite always returns exactly one row. With no match, every
		// column is NULL: rid becomes -1 and this object is left as it was; rid is 0 when rows
		// matched.
		String sql = "select CompanyID,ScanDate,CarNo,ScanEchelon,ItemID,sum(U1_Qty), sum(U2_Qty), sum(U3_Qty),U1_Unit,U2_Unit,U3_Unit from "
				+ this.getTableName()
				+ " where CompanyID=? and ScanDate='"
				+ sdf.format(this.getScanDate())
				+ "' and CarNo="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(this.getCarNo()))
				+ " and ScanEchelon="
				+ this.getScanEchelon()
				+ " and ItemID="
				+ this.getItemID();
		Log.d(TAG, sql);
		String whereArgs[] = { String.valueOf(this.getCompanyID()) };
		Cursor c = db.rawQuery(sql, whereArgs);
		// rid is set to -1 before the cursor is checked, so any path that does not read a row
		// reports failure.
		this.setRid(-1);
		// CompanyID is tested for NULL because the aggregate row always exists; a NULL CompanyID
		// means no row matched.
		if (c != null && c.moveToFirst() && !c.isNull(0)) {
			this.setRid(0);
			this.setCompanyID(c.getInt(0));
			try {
				if (c.getString(1) != null) {
					Date dt = sdf.parse(c.getString(1));
					this.setScanDate(dt);
				}
			} catch (ParseException e) {
				this.setScanDate(null);
			}
			this.setCarNo(c.getString(2));
			this.setScanEchelon(c.getInt(3));
			this.setItemID(c.getInt(4));
			// Example: matching rows with U1_Qty 1.5 and 2 set U1_Qty to 3.5 on this object,
			// replacing the value it held before the call.
			this.setU1_Qty(c.getDouble(5));
			this.setU2_Qty(c.getDouble(6));
			this.setU3_Qty(c.getDouble(7));
			this.setU1_Unit(c.getString(8));
			this.setU2_Unit(c.getString(9));
			this.setU3_Unit(c.getString(10));
		}
		c.close();
		this.closedb(adapter);
		return this;
	}
}
