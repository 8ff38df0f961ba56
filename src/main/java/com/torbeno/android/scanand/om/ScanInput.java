/*
 * Stores and reads rows of one scan table for a single ScanInput, using the object's own fields as
 * both the values to write and the search key. Most methods open the database through the adapter,
 * run one statement and close it again. They report the outcome through setRid: the insert keeps
 * the new row ID, update and delete keep the affected count or -1 when nothing matched, and the
 * single-row lookups use 0 for found and -1 for not found. List queries build a fresh ScanInput
 * for each result row and read columns by position. Scan dates are written and compared as text
 * formatted by sdf.
 */
package com.torbeno.android.scanand.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.torbeno.Constant;
import com.torbeno.android.scanand.ScanDBAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 進貨盤點檔
 */
public class ScanInput extends BaseScanInput {
	private static final long serialVersionUID = -5898136533524395426L;

	/**
	 * The no-argument constructor is what the list queries use to create one empty object per
	 * cursor row before filling it.
	 */
	public ScanInput () {
		super();
	}
	
	/**
	 * do insert
	 * @param adapter
	 * @return
	 */
	@Override
	public ScanInput doInsert (ScanDBAdapter adapter) {
		//開啟DB
    	SQLiteDatabase db = getdb(adapter);

		// SerialID is not among these values, so this insert does not set it. Every other field is
		// written, including the unit columns.
		ContentValues initialValues = new ContentValues();
		initialValues.put("CompanyID", this.getCompanyID());
		// The scan date is stored as sdf text. Every lookup below compares against the same sdf
		// text, so a row is found only when the formatted strings match exactly.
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

		// SQLiteDatabase.insert returns the new row ID, or -1 if the insert fails. That value
		// becomes rid unchanged.
		long rid = db.insert(this.getTableName(), null, initialValues);
		
		this.setRid(rid);
 
		//關閉DB
		this.closedb(adapter);
		
		return this;
	}
	
	@Override
	public ScanInput doUpdate (ScanDBAdapter adapter) {
		//開啟DB
    	SQLiteDatabase db = getdb(adapter);
				
		// Every column is overwritten with the object's current field values, not only the ones
		// that changed. Load the row first, for example with queryBySerialID, or unset fields will
		// overwrite stored data.
		ContentValues updateValues = new ContentValues();
		updateValues.put("CompanyID", this.getCompanyID());
		updateValues.put("ScanDate", sdf.format(this.getScanDate()));
		updateValues.put("CarNo", this.getCarNo());
		updateValues.put("ScanEchelon", this.getScanEchelon());
		updateValues.put("SellNo", this.getSellNo());
		updateValues.put("CustomerID", this.getCustomerID());
		updateValues.put("ItemID", this.getItemID());
		updateValues.put("Qty", this.getQty());
		updateValues.put("Qty_Unit", this.getQty_Unit());
		updateValues.put("U1_Qty", this.getU1_Qty());
		updateValues.put("U1_Unit", this.getU1_Unit());
		updateValues.put("U2_Qty", this.getU2_Qty());
		updateValues.put("U2_Unit", this.getU2_Unit());
		updateValues.put("U3_Qty", this.getU3_Qty());
		updateValues.put("U3_Unit", this.getU3_Unit());
		
    	// The row is chosen by SerialID alone, so the serial must already hold a stored row's
    	// value. findByKey and queryBySerialID set it.
    	String[] args={String.valueOf(getSerialID())};
    	String strFilter = "SerialID=?";
		
    	// update returns the number of rows changed, which is at most one row for a given
    	// SerialID.
    	long rid = db.update(this.getTableName(), updateValues, strFilter, args);
    	
    	this.setRid(rid);
    	// A count of zero becomes -1, so callers can test update, delete and insert failure the
    	// same way. Any positive count is kept as it is.
    	if (rid == 0)
    		this.setRid(-1L);
    	
		//關閉DB
		this.closedb(adapter);		
		
		return this;
	}

