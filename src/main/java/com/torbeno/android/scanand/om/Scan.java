/*
 * Stores one scan record in a SQLite table and reads it back, reporting each operation's outcome
 * through the inherited Rid field: 0 or a row count means success and -1 means failure or no
 * match. processDownload ties the lookups and writes together: it fills the key fields from a
 * downloaded map, calls findByKey to learn whether a matching row exists, then inserts, updates or
 * skips based on Rid and the finish flag. The other methods list the rows for one date, list the
 * distinct scan dates of a company, and prune old rows. Database access goes through getdb, and
 * most methods pair it with closedb.
 */
package com.torbeno.android.scanand.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
import java.util.Map;

public class Scan extends BaseScan implements ProcessDownloadInterface{
	private static final long serialVersionUID = -5898136533524395426L;

	/**
	 * Binds columns by position from 2 through 10, leaving position 1 and the finish flag unbound;
	 * Rid records only success or failure, not the new row id.
	 */
	@Override
	public Scan doInsert(ScanDBAdapter dba) {
		this.getdb(dba);
		
		DatabaseUtils.InsertHelper ih = dba.getInsertHelper(getTableName());
		
		
		ih.prepareForInsert();
	      // Bind the column values by position
      ih.bind(2, getCompanyID());	
      ih.bind(3, sdf.format(getScanDate()));
      ih.bind(4, getCarNo());
      ih.bind(5, getCarName());
      ih.bind(6, getScanEchelon());
      ih.bind(7, getSellCount());
      ih.bind(8, getSellNo());
      ih.bind(9, getCustomerNO());
      ih.bind(10, getShortName());
      // Rid becomes 0 when the insert succeeds and -1 when it fails.
      if (ih.execute()!=-1)
      	this.setRid(0);
      else
      	this.setRid(-1);
		return this;
	}

	/**
	 * Matches on SerialID, so that field must already be set, for example by findByKey; Rid holds
	 * the number of rows changed, with 0 turned into -1.
	 */
	@Override
	public Scan doUpdate(ScanDBAdapter dba) {
		SQLiteDatabase db = this.getdb(dba);

		ContentValues initialValues = new ContentValues();
    initialValues.put("CompanyID", getCompanyID());
		initialValues.put("ScanDate", sdf.format(getScanDate()));
		initialValues.put("CarNo", getCarNo());
		initialValues.put("CarName", getCarName());
    initialValues.put("ScanEchelon", getScanEchelon());
    initialValues.put("SellCount", getSellCount());
    initialValues.put("SellNo", getSellNo());
    initialValues.put("CustomerNo", getCustomerNO());
    initialValues.put("ShortName", getShortName());
    initialValues.put("isFinish", isFinish());
		String[] whereArgs = {String.valueOf(getSerialID())};
		long count = db.update(getTableName(), initialValues, "SerialID=?", whereArgs);
		this.setRid(count);
		if (count==0) {
			this.setRid(-1);
		}
		this.closedb(dba);
		return this;
	}

	@Override
	public Scan doDelete(ScanDBAdapter dba) {
		SQLiteDatabase db = this.getdb(dba);

		String whereClause = "SerialID=?";
		Log.d(TAG, "SerialID="+getSerialID());
		String[] whereArgs = {String.valueOf(getSerialID())};
		int count = db.delete(getTableName(), whereClause, whereArgs);
		Log.d(TAG, "rid="+count);
		this.setRid(count);
		if (count==0) {
			this.setRid(-1);
		}
		this.closedb(dba);
		return this;
	}

