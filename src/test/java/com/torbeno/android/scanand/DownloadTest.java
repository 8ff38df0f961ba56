package com.torbeno.android.scanand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends StandInTest {
	/**
	 * The tables in the order the service reports them; the failure test relies on this order,
	 * with Products at index 2.
	 */
	static final List<String> ALL = Arrays.asList("Scan", "ScanSell", "Products", "PrdtUnits", "Suppliers",
			"Customers", "SuggestPrice", "Settings");
	Application app;
	ScanMainMenuActivity main;
	ScanDownloadFragment fragment;
	Intent service;

	/** demo, company 11, the download screen (menu item23) set to 2025/06/02 */
	@Before
	public void openDownload() {
		app = RuntimeEnvironment.getApplication();
		main = mainScreen();
		assertEquals(11, main.currentCompany.getCompanyID());
		// Item23 opens ScanDownloadFragment in main_frameLayout1. One test calls this method again
		// to reopen the screen after a first download.
		main.onOptionsItemSelected(main.menu.findItem(R.id.mainmenu_item23));
		idle();
		fragment = (ScanDownloadFragment) main.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
		fragment.bndate.setText("2025/06/02");
	}

	/** Taps start and runs the service it started; what the service broadcast. */
	private List<String> start() {
		// Broadcasts from an earlier start are cleared, so the list holds only this run's
		// messages.
		shadowOf(app).clearBroadcastIntents();
		fragment.btnStartDownload.performClick();
		service = shadowOf(app).getNextStartedService();
		// onHandleIntent runs on the test thread, so the whole download has finished before idle()
		// delivers the broadcasts to the fragment. The started intent stays in service for tests
		// that read its extras.
		Robolectric.buildIntentService(ScanDataDownloadIntentService.class, service).create().get()
				.onHandleIntent(service);
		idle();
		List<String> sent = new ArrayList<String>();
		for (Intent b : shadowOf(app).getBroadcastIntents()) {
			sent.add(b.getStringExtra("DATA"));
		}
		return sent;
	}

	/**
	 * Keeps only the messages starting with header and strips the header off, so "Progress:12"
	 * gives "12".
	 */
	private List<String> with(List<String> sent, String header) {
		List<String> l = new ArrayList<String>();
		for (String s : sent) {
			if (s.startsWith(header)) {
				l.add(s.substring(header.length()));
			}
		}
		return l;
	}

	@Test
	public void downloadsAllTablesThenShowsThemInTheScanList() {
		List<String> sent = start();
		assertEquals(ALL, with(sent, "UpdateTableList:"));
		// Eight tables give eight progress steps, each k*100/8 with the fraction dropped for k
		// from 1 to 8: 12, 25, 37 and so on up to 100.
		assertEquals(Arrays.asList("12", "25", "37", "50", "62", "75", "87", "100"), with(sent, "Progress:"));
		// The last broadcast is the status line, and code 0000 goes with a completed download.
		assertEquals("0000:公司 11 2025/06/02 資料下載完成", sent.get(sent.size() - 1));
		// After success nothing is left to do: the table list has no adapter and the bar is full.
		assertTrue(fragment.toDoTableList.isEmpty());
		assertNull(fragment.tableListView.getAdapter());
		assertEquals(100, fragment.bar.getProgress());
		assertEquals(2, count("select count(*) from Scan_11"));
		assertEquals(4, count("select count(*) from ScanSell_11 where ScanDate='2025-06-02'"));
		assertEquals(4, count("select count(*) from Products_11"));
		assertEquals(3, count("select count(*) from Settings"));

		// Stop leads back to the scan list, which now shows the two downloaded loads.
		fragment.btnStopDownload.performClick();
		idle();
		QueryScanFragment list = (QueryScanFragment) main.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
		assertEquals(2, list.adapter.getCount());
		assertEquals("A01", list.adapter.getItem(0).getCarNo());
	}

	@Test
	public void failureMidwayLeavesTheRestForTheNextStart() throws Exception {
		// Moving Products.tsv out of the tables folder under StandInTest's data folder makes that
		// table fail. It is moved back before the second start.
		File products = new File(data, "tables/Products.tsv");
		File aside = new File(data, "Products.tsv");
		Files.move(products.toPath(), aside.toPath());
		List<String> sent = start();
		assertEquals(Arrays.asList("Scan", "ScanSell"), with(sent, "UpdateTableList:"));
		assertEquals("0201:無此資料表 Products", sent.get(sent.size() - 1));
		assertEquals(ALL.subList(2, 8), fragment.toDoTableList);
		assertTrue(fragment.isContinue);
		assertEquals(5, fragment.tableListView.getCount());
		assertEquals(2, count("select count(*) from Scan_11"));

		Files.move(aside.toPath(), products.toPath());
		sent = start();
		// The second start passes the remaining tables to the service as one comma-joined string
		// with a trailing comma, plus isContinue. Only those six tables are loaded, and success
		// then clears both the list and the flag.
		assertEquals("Products,PrdtUnits,Suppliers,Customers,SuggestPrice,Settings,", service.getStringExtra("tableNameList"));
		assertTrue(service.getBooleanExtra("isContinue", false));
		assertEquals(ALL.subList(2, 8), with(sent, "UpdateTableList:"));
		assertTrue(sent.get(sent.size() - 1).startsWith("0000:"));
		assertTrue(fragment.toDoTableList.isEmpty());
		assertFalse(fragment.isContinue);
		assertEquals(4, count("select count(*) from Products_11"));
	}

	@Test
	public void stopShowsTheScanListAndStopsTheService() {
		// The start button is tapped but the service is not run, so stop finds it started and it
		// is recorded as stopped.
		fragment.btnStartDownload.performClick();
		Intent si = shadowOf(app).getNextStartedService();
		fragment.btnStopDownload.performClick();
		idle();
		assertEquals(ScanDataDownloadIntentService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.getFragmentManager().findFragmentById(R.id.main_frameLayout1) instanceof QueryScanFragment);
		// The service is created from the captured intent and destroyed before onHandleIntent is
		// called. It then broadcasts nothing and Scan_11 stays empty, so a stopped service does no
		// download work.
		IntentServiceController<ScanDataDownloadIntentService> c = Robolectric.buildIntentService(
				ScanDataDownloadIntentService.class, si).create();
		shadowOf(app).clearBroadcastIntents();
		c.destroy();
		c.get().onHandleIntent(si);
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		assertEquals(0, count("select count(*) from Scan_11"));
	}

	/** Products are emptied before they are loaded again; Scan and ScanInput keep their last 10 days. */
	@Test
	public void purgesBeforeReload() {
		// SQLite date expressions: old is 30 days back, beyond the 10 days kept, and today is
		// inside them.
		String old = "date('now','-30 day')";
		String today = "date('now')";
		ScanMainMenuActivity.DBAdapter.getdb().execSQL("insert into Products_11 (CompanyID, ItemID, ItemNO) values (11, 9999, 'OLD')");
		ScanMainMenuActivity.DBAdapter.getdb().execSQL("insert into Scan_11 (CompanyID, ScanDate, CarNo, ScanEchelon, SellCount, SellNo) values (11, " + old + ", 'X', 1, 1, 'X')");
		ScanMainMenuActivity.DBAdapter.getdb().execSQL("insert into Scan_11 (CompanyID, ScanDate, CarNo, ScanEchelon, SellCount, SellNo) values (11, " + today + ", 'Y', 1, 1, 'Y')");
		for (String d : new String[] { old, today }) {
			ScanMainMenuActivity.DBAdapter.getdb().execSQL("insert into ScanInput_11 (CompanyID, ScanDate, CarNo, ScanEchelon, ItemID, U1_Qty) values (11, " + d + ", 'X', 1, 1001, 1)");
		}
		start();
		// The OLD product 9999 is gone and only the four downloaded products remain. Scan and
		// ScanInput lose their 30-day-old rows and keep today's.
		assertEquals(0, count("select count(*) from Products_11 where ItemID=9999"));
		assertEquals(4, count("select count(*) from Products_11"));
		assertEquals(0, count("select count(*) from Scan_11 where CarNo='X'"));
		assertEquals(1, count("select count(*) from Scan_11 where CarNo='Y'"));
		assertEquals(1, count("select count(*) from ScanInput_11"));
		assertEquals(1, count("select count(*) from ScanInput_11 where ScanDate=" + today));
	}

	/** A date within Scan's 10 days: ScanSell and SuggestPrice keep the other dates, the date downloaded is not doubled. */
	@Test
	public void soldItemsAndPricesKeepTheOtherDates() throws Exception {
		Calendar cal = Calendar.getInstance();
		// The table files are rewritten with today's date in place of the fixed one, so the
		// downloaded rows fall inside the 10 days kept.
		String day = new SimpleDateFormat("yyyy/MM/dd").format(cal.getTime());
		for (String table : new String[] { "Scan", "ScanSell", "SuggestPrice" }) {
			Path p = new File(data, "tables/" + table + ".tsv").toPath();
			Files.write(p, new String(Files.readAllBytes(p), "UTF-8").replace("2025/06/02", day).getBytes("UTF-8"));
		}
		fragment.bndate.setText(day);
		String[] dates = new String[3];
		// The loop records a date, then steps back. At i=0 it records today and moves back 1 day;
		// at i=1 it records yesterday and moves back 30; at i=2 it records 31 days ago, and that
		// last step back is never used.
		for (int i = 0; i < 3; i++) {
			dates[i] = "'" + new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()) + "'";
			cal.add(Calendar.DATE, i == 0 ? -1 : -30);
		}
		// Yesterday and 31 days ago each get one extra row in ScanSell_11 and SuggestPrice_11, on
		// dates the download itself does not bring.
		for (String d : new String[] { dates[1], dates[2] }) {
			ScanMainMenuActivity.DBAdapter.getdb().execSQL("insert into ScanSell_11 (CompanyID, ScanDate, CarNo, ScanEchelon, SellNo, ItemID) values (11, " + d + ", 'X', 1, 'X', 1001)");
			ScanMainMenuActivity.DBAdapter.getdb().execSQL("insert into SuggestPrice_11 (CompanyID, ScanDate, CarNo, ScanEchelon, ItemID) values (11, " + d + ", 'X', 1, 1001)");
		}
		// Downloads today's date twice, reopening the screen in between, and the second run must
		// begin with a table update rather than an error.
		start();
		openDownload();
		fragment.bndate.setText(day);
		assertTrue(start().get(0).startsWith("UpdateTableList:"));
		// Today's date holds exactly the downloaded rows, 4 sold rows and 2 price rows, not twice
		// as many. Yesterday's extra row stays, and nothing older than yesterday remains, so the
		// 31-day-old row is gone.
		for (String table : new String[] { "ScanSell_11", "SuggestPrice_11" }) {
			assertEquals(table.startsWith("ScanSell") ? 4 : 2, count("select count(*) from " + table + " where ScanDate=" + dates[0]));
			assertEquals(1, count("select count(*) from " + table + " where ScanDate=" + dates[1]));
			assertEquals(0, count("select count(*) from " + table + " where ScanDate<" + dates[1]));
		}
	}
}
