package com.torbeno.android.scanand.om;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import com.torbeno.android.scanand.LikSysAdvActivity;
import com.torbeno.android.scanand.ScanDBAdapter;
import com.torbeno.android.scanand.ScanMainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The data layer on Robolectric's SQLite, called as the screens, the login and the download call it. */
@RunWith(RobolectricTestRunner.class)
public class OmTest {
	/**
	 * Column orders for row(); every test row lists its comma values in the same order.
	 */
	static final String SCAN = "CompanyID,ScanDate,CarNo,ScanEchelon,SellNo,CarName,SellCount,CustomerNo,ShortName";
	static final String SELL = "CompanyID,ScanDate,CarNo,ScanEchelon,SellNo,CustomerID,ItemID,Qty,Qty_Unit,U1_Qty,U1_Unit,U2_Qty,U2_Unit,U3_Qty,U3_Unit";
	static final String PRODUCTS = "CompanyID,ItemID,ItemNO,ItemNM,Ratio1,Classify,SuplNO,BarCode";
	/**
	 * Used to parse and compare dates as yyyy-MM-dd, while downloaded rows carry them as
	 * 2026/03/02.
	 */
	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	ScanDBAdapter dba;

	@Before
	public void setUp() {
		ScanMainMenuActivity.DBAdapter = null;
		LikSysAdvActivity.DBAdapter = null;
		dba = open(1);
	}

	@After
	public void tearDown() {
		// Ends the transaction of the adapter from setUp; the test that opens a second adapter
		// ends that one itself.
		dba.endTransaction();
	}

	/** An adapter on company id's tables, made as SetCompanyFragment makes them. */
	static ScanDBAdapter open(int companyID) {
		ScanDBAdapter dba = new ScanDBAdapter(RuntimeEnvironment.getApplication(), true, companyID);
		// The id is set on each om before getCreateCMD, so the statements name that company's
		// tables, for example Products_1 or Products_2.
		for (BaseOM<?> om : ScanDBAdapter.DATABASE_TABLES_FOR_DOWNLOAD) {
			om.setTableCompanyID(companyID);
			dba.getdb().execSQL(om.getCreateCMD());
			for (String cmd : om.getCreateIndexCMD()) {
				dba.getdb().execSQL(cmd);
			}
		}
		return dba;
	}

	static Map<String, String> row(String cols, String values) {
		Map<String, String> detail = new HashMap<String, String>();
		// Values are split with limit -1 so trailing empties survive. "...,0,,0," gives U2_Unit ""
		// and U3_Unit "" instead of an array one short, and a row with fewer values than names
		// throws ArrayIndexOutOfBoundsException.
		String[] names = cols.split(","), vals = values.split(",", -1);
		for (int i = 0; i < names.length; i++) {
			detail.put(names[i], vals[i]);
		}
		return detail;
	}

	static void load(ScanDBAdapter dba, ProcessDownloadInterface om, String cols, String... rows) {
		for (String r : rows) {
			// Passes true, the insert-only mode the ScanSell test exercises; the row text is the
			// assert message, so a refused row is named.
			assertTrue(r, om.processDownload(dba, row(cols, r), true));
		}
	}

	/**
	 * Builds the key company 1, 2026-03-02, the given car, echelon 1 and sell S1; findByKey then
	 * fills the om from the stored row.
	 */
	static Scan scan(ScanDBAdapter dba, String carNo) throws Exception {
		Scan s = new Scan();
		s.setCompanyID(1);
		s.setScanDate(new SimpleDateFormat("yyyy-MM-dd").parse("2026-03-02"));
		s.setCarNo(carNo);
		s.setScanEchelon(1);
		s.setSellNo("S1");
		return s.findByKey(dba);
	}

	/**
	 * String.valueOf turns null into "null" and doubles into forms such as 5.0, which the expected
	 * lists spell out.
	 */
	static <T> List<String> list(List<T> rows, java.util.function.Function<T, Object> f) {
		List<String> out = new ArrayList<String>();
		for (T r : rows) {
			out.add(String.valueOf(f.apply(r)));
		}
		return out;
	}