	@Override
	public ScanInput doDelete (ScanDBAdapter adapter) {
		//開啟DB
    	SQLiteDatabase db = getdb(adapter);

    	//刪除進貨盤點檔
    	String strFilter = "SerialID=?";
    	// The serial and the deleted count are logged for tracing only.
    	Log.d(TAG, "SerialID=" + getSerialID());
    	String[] args={String.valueOf(getSerialID())};    	    
    	// delete returns the number of rows removed.
    	int rid = db.delete(this.getTableName(), strFilter, args);
    	Log.d(TAG, "rid=" + rid);

    	this.setRid(rid);
    	// The same normalisation as doUpdate applies here: zero deleted rows becomes -1, and any
    	// positive count stays as it is.
    	if (rid == 0)
    		this.setRid(-1L);
    	
		//關閉DB
		this.closedb(adapter);
		
		return this;		
	}
	
	/**
	 * 依唯一鍵值查詢進貨盤點檔
	 * @param adapter
	 * @return
	 */
	@Override
	public ScanInput findByKey (ScanDBAdapter adapter) {
		//開啟DB
    	SQLiteDatabase db = getdb(adapter);

    	// Searches on the five-part key of company, scan date, car number, echelon and sell
    	// number, all taken from this object.
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    	qb.setTables(this.getTableName());
    	
    	// 設置查詢的对照表
		qb.setProjectionMap(projectionMap);

    	//指定查詢條件		
		qb.appendWhere("CompanyID=" + getCompanyID());
		// The date goes in as a quoted sdf literal, while the company and echelon numbers are
		// inlined unquoted.
		qb.appendWhere(" and ScanDate='" + sdf.format(getScanDate()) + "'");
		qb.appendWhere(" and CarNo=");
		// CarNo and SellNo are quoted by appendWhereEscapeString. String.valueOf turns a null
		// field into the text "null", so the query then matches only that literal.
		qb.appendWhereEscapeString(String.valueOf(getCarNo()));
		qb.appendWhere(" and ScanEchelon=" + getScanEchelon());
		qb.appendWhere(" and SellNo=");
		qb.appendWhereEscapeString(String.valueOf(getSellNo()));
		
    	//執行SQL
		Cursor c = qb.query(      
    			db, 
    			READ_SCANSELL_PROJECTION, 
    			null,     // where
    			null,     // where args
    			null,     // groupBy
    			null,     // having
    			null);    // sortOrder 

		// A null cursor is treated the same as no match.
		if (c == null) 
			this.setRid(-1L);
		else {
			boolean rtnFlag = false;
			// Only the first row is read. If several rows share the key, the rest are ignored.
			rtnFlag = c.moveToFirst();
			
			if (rtnFlag) {
				// Positions follow READ_SCANSELL_PROJECTION: 0 is SerialID and 6 to 15 run from
				// CustomerID through U3_Unit. Columns 1 to 5 are skipped because they were the
				// search input.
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

				// Here rid 0 means found, unlike doInsert, where rid holds a row ID.
				this.setRid(0);
			}
			else
				this.setRid(-1L);

			c.close();
			
			//關閉DB
			this.closedb(adapter);
		}
				
		return this;
	}
	
	/**
	 * 依SerialID查詢進貨盤點檔
	 * @param adapter
	 * @return
	 */
	@Override
	public ScanInput queryBySerialID (ScanDBAdapter adapter) {
		//開啟DB
    	SQLiteDatabase db = getdb(adapter);

    	// Looks a row up by SerialID and copies every column, key fields included, back into this
    	// object.
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    	qb.setTables(this.getTableName());
    	
    	// 設置查詢的对照表
		qb.setProjectionMap(projectionMap);

    	//指定查詢條件		
		qb.appendWhere("SerialID=" + getSerialID());
		
    	//執行SQL
		Cursor c = qb.query(      
    			db, 
    			READ_SCANSELL_PROJECTION, 
    			null,     // where
    			null,     // where args
    			null,     // groupBy
    			null,     // having
    			null);    // sortOrder 

		if (c == null) 
			this.setRid(-1L);
		else {
			boolean rtnFlag = false;
			
			rtnFlag = c.moveToFirst();
			
			//查詢不到資料回傳rid=-1L
			if (rtnFlag) {
				this.setSerialID(c.getInt(0));
				this.setCompanyID(c.getInt(1));
				
		    	//ScanDate(掃描日期)        				
	        	try {
	        		// A null date column leaves the current scanDate untouched. Text that sdf
	        		// cannot parse sets it to null instead.
	        		if (c.getString(2) != null) {
		                Date d = sdf.parse(c.getString(2));	    
		                this.setScanDate(d);			                
	        		}
				} catch (ParseException e) {
					this.setScanDate(null);
				}
				 
				// Columns 3 to 15 are read by the same positions that findByKey uses.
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

				// Found is again signalled by rid 0, and a miss by -1.
				this.setRid(0);
			}
			else
				this.setRid(-1L);

			c.close();
			//關閉DB
			this.closedb(adapter);
		}
				
		return this;
	}