	/**
	 * Looks up the row by the key CompanyID, ScanDate, CarNo, ScanEchelon and SellNo, and copies
	 * back only the non-key columns plus SerialID; only the first matching row is used.
	 */
	@Override
	public Scan findByKey(ScanDBAdapter dba) {
		SQLiteDatabase db = this.getdb(dba);

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		// CompanyID and ScanEchelon are numeric, so they go in unquoted.
		qb.appendWhere("CompanyID="+getCompanyID());
		// Equality works only if sdf produces exactly the text stored by doInsert and doUpdate.
		qb.appendWhere(" and ScanDate='"+sdf.format(getScanDate())+"'");
		// quotes are doubled so the values stay inside the SQL string literals
		qb.appendWhere(" and CarNo='"+String.valueOf(getCarNo()).replace("'", "''")+"'");
		qb.appendWhere(" and ScanEchelon="+getScanEchelon());
		qb.appendWhere(" and SellNo='"+String.valueOf(this.getSellNo()).replace("'", "''")+"'");
		Cursor c = qb.query(db, READ_SCAN_PROJECTION, null, null, null, null, null);
		if (c == null) {
			this.setRid(-1);
		} else {
	
			boolean found = c.moveToFirst();
			if (found == true) {
		    // Cursor indexes follow READ_SCAN_PROJECTION: 0 is SerialID, 4 CarName, 6 SellCount, 8
		    // CustomerNo, 9 ShortName, 10 the finish flag.
		    this.setSerialID(c.getInt(0));
				this.setCarName(c.getString(4));
				this.setSellCount(c.getInt(6));
				this.setCustomerNO(c.getString(8));
				this.setShortName(c.getString(9));
				// The flag is read back as an integer, and any non-zero value counts as finished.
				this.setFinish(c.getInt(10) != 0);

				this.setRid(0);
			} else {
				this.setRid(-1);
			}
			c.close();
			this.closedb(dba);
		}
		return this;
	}

	@Override
	public Scan queryBySerialID(ScanDBAdapter dba) {
		SQLiteDatabase db = this.getdb(dba);

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("SerialID="+getSerialID());
		Cursor c = qb.query(db, READ_SCAN_PROJECTION, null, null, null, null, null);
		if (c == null) {
			this.setRid(-1);
		} else {
	
			boolean found = c.moveToFirst();
			if (found == true) {
		    this.setSerialID(c.getInt(0));
		    this.setCompanyID(c.getInt(1));
		    try {
		    	// A stored null leaves the current ScanDate as it is, while unparseable text sets
		    	// it to null.
		    	if (c.getString(2) != null)
		    		this.setScanDate(sdf.parse(c.getString(2)));
				} catch (ParseException e) {
					this.setScanDate(null);
				}
				this.setCarNo(c.getString(3));
				this.setCarName(c.getString(4));
		    this.setScanEchelon(c.getInt(5));
		    this.setSellCount(c.getInt(6));
		    this.setSellNo(c.getString(7));
		    this.setCustomerNO(c.getString(8));
		    this.setShortName(c.getString(9));
		    this.setFinish(c.getInt(10) != 0);
		    
				this.setRid(0);
			} else {
				this.setRid(-1);
			}
			c.close();
			this.closedb(dba);
		}
		return this;
	}