	@Test
	public void scanDownloadInsertsNewUpdatesExistingAndLeavesFinishedRows() throws Exception {
		// false lets a download update as well as insert; the date arrives as 2026/03/02 but is
		// stored as 2026-03-02, as the query below checks.
		assertTrue(new Scan().processDownload(dba, row(SCAN, "1,2026/03/02,C1,1,S1,一號車,2,K7,客甲"), false));
		assertTrue(new Scan().processDownload(dba, row(SCAN, "1,2026/03/02,C2,1,S1,二號車,1,K8,客乙"), false));
		assertEquals(0, scan(dba, "C1").getRid());
		assertEquals("2026-03-02", DatabaseUtils.stringForQuery(dba.getdb(), "select ScanDate from Scan_1 where CarNo='C1'", null));

		// Same key as the first C1 row, so that row is updated in place: name and count change and
		// the table still holds two rows.
		assertTrue(new Scan().processDownload(dba, row(SCAN, "1,2026/03/02,C1,1,S1,新車名,3,K7,客甲"), false));
		Scan c1 = scan(dba, "C1");
		assertEquals("新車名", c1.getCarName());
		assertEquals(3, c1.getSellCount());
		assertEquals(2, DatabaseUtils.queryNumEntries(dba.getdb(), "Scan_1"));

		// Once the row is marked finished (doUpdate gives rid 1 here), a further download for its
		// key leaves it as it was.
		c1.setFinish(true);
		assertEquals(1, c1.doUpdate(dba).getRid());
		assertTrue(new Scan().processDownload(dba, row(SCAN, "1,2026/03/02,C1,1,S1,再改,9,K7,客甲"), false));
		c1 = scan(dba, "C1");
		assertEquals("新車名", c1.getCarName());
		assertTrue(c1.isFinish());
		// There is no row for C9, so the lookup gives -1.
		assertEquals(-1, scan(dba, "C9").getRid());
	}

	@Test
	public void scanSellDownloadUpdatesTheRowOfItsKeyOrInsertsWhenOnlyInserting() throws Exception {
		ScanSell s = new ScanSell();
		// These two rows differ only in quantities, so the second download replaces the first,
		// leaving one row with U1_Qty 8.
		assertTrue(s.processDownload(dba, row(SELL, "1,2026/03/02,C1,1,S1,7,11,5,個,5,個,0,,0,"), false));
		assertTrue(new ScanSell().processDownload(dba, row(SELL, "1,2026/03/02,C1,1,S1,7,11,8,個,8,個,0,,0,"), false));
		// s is the om of the first download, reused so that its query runs on the fields that
		// download set.
		List<ScanSell> rows = s.getScanSellBySellNo(dba);
		assertEquals(1, rows.size());
		assertEquals(8, rows.get(0).getU1_Qty(), 0);
		assertEquals("2026-03-02", sdf.format(rows.get(0).getScanDate()));

		// With true, the row for item 12 is inserted beside the first, giving two rows.
		assertTrue(new ScanSell().processDownload(dba, row(SELL, "1,2026/03/02,C1,1,S1,7,12,1,箱,1,箱,0,,0,"), true));
		assertEquals(2, s.getScanSellBySellNo(dba).size());
	}

	@Test
	public void deleteAllDataKeepsTenDaysOfScanAndScanInputAndEmptiesTheOthers() throws Exception {
		// Three days of Scan and ScanInput rows, 11, 10 and 9 days back, each with only company,
		// date and car set.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -11);
		for (int i = 0; i < 3; i++) {
			Scan s = new Scan();
			s.setCompanyID(1);
			s.setScanDate(cal.getTime());
			s.setCarNo("C1");
			s.doInsert(dba);
			ScanInput si = new ScanInput();
			si.setCompanyID(1);
			si.setScanDate(cal.getTime());
			si.setCarNo("C1");
			si.doInsert(dba);
			cal.add(Calendar.DATE, 1);
		}
		load(dba, new ScanSell(), SELL, "1,2026/03/02,C1,1,S1,7,11,5,個,5,個,0,,0,");

		for (BaseOM<?> om : new BaseOM<?>[] { new Scan(), new ScanInput(), new ScanSell() }) {
			om.setTableCompanyID(1);
			// Each om is pointed at company 1's table before deleting for account A01.
			assertTrue(om.deleteAllData(dba, "A01"));
		}
		Scan s = new Scan();
		s.setCompanyID(1);
		Calendar day10 = Calendar.getInstance();
		day10.add(Calendar.DATE, -10);
		List<Date> kept = s.queryScanDate(dba);
		// The 11-day rows are gone and the 10- and 9-day rows remain, earliest first; ScanInput
		// keeps two likewise, while ScanSell is emptied.
		assertEquals(2, kept.size());
		assertEquals(sdf.format(day10.getTime()), sdf.format(kept.get(0)));
		assertEquals(2, DatabaseUtils.queryNumEntries(dba.getdb(), "ScanInput_1"));
		assertEquals(0, DatabaseUtils.queryNumEntries(dba.getdb(), "ScanSell_1"));
	}