	/**
	 * 依盤點索引鍵值取得進貨盤點檔集合
	 * @param adapter
	 * @return
	 */
	public List<ScanInput> getScanInputByScanKey (ScanDBAdapter adapter) {
		// Always returns a list. It is empty when there is no date or no matching row.
		List<ScanInput> lst = new ArrayList<ScanInput>();
		
		//若scanDate為null，即不查詢，避免產生例外訊息
		if (this.getScanDate() == null)
			return lst;
			
		//開啟DB
    	SQLiteDatabase db = getdb(adapter);
				
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    	qb.setTables(this.getTableName());
    	
		qb.setProjectionMap(projectionMap);
    	
    	//指定查詢條件
		qb.appendWhere("CompanyID=" + getCompanyID());
		qb.appendWhere(" and ScanDate='" + sdf.format(getScanDate()) + "'");
		qb.appendWhere(" and CarNo=");
		qb.appendWhereEscapeString(String.valueOf(getCarNo()));
		// There is no SellNo filter, so rows for every sell number under this date, car and
		// echelon are returned. The sort order "SerialID desc" puts the highest serial first.
		qb.appendWhere(" and ScanEchelon=" + getScanEchelon());
    	
    	//執行SQL
		Cursor c = qb.query(      
    			db, 
    			READ_SCANSELL_PROJECTION, 
    			null,     // where
    			null,     // where args
    			null,     // groupBy
    			null,     // having
    			"SerialID desc");     // sortOrder 
		
		// The do/while reads the current row before advancing, so it needs at least one row. The
		// count check guarantees that.
		if (c != null && c.getCount() > 0)
		{
			c.moveToFirst();
			do {
				// Each row gets its own object, and the object the method is called on is left
				// unchanged.
				ScanInput om = new ScanInput();
				om.setSerialID(c.getInt(0));
				om.setCompanyID(c.getInt(1));
				
		    	//ScanDate(掃描日期)        				
	        	try {
	        		if (c.getString(2) != null) {
		                Date d = sdf.parse(c.getString(2));	    
		                om.setScanDate(d);			                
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

				lst.add(om);
			}while (c.moveToNext());
		}
		c.close();
		
		//關閉DB
		this.closedb(adapter);	
		
		return lst;
	}
	
	/**
	 * 依盤點單號取得進貨盤點檔集合
	 * @param adapter
	 * @return
	 */
	public List<ScanInput> getScanSellBySellNo (ScanDBAdapter adapter) {
		// Uses the same filter as getScanInputByScanKey plus SellNo, which gives the full key that
		// findByKey uses but returns every match, in no set order.
		List<ScanInput> lst = new ArrayList<ScanInput>();
		
		//若scanDate為null，即不查詢，避免產生例外訊息
		if (this.getScanDate() == null)
			return lst;

		//開啟DB
    	SQLiteDatabase db = getdb(adapter);
				
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    	qb.setTables(this.getTableName());
    	
		qb.setProjectionMap(projectionMap);
    	
    	//指定查詢條件
		qb.appendWhere("CompanyID=" + getCompanyID());
		qb.appendWhere(" and ScanDate='" + sdf.format(getScanDate()) + "'");
		qb.appendWhere(" and CarNo=");
		qb.appendWhereEscapeString(String.valueOf(getCarNo()));
		qb.appendWhere(" and ScanEchelon=" + getScanEchelon());		
		qb.appendWhere(" and SellNo=");
		qb.appendWhereEscapeString(String.valueOf(getSellNo()));
    	
    	//執行SQL
		Cursor c = qb.query(      
    			db, 
    			READ_SCANSELL_PROJECTION, 
    			null,     // where
    			null,     // where args
    			null,     // groupBy
    			null,     // having
    			null);     // sortOrder 
		
		if (c != null && c.getCount() > 0)
		{
			c.moveToFirst();
			do {
				ScanInput om = new ScanInput();
				om.setSerialID(c.getInt(0));
				om.setCompanyID(c.getInt(1));
				
		    	//ScanDate(掃描日期)        				
	        	try {
	        		if (c.getString(2) != null) {
		                Date d = sdf.parse(c.getString(2));	    
		                om.setScanDate(d);			                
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
				
				lst.add(om);
			}while (c.moveToNext());
		}
		c.close();
		
		//關閉DB
		this.closedb(adapter);
		
		return lst;
	}

	/**
	 * 依掃描日期、車號及梯次取得所有盤點單號
	 * @param adapter
	 * @return
	 */
	public List<String> queryScanSellNo (ScanDBAdapter adapter) {
		List<String> lst = new ArrayList<String>();
		
		// Only the SellNo column is fetched.
		final String[] R_SCAN_PROJECTION = new String[] {
				"SellNo"
			};
		  
		//開啟DB
		SQLiteDatabase db = getdb(adapter);
		
		// These lines format scanDate with no null check, so scanDate must be set before calling
		// this method.
		Log.d(TAG, "getCompanyID=" + getCompanyID());
		Log.d(TAG, "getScanDate=" + sdf.format(getScanDate()));
		Log.d(TAG, "getCarNo=" + getCarNo());
		Log.d(TAG, "getScanEchelon=" + getScanEchelon());
		
	   	// The four values bind to the four ? placeholders in order. The date is passed as sdf
	   	// text.
	   	String[] args={String.valueOf(getCompanyID()), sdf.format(getScanDate()), getCarNo(), String.valueOf(getScanEchelon())};
	   	// Grouping by SellNo collapses repeated rows into one, and the results are sorted
	   	// ascending. For example, rows with sell numbers B, A, B give [A, B].
	   	Cursor c = db.query(this.getTableName(), R_SCAN_PROJECTION, 
	   			"CompanyID=? and ScanDate=? and CarNo=? and ScanEchelon=?", args, "SellNo", null, "SellNo asc");
		
		if (c != null && c.getCount() > 0)
		{
			c.moveToFirst();
			do {
				// A group whose SellNo is null is left out of the list.
				if (c.getString(0) != null)
					lst.add(c.getString(0));
			}while (c.moveToNext());
		}
		c.close();
		
		//關閉DB
		this.closedb(adapter);
		
		return lst;
	}

	/**
	 * 依品項彙總盤點數量
	 * @param adapter
	 * @return
	 */
	public List<ScanInput> getScanInputGroupByItemID (ScanDBAdapter adapter) {
		List<ScanInput> lst = new ArrayList<ScanInput>();
		
		//開啟DB
    	SQLiteDatabase db = getdb(adapter);
    	
    	// Adds up U1_Qty, U2_Qty and U3_Qty per ItemID. For example, two rows for item 7 with
    	// U1_Qty 2 and 3 give one result with U1_Qty 5. The unit columns are not aggregated, so
    	// SQLite takes them from one of the group's rows. Qty, SellNo and SerialID are not
    	// selected.
    	String sql = "select " +
    					"CompanyID," +
    					"ScanDate," +
    					"CarNo," +
    					"ScanEchelon," +
    					"ItemID,sum(" +
    					"U1_Qty), sum(" +
    					"U2_Qty), sum(" +
    					"U3_Qty)," +    					
    					"U1_Unit," +
    					"U2_Unit," +
    					"U3_Unit" + 
    					" from " + 
    					this.getTableName() + 
    					" where " +
    					"CompanyID=? and " + 
    				  	"ScanDate='" + 
    				  	sdf.format(getScanDate()) + "' and " +
    				  	"CarNo=? and " +
    				  	"ScanEchelon=" + getScanEchelon() +
    				  	" group by ItemID";
    					
    	Log.d(TAG, sql);
    	
	   	// The two values bind to the CompanyID and CarNo placeholders. The date and echelon are
	   	// already written into the SQL text.
	   	String[] args={String.valueOf(getCompanyID()), String.valueOf(getCarNo())};
	   	Cursor c = db.rawQuery(sql, args);
		
		if (c != null && c.getCount() > 0)
		{
			c.moveToFirst();
			do {
				ScanInput om = new ScanInput();
				
				// Positions follow the select list: 0 to 4 are the key fields and ItemID, 5 to 7
				// are the three sums, and 8 to 10 are the units.
				om.setCompanyID(c.getInt(0));
								
				try {
					if (c.getString(1) != null) {
						Date d = sdf.parse(c.getString(1));
						om.setScanDate(d);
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
				
				lst.add(om);
			}while (c.moveToNext());
		}
		c.close();
		
		//關閉DB
		this.closedb(adapter);
		
		return lst;
	}

	/**
	 * 依盤點單號按品項彙總盤點數量
	 * @param adapter
	 * @return
	 */
	public List<ScanInput> getScanInputGroupByItemID1 (ScanDBAdapter adapter) {
		List<ScanInput> lst = new ArrayList<ScanInput>();
		
		//開啟DB
    	SQLiteDatabase db = getdb(adapter);
    	
    	// This query is the same as the one above, except that SellNo is also filtered and
    	// selected. SellNo sits at index 4 and shifts every later column by one.
    	String sql = "select " +
    					"CompanyID," +
    					"ScanDate," +
    					"CarNo," +
    					"ScanEchelon," +
    					"SellNo," +
    					"ItemID,sum(" +
    					"U1_Qty), sum(" +
    					"U2_Qty), sum(" +
    					"U3_Qty)," +    					
    					"U1_Unit," +
    					"U2_Unit," +
    					"U3_Unit" + 
    					" from " + 
    					this.getTableName() + 
    					" where " +
    					"CompanyID=? and " + 
    				  	"ScanDate='" + 
    				  	sdf.format(getScanDate()) + "' and " +
    				  	"CarNo=? and " +
    				  	"ScanEchelon=" + getScanEchelon() + " and " +
    				  	"SellNo=?" +    				  	
    				  	" group by ItemID";
    					
    	Log.d(TAG, sql);

	   	// The three values fill the placeholders in order: company, car number, sell number.
	   	String[] args={String.valueOf(getCompanyID()), String.valueOf(getCarNo()), String.valueOf(getSellNo())};
	   	Cursor c = db.rawQuery(sql, args);
		
		if (c != null && c.getCount() > 0)
		{
			c.moveToFirst();
			do {
				ScanInput om = new ScanInput();
				
				om.setCompanyID(c.getInt(0));
								
				try {
					if (c.getString(1) != null) {
						Date d = sdf.parse(c.getString(1));
						om.setScanDate(d);
					}
				} catch (ParseException e) {
					om.setScanDate(null);
				}
				
				om.setCarNo(c.getString(2));
				om.setScanEchelon(c.getInt(3));
				// Column indexes here are one higher than in getScanInputGroupByItemID from SellNo
				// onward.
				om.setSellNo(c.getString(4));
				om.setItemID(c.getInt(5));

				om.setU1_Qty(c.getDouble(6));
				om.setU2_Qty(c.getDouble(7));
				om.setU3_Qty(c.getDouble(8));
				om.setU1_Unit(c.getString(9));
				om.setU2_Unit(c.getString(10));
				om.setU3_Unit(c.getString(11));
				
				lst.add(om);
			}while (c.moveToNext());
		}
		c.close();
		
		//關閉DB
		this.closedb(adapter);
		
		return lst;
	}

	/**
	 * 清除10天前的資料
	 * @param adapter
	 * @param userNo
	 * @return
	 */
	@Override
	public boolean deleteAllData (ScanDBAdapter adapter, String userNo) {
		// Builds "delete FROM <table> where ScanDate<'<cutoff>'", where the cutoff is the current
		// date and time minus 10 days.
		String sqlsur = this.getTableName();
		//設定開始日
		int settingSD = -10;
		Calendar cal = Calendar.getInstance();
		//設定系統日
		cal.add(Calendar.DATE, settingSD);
		
    	try {
    		// The cutoff is formatted and parsed with sqliteDFS, which drops any part of the time
    		// that format does not carry, and is then written with sqliteDF. If the parse fails,
    		// no where clause is added, so the statement deletes every row of the table.
    		Date sdate = Constant.sqliteDFS.parse(Constant.sqliteDFS.format(cal.getTime()));
    		sqlsur += " where ScanDate<'" + Constant.sqliteDF.format(sdate) + "'";
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
    	String sql = "delete FROM " + sqlsur;
    	Log.i(TAG, "delete sql=" + sql);
    	// Returns whatever executeBySql returns. The userNo argument is not used in building the
    	// statement.
    	return executeBySql(adapter, sql);
	}

}
