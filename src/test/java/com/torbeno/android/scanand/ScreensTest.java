/*
 * Runs the menu screens of ScanMainMenuActivity on a database that seed() fills through the OMs'
 * processDownload. start() opens the main activity the way login does, landing on set company.
 * scanList() moves from there to the scan list and selects the seeded C1 load, which most tests
 * and CollectTest build on. current(), menu() and click() idle the main looper, so the screen they
 * return or leave is the one just shown. Tests cover company switching, server address entry and
 * its site chain, the scan list's finish flag and column layout, sell details, audit and the info
 * screens.
 */
package com.torbeno.android.scanand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torbeno.Constant;
import com.torbeno.android.scanand.om.Account;
import com.torbeno.android.scanand.om.BaseOM;
import com.torbeno.android.scanand.om.CompanyName;
import com.torbeno.android.scanand.om.Customers;
import com.torbeno.android.scanand.om.PrdtUnits;
import com.torbeno.android.scanand.om.ProcessDownloadInterface;
import com.torbeno.android.scanand.om.Products;
import com.torbeno.android.scanand.om.Scan;
import com.torbeno.android.scanand.om.ScanInput;
import com.torbeno.android.scanand.om.ScanSell;
import com.torbeno.android.scanand.om.SiteIPList;
import com.torbeno.android.scanand.om.SiteInfo;
import com.torbeno.android.scanand.om.SysProfile;
import com.torbeno.android.scanand.view.AuditDataAdapter;
import com.torbeno.android.scanand.view.CompanyNameView;
import com.torbeno.android.scanand.view.QueryScanView;
import com.torbeno.android.scanand.view.ScanSellTitleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The menu screens run from ScanMainMenuActivity on data stored through the OMs. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Column lists for load(): SCAN for Scan rows and SELL for ScanSell rows, and each seeded row
	 * gives its values in this order.
	 */
	static final String SCAN = "CompanyID,ScanDate,CarNo,ScanEchelon,SellNo,CarName,SellCount,CustomerNo,ShortName";
	static final String SELL = "CompanyID,ScanDate,CarNo,ScanEchelon,SellNo,CustomerID,ItemID,Qty,Qty_Unit,U1_Qty,U1_Unit,U2_Qty,U2_Unit,U3_Qty,U3_Unit";
	ScanMainMenuActivity activity;

	@Before
	public void setUp() {
		ScanMainMenuActivity.DBAdapter = null;
		LikSysAdvActivity.DBAdapter = null;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Runs every message queued on the main looper, including handler posts and committed fragment
	 * transactions.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores rows through the OM's processDownload; an empty value is left out. */
	static void load(ScanDBAdapter dba, Class<? extends ProcessDownloadInterface> om, String cols, String... rows) throws Exception {
		for (String row : rows) {
			Map<String, String> detail = new HashMap<String, String>();
			// split with -1 keeps trailing empty values, so a SELL row ending in "0," still yields
			// all 15 values, the last one an empty U3_Unit. Without -1 the array would be one
			// short and values[14] would throw.
			String[] names = cols.split(","), values = row.split(",", -1);
			for (int i = 0; i < names.length; i++) {
				if (!values[i].isEmpty()) {
					detail.put(names[i], values[i]);
				}
			}
			// Every row must be accepted, and a failed row is named in the assertion message.
			assertTrue(row, om.getDeclaredConstructor().newInstance().processDownload(dba, detail, true));
		}
	}

	/** The account's companies and company 1's tables (made as SetCompanyFragment makes them) with two days of loads. */
	static ScanDBAdapter seed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// android_id is set so the tablet serial the screens read is TAB01, as the serial screen
		// and the getSiteIP checks expect.
		Settings.System.putString(app.getContentResolver(), "android_id", "TAB01");
		ScanDBAdapter dba = new ScanDBAdapter(app, true, 1);
		load(dba, CompanyName.class, "AccountNo,CompanyID,CompanyNM,DateFormat", "A01,1,甲公司,yyyy/MM/dd", "A01,2,乙公司,yyyy/MM/dd");
		// Only company 1's tables are created, by setting the company on each download OM and
		// running its create command. Company 2 has no tables until setCompany selects it.
		for (BaseOM<?> om : ScanDBAdapter.DATABASE_TABLES_FOR_DOWNLOAD) {
			om.setTableCompanyID(1);
			dba.getdb().execSQL(om.getCreateCMD());
		}
		// Car C1, echelon 1 has a load on both days, S000 and S001, and car C2, echelon 2 has one
		// on the later day, S002.
		load(dba, Scan.class, SCAN, "1,2026/03/01,C1,1,S000,一號車,1,K007,客甲", "1,2026/03/02,C1,1,S001,一號車,2,K007,客甲",
				"1,2026/03/02,C2,2,S002,二號車,1,K008,客乙");
		// Sold rows of the later C1 load: S001 sells item 11 (1 of 箱, 3 of 個) and item 12 (1 of
		// 箱), and S003 sells item 11 again (1 of 箱, 0 of 個). S003 has no Scan row.
		load(dba, ScanSell.class, SELL, "1,2026/03/02,C1,1,S001,7,11,23,個,1,箱,3,個,0,", "1,2026/03/02,C1,1,S001,7,12,1,箱,1,箱,0,,0,",
				"1,2026/03/02,C1,1,S003,7,11,12,個,1,箱,0,個,0,");
		// Item 11 has two units with Ratio2 12, while item 12 has only Unit1, so its quantities
		// show one unit.
		load(dba, Products.class, "CompanyID,ItemID,ItemNO,ItemNM,Unit1,Unit2,Ratio1,Ratio2,Classify,SuplNO,BarCode",
				"1,11,A001,可樂,箱,個,1,12,飲料,V1,4710001", "1,12,A002,汽水,箱,,1,0,飲料,V1,4710003");
		// Each barcode belongs to one item and unit; 4710002 is item 11 in 個, which CollectTest
		// scans.
		load(dba, PrdtUnits.class, "CompanyID,ItemID,Unit,BarCode", "1,11,箱,4710001", "1,11,個,4710002", "1,12,箱,4710003");
		load(dba, Customers.class, "CompanyID,CustomerID,UserNO,CustomerNO,ShortName", "1,7,A01,K007,客甲");
		return dba;
	}

	/** Starts the main screen as the login does: it opens on "set company", which picks company 1. */
	static ScanMainMenuActivity start(ScanDBAdapter dba) {
		// The login screen's static adapter is set as login would leave it. Account A01 matches
		// the seeded CompanyName rows, and the empty CompanyNameView chooses no company.
		LikSysAdvActivity.DBAdapter = dba;
		SysProfile profile = new SysProfile();
		profile.setCompanyNo("TOR");
		profile.setVersionInfo("0");
		Account account = new Account();
		account.setAccountNo("A01");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanMainMenuActivity.class)
				.putExtra(ScanMainMenuActivity.KEY_SYSPROFILE, profile).putExtra(ScanMainMenuActivity.KEY_ACCOUNT, account)
				.putExtra(ScanMainMenuActivity.KEY_COMPANYID, new CompanyNameView());
		// setup() takes the activity through create, start and resume, and idle then commits the
		// first fragment.
		ScanMainMenuActivity activity = Robolectric.buildActivity(ScanMainMenuActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	static MainMenuFragment current(ScanMainMenuActivity activity) {
		// Idles first, so a fragment just replaced is gone before main_frameLayout1 is read.
		idle();
		return (MainMenuFragment) activity.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
	}

	static void menu(ScanMainMenuActivity activity, int id) {
		// Goes through the activity's own menu field and onOptionsItemSelected, as a tap on that
		// item would.
		activity.onOptionsItemSelected(activity.menu.findItem(id));
		idle();
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	/** Opens the scan list and selects the row of the load (2026/03/02, car C1, echelon 1). */
	static QueryScanFragment scanList(ScanMainMenuActivity activity) {
		// Expects the current screen to carry set_company_button1. Position 1 of the date spinner
		// is the later day, and row 0 of its list is the load selected here.
		click(current(activity).getView(), R.id.set_company_button1);
		QueryScanFragment f = (QueryScanFragment) current(activity);
		Spinner dates = (Spinner) f.getView().findViewById(R.id.Scan_spinner1);
		dates.setSelection(1);
		idle();
		ListView lv = (ListView) f.getView().findViewById(R.id.Scan_listView1);
		lv.performItemClick(null, 0, 0);
		idle();
		return f;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A scanned entry of the load (2026/03/02, C1, 1, S001) */
	static void scanned(ScanDBAdapter dba, int itemID, double u1Qty, double u2Qty, String u2Unit) throws Exception {
		// Inserts directly through the ScanInput OM. u2Unit may be null when only the first unit
		// is scanned.
		ScanInput omSI = new ScanInput();
		omSI.setCompanyID(1);
		omSI.setScanDate(Constant.sdf.parse("2026-03-02"));
		omSI.setCarNo("C1");
		omSI.setScanEchelon(1);
		omSI.setSellNo("S001");
		omSI.setItemID(itemID);
		omSI.setU1_Qty(u1Qty);
		omSI.setU1_Unit("箱");
		omSI.setU2_Qty(u2Qty);
		omSI.setU2_Unit(u2Unit);
		omSI.doInsert(dba);
	}

	static boolean isFinish(ScanDBAdapter dba, long serialID) {
		// Reads the Scan row back by serial id, so the finish flag is the one stored in the table.
		Scan omS = new Scan();
		omS.setSerialID(serialID);
		omS.queryBySerialID(dba);
		return omS.isFinish();
	}

	@Test
	public void setCompany() throws Exception {
		ScanMainMenuActivity activity = start(seed());
		assertTrue(current(activity) instanceof SetCompanyFragment);
		Spinner sp = (Spinner) current(activity).getView().findViewById(R.id.set_company_spinner1);
		assertEquals(2, sp.getCount());
		assertEquals("甲公司", ((TextView) activity.findViewById(R.id.global_textView1)).getText().toString());
		assertTrue(activity.menu.findItem(R.id.mainmenu_item1).isEnabled());
		// Company 2 was seeded with no tables. Choosing it updates currentCompany and the title,
		// disables item1 and creates its tables, as the ScanSell_2 lookup in sqlite_master shows.
		sp.setSelection(1);
		idle();
		assertEquals(2, activity.currentCompany.getCompanyID());
		assertEquals("乙公司", ((TextView) activity.findViewById(R.id.global_textView1)).getText().toString());
		assertFalse(activity.menu.findItem(R.id.mainmenu_item1).isEnabled());
		Cursor c = ScanMainMenuActivity.DBAdapter.getdb().rawQuery("select name from sqlite_master where name='ScanSell_2'", null);
		assertEquals(1, c.getCount());
		c.close();
		// started again with company 1 after this one is gone: the adapter takes company 1
		Intent intent = activity.getIntent();
		CompanyNameView company = new CompanyNameView();
		company.setCompanyID(1);
		intent.putExtra(ScanMainMenuActivity.KEY_COMPANYID, company);
		Instrumentation gone = new Instrumentation();
		gone.callActivityOnPause(activity);
		gone.callActivityOnStop(activity);
		gone.callActivityOnDestroy(activity);
		activity = Robolectric.buildActivity(ScanMainMenuActivity.class, intent).setup().get();
		assertEquals(1, ScanMainMenuActivity.DBAdapter.getCompanyID());
		assertEquals(2, ((Spinner) current(activity).getView().findViewById(R.id.Scan_spinner1)).getCount());
	}

	@Test
	public void serverAddress() throws Exception {
		ScanMainMenuActivity activity = start(seed());
		// a tablet without a stored address downloads from the default one
		menu(activity, R.id.mainmenu_item23);
		assertEquals("127.0.0.1", ((ScanDownloadFragment) current(activity)).omSIP.getIp());
		menu(activity, R.id.mainmenu_item21);
		View v = current(activity).getView();
		assertEquals("127.0.0.1", text(v, R.id.uir001_editText1));
		assertEquals("18080", text(v, R.id.uir001_editText2));
		assertEquals("15222", text(v, R.id.uir001_editText3));
		((EditText) v.findViewById(R.id.uir001_editText1)).setText(" ");
		click(v, R.id.uir001_button1);
		assertEquals(activity.getString(R.string.Message10), ShadowToast.getTextOfLatestToast());
		((EditText) v.findViewById(R.id.uir001_editText1)).setText("10.0.0.5");
		((EditText) v.findViewById(R.id.uir001_editText2)).setText("80a");
		click(v, R.id.uir001_button1);
		assertEquals(activity.getString(R.string.Message11), ShadowToast.getTextOfLatestToast());
		ScanDBAdapter dba = ScanMainMenuActivity.DBAdapter;
		assertEquals("127.0.0.1", MainMenuFragment.getSiteIP(activity, dba, "TAB01", "D").getIp());
		((EditText) v.findViewById(R.id.uir001_editText2)).setText("8080");
		click(v, R.id.uir001_button1);
		assertEquals(activity.getString(R.string.Message8), ShadowToast.getTextOfLatestToast());
		SiteIPList omSIP = MainMenuFragment.getSiteIP(activity, dba, "TAB01", "D");
		assertEquals("10.0.0.5", omSIP.getIp());
		assertEquals(8080, omSIP.getWebPort());
		assertEquals(15222, omSIP.getQueuePort());
		// the chain: a tablet under another site takes that site's address
		SiteInfo omSI = new SiteInfo();
		omSI.setSiteName("TAB02");
		omSI.setParent("TAB01");
		omSI.doInsert(dba);
		assertEquals("10.0.0.5", MainMenuFragment.getSiteIP(activity, dba, "TAB02", "D").getIp());
		assertEquals("127.0.0.1", MainMenuFragment.getSiteIP(activity, dba, "TAB03", "D").getIp());
	}

	@Test
	public void scanList() throws Exception {
		ScanDBAdapter dba = seed();
		ScanMainMenuActivity activity = start(dba);
		QueryScanFragment f = scanList(activity);
		View v = f.getView();
		Spinner dates = (Spinner) v.findViewById(R.id.Scan_spinner1);
		// The later day is selected. Its two loads are listed, and row 0 is activated and enables
		// item1.
		assertEquals(2, dates.getCount());
		assertEquals("2026/03/02", text(dates.getSelectedView(), R.id.Scan_scandate_textView1));
		assertEquals(2, f.adapter.getCount());
		assertTrue(f.adapter.getItem(0).isActivated());
		assertTrue(activity.menu.findItem(R.id.mainmenu_item1).isEnabled());
		// finish Y/N
		View row = f.adapter.getView(1, null, (ViewGroup) v.findViewById(R.id.Scan_listView1));
		row.findViewById(R.id.Scan_row_textView4).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(isFinish(dba, f.adapter.getItem(1).getSerialID()));
		// a scanned sell no selects its row
		CollectTest.scan(activity, "S002\r\n");
		assertTrue(f.adapter.getItem(1).isActivated());
		assertFalse(f.adapter.getItem(0).isActivated());
		// a header tap widens the column, a drop moves it; both are kept for the next screen
		TextView h0 = (TextView) v.findViewById(R.id.Scan_header_textView1);
		TextView h4 = (TextView) v.findViewById(R.id.Scan_header_textView3);
		// A tap on header 0 widens column 0 by 10, which is read back from the adapter's column
		// widths.
		int width = h0.getWidth() + 10;
		h0.performClick();
		assertEquals(width, (int) f.adapter.getColumns().get(0));
		// The long press starts a drag of h0, and dropping it on h4 moves it. The order [0, 1, 2,
		// 3, 4, 5] becomes [1, 2, 3, 4, 0, 5], with h4 at child 3 and h0 at child 4.
		h0.performLongClick();
		DragEvent drop = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(h0).build();
		h4.dispatchDragEvent(drop);
		assertEquals("[1, 2, 3, 4, 0, 5]", f.adapter.getSequences().toString());
		ViewGroup header = (ViewGroup) h0.getParent();
		assertEquals(h4, header.getChildAt(3));
		assertEquals(h0, header.getChildAt(4));
		// Reopening the scan list through item22 rebuilds the fragment, which keeps both the order
		// and the width.
		menu(activity, R.id.mainmenu_item22);
		f = scanList(activity);
		assertEquals("[1, 2, 3, 4, 0, 5]", f.adapter.getSequences().toString());
		assertEquals(width, (int) f.adapter.getColumns().get(0));
		assertEquals(f.getView().findViewById(R.id.Scan_header_textView1),
				((ViewGroup) f.getView().findViewById(R.id.Scan_header_textView2).getParent()).getChildAt(4));
	}

	@Test
	public void sellDetails() throws Exception {
		ScanMainMenuActivity activity = start(seed());
		// Scan_button1 opens the sell details of the selected load. Row 0 is item A001 with S001's
		// 1 of 箱 and 3 of 個.
		click(scanList(activity).getView(), R.id.Scan_button1);
		QueryScanSellFragment f = (QueryScanSellFragment) current(activity);
		View v = f.getView();
		assertEquals(2, ((Spinner) v.findViewById(R.id.ScanSell_spinner1)).getCount());
		assertEquals(2, f.adapter.getCount());
		assertEquals("K007", text(v, R.id.ScanSell_textView3a));
		assertEquals("客甲", text(v, R.id.ScanSell_textView4a));
		View row = f.adapter.getView(0, null, (ViewGroup) v.findViewById(R.id.ScanSell_listView1));
		assertEquals("A001", text(row, R.id.ScanSell_row_textView1));
		assertEquals("1箱/3個", text(row, R.id.ScanSell_row_textView3));
		// the quantity text, with Settings kind 5 No "6" = 1 decimal place
		load(ScanMainMenuActivity.DBAdapter, com.torbeno.android.scanand.om.Settings.class, "Kind,No,Value", "5,6,1");
		assertEquals("1.5箱/2.0個", f.getPackUnit(1, 11, 1.5, 2, 0));
		assertEquals("1.0箱", f.getPackUnit(1, 12, 1, 0, 0));
		// This overload sums the load's ScanSell rows of item 11. S001 and S003 give 1+1 of 箱 and
		// 3+0 of 個, so 2.0 and 3.0.
		assertEquals("2.0箱/3.0個", f.getPackUnit(1, Constant.sdf.parse("2026-03-02"), "C1", 1, 11));
		// a title built without an activity has the date in Constant.sdf
		ScanSellTitleView title = new ScanSellTitleView(null);
		title.setScanDate(Constant.sdf.parse("2026-03-02"));
		title.setScanEchelon(1);
		title.setCarNo("C1");
		assertEquals("2026-03-02 1 C1", title.toString());
	}

	@Test
	public void audit() throws Exception {
		ScanDBAdapter dba = seed();
		ScanMainMenuActivity activity = start(dba);
		QueryScanView load = scanList(activity).adapter.getItem(0);
		// Item 11 of the C1 load is scanned with 2 of 箱 and 2 of 個.
		scanned(dba, 11, 2, 2, "個");
		click(current(activity).getView(), R.id.Scan_button3);
		AuditFragment f = (AuditFragment) current(activity);
		// differences only: item 11 (2箱/3個 sold, 2箱/2個 scanned) and item 12 (not scanned)
		assertEquals(2, f.adapter.getCount());
		// Each row holds item no, name, sold, scanned, scanned minus sold, and a flag. Item 11 is
		// short 1 of 個, and item 12, sold once and never scanned, is short 1 of 箱. Both are
		// flagged N, and the load stays unfinished.
		assertEquals("[A001, 可樂, 2箱/3個, 2箱/2個, 0箱/-1個, N]", Arrays.toString((String[]) f.adapter.getItem(0)));
		assertEquals("[A002, 汽水, 1箱, 0箱, -1箱, N]", Arrays.toString((String[]) f.adapter.getItem(1)));
		assertFalse(isFinish(dba, load.getSerialID()));
		// Adding 1 of 個 to item 11 and 1 of 箱 to item 12 brings both to their sold totals, so the
		// all-rows view flags its first row Y.
		scanned(dba, 11, 0, 1, "個");
		scanned(dba, 12, 1, 0, null);
		AuditDataAdapter all = new AuditDataAdapter(activity, dba);
		all.gatherData("1", "2026-03-02", "C1", "1", AuditFragment.DISPLAY_TYPE_ALL, "v0", "S001");
		assertEquals("Y", all.getItem(0)[5]);
		// nothing differs: the finished screen, the load marked finished
		menu(activity, R.id.mainmenu_item22);
		scanList(activity);
		click(current(activity).getView(), R.id.Scan_button3);
		assertNull(current(activity).getView().findViewById(R.id.Audit_listView1));
		assertTrue(isFinish(dba, load.getSerialID()));
	}

	@Test
	public void serialNoDeveloperInfoAndScanTest() throws Exception {
		ScanMainMenuActivity activity = start(seed());
		// Item31 shows the android_id set in seed, and item34 shows the developer info screen.
		// Item35 is a scan test: the scanned code comes back unchanged as the message of a
		// Message37a dialog.
		menu(activity, R.id.mainmenu_item31);
		assertEquals("TAB01", text(current(activity).getView(), R.id.main_show_tablet_serail_no_textView1));
		menu(activity, R.id.mainmenu_item34);
		assertNotNull(current(activity).getView().findViewById(R.id.main_show_develop_info_textView11));
		menu(activity, R.id.mainmenu_item35);
		CollectTest.scan(activity, "4710001");
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(R.string.Message37a), dialog.getTitle().toString());
		assertEquals("4710001", dialog.getMessage().toString());
	}
}