	void loadProducts() {
		// Classifies are 飲料, 飲料, 零食 and empty; suppliers are V1, V2, V2 and V3.
		load(dba, new Products(), PRODUCTS, "1,11,A001,可樂,1,飲料,V1,4710001", "1,12,A002,汽水,1,飲料,V2,4710012",
				"1,13,B001,餅乾,6,零食,V2,4719001", "1,14,C001,雜項,1,,V3,4710004");
	}

	/**
	 * Filters by p's classify and supplier, where null does not filter, and lists the item
	 * numbers.
	 */
	List<String> products(Products p) {
		return list(p.queryProductsByClassifySuppliers(dba), Products::getItemNO);
	}

	/**
	 * Only the chosen field is set, so the search runs on just item number, name or barcode.
	 */
	List<String> keyWord(String col, String keyWord) {
		Products p = new Products();
		p.setCompanyID(1);
		if (col.equals("no")) p.setItemNO(keyWord);
		if (col.equals("name")) p.setItemNM(keyWord);
		if (col.equals("barcode")) p.setBarCode(keyWord);
		return list(p.getProductsByKeyWord(dba), Products::getItemNO);
	}

	@Test
	public void productFiltersByClassifySupplierAndKeyWord() {
		loadProducts();
		Products p = new Products();
		p.setCompanyID(1);
		assertEquals(Arrays.asList("A001", "A002", "B001", "C001"), products(p));
		// 飲料 keeps A001 and A002; adding V2 keeps A002; clearing the classify again leaves V2's
		// A002 and B001.
		p.setClassify("飲料");
		assertEquals(Arrays.asList("A001", "A002"), products(p));
		p.setSuplNO("V2");
		assertEquals(Arrays.asList("A002"), products(p));
		p.setClassify(null);
		assertEquals(Arrays.asList("A002", "B001"), products(p));
		// The company's distinct classifies; C001's empty one is not listed.
		assertEquals(Arrays.asList("零食", "飲料"), p.queryClassifyByCompanyID(dba));

		// The lower-case a00 still finds A001 and A002.
		assertEquals(Arrays.asList("A001", "A002"), keyWord("no", "a00"));
		assertEquals(Arrays.asList("B001"), keyWord("name", "餅"));
		// Barcodes match at their end: 001 finds 4710001 and 4719001 but not 4710012, which has
		// 001 in the middle, and the leading 4710 finds nothing.
		assertEquals(Arrays.asList("A001", "B001"), keyWord("barcode", "001"));
		assertEquals(Arrays.asList(), keyWord("barcode", "4710"));
		// A % as key word finds nothing rather than every product.
		assertEquals(Arrays.asList(), keyWord("no", "%"));
	}

	@Test
	public void lookupsByKeyFillTheOmOrReportNotFound() throws Exception {
		loadProducts();
		load(dba, new Suppliers(), "CompanyID,SupplierNO,SupplierNM", "1,V1,甲商", "1,V2,乙商", "1,V3,丙商");
		load(dba, new PrdtUnits(), "CompanyID,ItemID,Unit,BarCode", "1,11,箱,4710001", "1,11,個,4710002", "1,13,個,4710002");
		load(dba, new Customers(), "CompanyID,CustomerID,UserNO,CustomerNO,ShortName", "1,7,A01,K7,客甲", "1,7,A02,K9,客丙");
		load(dba, new SuggestPrice(), "CompanyID,ScanDate,CarNo,ScanEchelon,ItemID,SuggestPrice", "1,2026/03/02,C1,1,11,12.9");

		Products p = new Products();
		p.setCompanyID(1);
		p.setItemID(13);
		// findByKey on item 13 fills its name and ratio; item 99 gives -1.
		assertEquals(0, p.findByKey(dba).getRid());
		assertEquals("餅乾", p.getItemNM());
		assertEquals(6, p.getRatio1(), 0);
		p.setItemID(99);
		assertEquals(-1, p.getProductsByKey(dba).getRid());

		Suppliers s = new Suppliers();
		s.setCompanyID(1);
		assertEquals(Arrays.asList("V1", "V2", "V3"), list(s.queryByCompanyIDClassify(dba), Suppliers::getSupplierNO));
		s.setClassify("零食");
		// Classify 零食 narrows the suppliers to those of its products: only B001's V2, 乙商.
		assertEquals(Arrays.asList("乙商"), list(s.queryByCompanyIDClassify(dba), Suppliers::getSupplierNM));

		PrdtUnits u = new PrdtUnits();
		u.setCompanyID(1);
		u.setBarCode("4710002");
		// Searches unit barcodes, not product barcodes: both items carrying 4710002 in PrdtUnits,
		// each with unit 個.
		assertEquals(Arrays.asList("11個", "13個"), list(u.getProductsByBarCode(dba), r -> r.getItemID() + r.getUnit()));

		Customers c = new Customers();
		c.setCompanyID(1);
		c.setCustomerID(7);
		c.setUserNO("A02");
		// Customer 7 has two UserNOs, and the lookup tells them apart: A02 gives K9, and A03,
		// which has no row, gives -1.
		assertEquals(0, c.findByKey(dba).getRid());
		assertEquals("K9", c.getCustomerNO());
		c.setUserNO("A03");
		assertEquals(-1, c.findByKey(dba).getRid());

		SuggestPrice sp = new SuggestPrice();
		sp.setCompanyID(1);
		sp.setScanDate(sdf.parse("2026-03-02"));
		sp.setCarNo("C1");
		sp.setScanEchelon(1);
		sp.setItemID(11);
		// The price downloaded with date 2026/03/02 is found by the parsed 2026-03-02.
		assertEquals(0, sp.findByKey(dba).getRid());
		assertEquals(12.9, sp.getSuggestPrice(), 0);
	}