  @Override
  public boolean processDownload(
  		ScanDBAdapter dba, 
  		Map<String,String> detail, 
  		boolean isOnlyInsert) {
  	// the isOnlyInsert flag is not used; existing rows are always looked up first
  	boolean direct = false;
  	this.setCompanyID(Integer.parseInt(detail.get("CompanyID")));
  	try {
			// Downloaded dates are parsed with sdf2, but the database is written with sdf. If
			// parsing fails, the earlier ScanDate is kept.
			if (detail.get("ScanDate")!=null)
				this.setScanDate(sdf2.parse(detail.get("ScanDate")));
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage());
		}
  	this.setCarNo(detail.get("CarNo"));
  	this.setScanEchelon(Integer.parseInt(detail.get("ScanEchelon")));
  	this.setSellNo(detail.get("SellNo"));
  	// The key fields are set before this lookup because findByKey queries on them. The remaining
  	// fields are set after it, so the downloaded values replace the ones the lookup loaded.
  	if (!direct) {
  		this.findByKey(dba);
  	}
  	this.setCarName(detail.get("CarName"));
  	this.setSellCount(Integer.parseInt(detail.get("SellCount")));
  	this.setCustomerNO(detail.get("CustomerNo"));
  	this.setShortName(detail.get("ShortName"));
  	if (direct) {
  		this.doInsert(dba);
  	} else {
  		// Example: no matching row gives Rid -1, so the record is inserted. A match whose flag is
  		// set is skipped, and Rid stays 0.
  		if (this.getRid()<0) {
  			Log.d(TAG, "inserting..."+this.getScanDate()+":"+getCarNo()+":"+getScanEchelon()+":"+getSellNo());
  			this.doInsert(dba);
  		} else if (!isFinish()) {
    		Log.d(TAG, "updating..."+this.getScanDate()+":"+getCarNo()+":"+getScanEchelon()+":"+getSellNo());
  			this.doUpdate(dba);
  		} else {
    		Log.d(TAG, "skipping..."+this.getScanDate()+":"+getCarNo()+":"+getScanEchelon()+":"+getSellNo());
  		}
  	}
  	// The result is true for an insert or update that succeeded, and for a skipped finished row.
  	return this.getRid()<0?false:true;
  }

  /**
   * Builds a delete of rows whose ScanDate text sorts before a cutoff ten days ago.
   */
  @Override
  public boolean deleteAllData(ScanDBAdapter dba, String userNo) {
		String sqlsur = getTableName();
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -10);
		try {
			// Formatting and then parsing with sqliteDFS drops any part of the time that format
			// does not carry, before sqliteDF writes the cutoff.
			Date datum = Constant.sqliteDFS.parse(Constant.sqliteDFS.format(cal.getTime()));
			// The comparison is between strings, so it follows date order only when the stored
			// format sorts chronologically. If parsing fails, no where clause is appended and the
			// statement covers the whole table.
			sqlsur +=" where "+"ScanDate"+"<'"+Constant.sqliteDF.format(datum)+"'";
		} catch (ParseException e) {
			e.printStackTrace();
		}
  	String sql = "delete FROM "+sqlsur;
  	Log.d(TAG, "delete sql="+sql);
  	return this.executeBySql(dba, sql);
  }

  /**
   * Returns an empty list without querying when ScanDate is null. Otherwise it returns one new
   * Scan per row matching this company and date.
   */
  public List<Scan> getScanByDate(ScanDBAdapter dba) {
		List<Scan> result = new ArrayList<Scan>();
		if (getScanDate()!=null) {
			SQLiteDatabase db = this.getdb(dba);
	
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(getTableName());
			qb.setProjectionMap(projectionMap);
			qb.appendWhere("CompanyID="+getCompanyID());
			qb.appendWhere(" and ScanDate='"+sdf.format(getScanDate())+"'");
			Cursor c = qb.query(db, READ_SCAN_PROJECTION, null, null, null, null, null);
	    if (c!=null&&c.getCount()>0) {
	    	c.moveToFirst();
	    	// The loop runs at least once, which is valid only because the count check guarantees
	    	// a first row.
	    	while (true) {
					Scan tempom = new Scan();
  		    tempom.setSerialID(c.getInt(0));
  	      tempom.setCompanyID(c.getInt(1));
  		    try {
  		    	if (c.getString(2) != null)
  		    		tempom.setScanDate(sdf.parse(c.getString(2)));
  				} catch (ParseException e) {
  					tempom.setScanDate(null);
  				}
  	      tempom.setCarNo(c.getString(3));
  	      tempom.setCarName(c.getString(4));
  	      tempom.setScanEchelon(c.getInt(5));
  	      tempom.setSellCount(c.getInt(6));
  	      tempom.setSellNo(c.getString(7));
  	      tempom.setCustomerNO(c.getString(8));
  	      tempom.setShortName(c.getString(9));
  	      tempom.setFinish(c.getInt(10) != 0);
	      	result.add(tempom);
	      	if (!c.moveToNext())
	      		break;
	    	};
	    }
	    c.close();
			this.closedb(dba);
		}
    return result;
	}
  
  /**
   * Grouping by ScanDate yields each date once, in ascending text order. Null dates and
   * unparseable text are left out of the list.
   */
  public List<Date> queryScanDate(ScanDBAdapter dba){
  	List<Date> result = new ArrayList<Date>();

  	SQLiteDatabase db = this.getdb(dba);
  	String[] R_SCAN_PROJECTION = {"ScanDate"};
  	String whereClause = "CompanyID"+"=?";
  	String[] selectionArgs = {String.valueOf(getCompanyID())};
  	Cursor c = db.query(getTableName(), 
        R_SCAN_PROJECTION, 
        whereClause, 
        selectionArgs, 
        "ScanDate", 
        null, 
        "ScanDate"+" asc");
  	if (c!=null&&c.getCount()>0) {
    	c.moveToFirst();
    	while (true) {
  		  if (c.getString(0) != null)
  				try {
  					result.add(sdf.parse(c.getString(0)));
  				} catch (ParseException e) {
  					e.printStackTrace();
  				}
	      if (!c.moveToNext())
	      	break;
   		};
    }

  	c.close();
  	this.closedb(dba);
  	return result;
  	
  }

}