	@Test
	public void perItemSumsOfScanInputAndScanSell() throws Exception {
		Date day = sdf.parse("2026-03-02");
		// Each entry is item, U1_Qty and U2_Qty; item 11's two rows add up to 5 and 1.
		double[][] inputs = { { 11, 2, 0 }, { 11, 3, 1 }, { 12, 1, 0 } };
		for (double[] in : inputs) {
			ScanInput si = new ScanInput();
			si.setCompanyID(1);
			si.setScanDate(day);
			si.setCarNo("C1");
			si.setScanEchelon(1);
			si.setItemID((int) in[0]);
			si.setU1_Qty(in[1]);
			si.setU2_Qty(in[2]);
			assertTrue(si.doInsert(dba).getRid() >= 0);
		}
		ScanInput si = new ScanInput();
		si.setCompanyID(1);
		si.setScanDate(day);
		si.setCarNo("C1");
		si.setScanEchelon(1);
		assertEquals(Arrays.asList("11:5.0/1.0", "12:1.0/0.0"),
				list(si.getScanInputGroupByItemID(dba), r -> r.getItemID() + ":" + r.getU1_Qty() + "/" + r.getU2_Qty()));

		// For car C1, item 11 has U1_Qty 4 and 1 and U2_Qty 0 and 2, giving 5.0/2.0; the C2 row
		// with 9 falls outside the group.
		load(dba, new ScanSell(), SELL, "1,2026/03/02,C1,1,S1,7,11,5,個,4,箱,0,個,0,", "1,2026/03/02,C1,1,S2,7,11,2,個,1,箱,2,個,0,",
				"1,2026/03/02,C1,1,S2,7,12,1,箱,1,箱,0,,0,", "1,2026/03/02,C2,1,S3,7,11,9,個,9,箱,0,個,0,");
		ScanSell ss = new ScanSell();
		ss.setCompanyID(1);
		ss.setScanDate(day);
		ss.setCarNo("C1");
		ss.setScanEchelon(1);
		assertEquals(Arrays.asList("11:5.0/2.0", "12:1.0/0.0"),
				list(ss.getScanSellGroupByItemID(dba), r -> r.getItemID() + ":" + r.getU1_Qty() + "/" + r.getU2_Qty()));

		ss.setItemID(11);
		// The sum for item 11 on car C1 is U1_Qty 4 + 1 = 5.
		assertEquals(0, ss.getScanSellSumByItemID(dba).getRid());
		assertEquals(5, ss.getU1_Qty(), 0);
		ss.setCompanyID(1);
		ss.setCarNo("C1");
		ss.setItemID(13);
		// Item 13 has no ScanSell rows, so the sum gives -1.
		assertEquals(-1, ss.getScanSellSumByItemID(dba).getRid());
	}

	@Test
	public void eachCompanyHasItsOwnTablesAndWritesAreSeenAtOnce() throws Exception {
		loadProducts();
		// A second adapter on company 2, with its own _2 tables created by open.
		ScanDBAdapter dba2 = open(2);
		load(dba2, new Products(), PRODUCTS, "2,21,X001,別家,1,飲料,V1,4710001");
		Products p = new Products();
		p.setCompanyID(2);
		assertEquals(Arrays.asList("X001"), list(p.queryProductsByClassifySuppliers(dba2), Products::getItemNO));
		// The table name follows the om's company id.
		assertEquals("Products_2", p.getTableName());

		p.setCompanyID(1);
		assertEquals(Arrays.asList("A001", "A002", "B001", "C001"), list(p.queryProductsByClassifySuppliers(dba), Products::getItemNO));
		assertEquals("Products_1", p.getTableName());
		// dba2 is a second connection: it sees company 1's rows without any close or commit
		p.setItemID(11);
		// Although p is set to company 1, the lookup through dba2 finds nothing until dba2 itself
		// is set to company 1.
		assertEquals(-1, p.findByKey(dba2).getRid());
		dba2.setCompanyID(1);
		assertEquals(0, p.findByKey(dba2).getRid());
		// dba2 is ended here, since tearDown ends only dba.
		dba2.endTransaction();
	}

	@Test
	public void companiesAndSettingsOfTheSharedTables() {
		load(dba, new CompanyName(), "AccountNo,CompanyID,CompanyNM,DateFormat", "A01,12,乙公司,yyyy/MM/dd",
				"A01,3,甲公司,yyyy-MM-dd", "A02,5,丙公司,yyyy/MM/dd");
		CompanyName cn = new CompanyName();
		cn.setAccountNo("A01");
		// Only A01's two companies are returned; deleteByAccountNo then removes them and leaves
		// A02's one.
		assertEquals(Arrays.asList("3甲公司", "12乙公司"), list(cn.queryByAccountNo(dba), r -> r.getCompanyID() + r.getCompanyNM()));
		cn.deleteByAccountNo(dba);
		assertTrue(cn.queryByAccountNo(dba).isEmpty());
		cn.setAccountNo("A02");
		assertEquals(1, cn.queryByAccountNo(dba).size());

		load(dba, new Settings(), "Kind,No,Value,Tag", "5,6,2,T1", "5,7,x,T2", "3,6,9,T1");
		// Same Kind 5 and No 7 as an earlier row, so Value x becomes y instead of a second row
		// being added.
		assertTrue(new Settings().processDownload(dba, row("Kind,No,Value,Tag", "5,7,y,T2"), false));
		Settings s = new Settings();
		s.setKind(5);
		// getKindMap maps No to Value for one kind.
		assertEquals("{6=2, 7=y}", s.getKindMap(dba).toString());
		Settings reset = new Settings();
		reset.setTag("T1");
		// Deleting tag T1 removes No 6 of both kind 5 and kind 3, so kind 5 keeps only 7 and kind
		// 3 is left empty.
		assertEquals(0, reset.doDeleteByTag(dba).getRid());
		assertEquals("{7=y}", s.getKindMap(dba).toString());
		s.setKind(3);
		assertTrue(s.getKindMap(dba).isEmpty());
	}

	@Test
	public void siteAddressLookup() {
		SiteInfo si = new SiteInfo();
		si.setSiteName("TAB01");
		// An unknown site name gives -1 and leaves the parent null.
		assertEquals(-1, si.getSiteInfoBySiteName(dba).getRid());
		assertNull(si.getParent());
		si.setParent("P1");
		assertEquals(0, si.doInsert(dba).getRid());
		si.setParent("P2");
		assertEquals(0, si.doUpdate(dba).getRid());
		SiteInfo read = new SiteInfo();
		read.setSiteName("TAB01");
		assertEquals("P2", read.getSiteInfoBySiteName(dba).getParent());
		// A null site name is reported as not found rather than failing.
		read.setSiteName(null);
		assertEquals(-1, read.getSiteInfoBySiteName(dba).getRid());
		assertNull(read.getParent());

		SiteIPList ip = new SiteIPList();
		ip.setSiteName("P2");
		ip.setType("D");
		ip.setIp("10.0.0.1");
		ip.setWebPort(8080);
		ip.setQueuePort(5222);
		ip.doInsert(dba);
		ip.setWebPort(18080);
		// The update changes the web port from 8080 to 18080 on the row of this site and type.
		assertEquals(0, ip.doUpdate(dba).getRid());
		SiteIPList q = new SiteIPList();
		q.setSiteName("P2");
		q.setType("D");
		assertEquals(Arrays.asList("10.0.0.1:18080:5222"),
				list(q.getSiteIPListBySiteNameAndType(dba), r -> r.getIp() + ":" + r.getWebPort() + ":" + r.getQueuePort()));
		// Type Q, or a null site name, gives an empty list.
		q.setType("Q");
		assertTrue(q.getSiteIPListBySiteNameAndType(dba).isEmpty());
		q.setSiteName(null);
		assertTrue(q.getSiteIPListBySiteNameAndType(dba).isEmpty());
	}
}
