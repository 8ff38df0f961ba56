/*
 * Drives the collect screen end to end, reusing ScreensTest's seeded database and its start and
 * click helpers. Each test starts the main activity, picks the seeded load on the scan list and
 * opens CollectFragment. It then switches the fragment's TabHost between the scanned list, add
 * products and sold items tabs with tab(). Scanner input goes through scan(), which posts a read
 * message to the activity's own handler. Quantities are typed with keypad() before the confirm
 * button writes them to the selected row. Every helper idles the main looper, so fragment
 * transactions and handler messages have run before the next assertion.
 */
package com.torbeno.android.scanand;

import static com.torbeno.android.scanand.ScreensTest.click;
import static com.torbeno.android.scanand.ScreensTest.current;
import static com.torbeno.android.scanand.ScreensTest.idle;
import static com.torbeno.android.scanand.ScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.torbeno.android.scanand.om.Suppliers;
import com.torbeno.android.scanand.view.QueryScanInputView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Collect: the scanned items, add products and sold items tabs, keypad, edit, delete and barcode insert. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

	/**
	 * Clearing both static adapters makes each test build its own database instead of reusing one
	 * left by an earlier test. Running AsyncTasks inline on the caller means their results are
	 * stored before the test goes on.
	 */
	@Before
	public void setUp() {
		ScanMainMenuActivity.DBAdapter = null;
		LikSysAdvActivity.DBAdapter = null;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** A code read by the scanner, handed over as BluetoothService hands it. */
	static void scan(ScanMainMenuActivity activity, String code) throws Exception {
		// mHandler is private, so it is read by reflection. The message carries MESSAGE_READ, the
		// byte count as arg1, -1 as arg2 and the UTF-8 bytes as obj, and idle() lets the handler
		// process it before this method returns.
		Field f = ScanMainMenuActivity.class.getDeclaredField("mHandler");
		f.setAccessible(true);
		byte[] b = code.getBytes("UTF-8");
		((Handler) f.get(activity)).obtainMessage(ScanMainMenuActivity.MESSAGE_READ, b.length, -1, b).sendToTarget();
		idle();
	}

	/**
	 * Changing the tab replaces the fragment in tabcontent, so the result is looked up after
	 * idling and any reference to an earlier tab's fragment is stale. Going by the casts at the
	 * call sites, index 0 is the scanned list, 1 is add products and 2 is sold items.
	 */
	static MainMenuFragment tab(ScanMainMenuActivity activity, CollectFragment cf, int index) {
		((TabHost) cf.getView().findViewById(android.R.id.tabhost)).setCurrentTab(index);
		idle();
		return (MainMenuFragment) activity.getFragmentManager().findFragmentById(android.R.id.tabcontent);
	}

	/**
	 * Presses the keys in the given order on the collect view, idling after each one, so the field
	 * shows them exactly as typed.
	 */
	static void keypad(CollectFragment cf, int... keys) {
		for (int key : keys) {
			click(cf.getView(), key);
		}
	}

	@Test
	public void collect() throws Exception {
		// seed() stores no scanned entries, so the scanned tab of the selected load starts empty.
		ScanMainMenuActivity activity = ScreensTest.start(ScreensTest.seed());
		click(ScreensTest.scanList(activity).getView(), R.id.Scan_button2);
		CollectFragment cf = (CollectFragment) current(activity);
		SubScanInputFragment scanned = (SubScanInputFragment) tab(activity, cf, 0);
		assertEquals(0, scanned.adapter.getCount());

		// a quantity that is no number is refused, as the confirm button refuses it
		keypad(cf, R.id.Collect_buttonSNC, R.id.Collect_buttonSNDOT);
		// The refused quantity stops the barcode from being inserted and shows Collect_Message3,
		// so the list stays empty.
		scan(activity, "4710002\r\n");
		assertEquals(activity.getString(R.string.Collect_Message3), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, scanned.adapter.getCount());
		// The field is cleared again so the next scan is not refused for the same reason.
		keypad(cf, R.id.Collect_buttonSNC);

		// a scanned barcode inserts one of its unit; an unknown one is refused
		scan(activity, "4710002\r\n");
		// 4710002 is the PrdtUnits barcode of item 11 in 個, which is that product's Unit2, so the
		// single unit lands in U2_Qty as 1.
		assertEquals(1, scanned.adapter.getCount());
		QueryScanInputView row = scanned.adapter.getItem(0);
		assertEquals(11, row.getItemID());
		assertEquals(1.0, row.getU2_Qty(), 0);
		// 9999 matches no barcode in PrdtUnits, so no row is added and a dialog titled
		// Collect_DialogMessage2 appears.
		scan(activity, "9999");
		assertEquals(activity.getString(R.string.Collect_DialogMessage2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// select the row, type 3 boxes on the keypad, confirm
		ListView lv = (ListView) scanned.getView().findViewById(R.id.ScanInput_listView1);
		// Selecting row 0 makes it the target of the keypad and the confirm button, which then
		// sets its first-unit quantity, U1_Qty, to 3.
		lv.performItemClick(null, 0, 0);
		idle();
		keypad(cf, R.id.Collect_buttonSNC, R.id.Collect_buttonSN3);
		assertEquals("3", ((EditText) cf.getView().findViewById(R.id.Collect_editText1)).getText().toString());
		click(cf.getView(), R.id.Collect_buttonCheck);
		assertEquals(3.0, scanned.adapter.getItem(0).getU1_Qty(), 0);

		// long-press deletes
		View v = scanned.adapter.getView(0, null, lv);
		lv.getOnItemLongClickListener().onItemLongClick(lv, v, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, scanned.adapter.getCount());
		assertEquals(activity.getString(R.string.ScanInput_DialogMessage1), ShadowToast.getTextOfLatestToast());

		// add products: search by item no, pick one, type 2 boxes, confirm
		SubProductsAddFragment add = (SubProductsAddFragment) tab(activity, cf, 1);
		((EditText) add.getView().findViewById(R.id.sub_productsadd_editText1)).setText("A00");
		// The search text A00 is part of both seeded item nos, A001 and A002, so the result list
		// holds two products.
		click(add.getView(), R.id.sub_productsadd_button2);
		ListView products = (ListView) add.getView().findViewById(R.id.sub_productsadd_listView1);
		assertEquals(2, products.getAdapter().getCount());
		// Picking the first product and confirming 2 on the keypad adds it to the load. The
		// scanned tab is fetched again because switching tabs replaced the earlier fragment.
		products.performItemClick(null, 0, 0);
		idle();
		keypad(cf, R.id.Collect_buttonSNC, R.id.Collect_buttonSN2);
		click(cf.getView(), R.id.Collect_buttonCheck);
		scanned = (SubScanInputFragment) tab(activity, cf, 0);
		assertEquals(1, scanned.adapter.getCount());
		assertEquals(2.0, scanned.adapter.getItem(0).getU1_Qty(), 0);

		// sold items of the selected item, with their sum
		cf.SelectedItemID = 11;
		SubScanSellFragment sold = (SubScanSellFragment) tab(activity, cf, 2);
		assertEquals(2, sold.adapter.getCount());
		assertTrue(text(sold.getView(), R.id.SubScanSell_textView1), text(sold.getView(), R.id.SubScanSell_textView1).endsWith("2箱/3個"));
		View soldRow = sold.adapter.getView(0, null, (ViewGroup) sold.getView().findViewById(R.id.SubScanSell_listView1));
		// Row 0 is S001, sold to customer K007, and it shows only its own 1 and 3.
		assertEquals("S001", text(soldRow, R.id.SubScanSell_row_textView1));
		assertEquals("K007", text(soldRow, R.id.SubScanSell_row_textView2));
		assertEquals("客甲", text(soldRow, R.id.SubScanSell_row_textView3));
		assertEquals("1箱/3個", text(soldRow, R.id.SubScanSell_row_textView4));
	}

	/** A search restored on the add products tab gives way to the category chosen next. */
	@Test
	public void restoredSearchThenCategory() throws Exception {
		// Supplier V1 gets the same Classify as both seeded products, which are supplied by V1.
		ScanDBAdapter dba = ScreensTest.seed();
		ScreensTest.load(dba, Suppliers.class, "CompanyID,SupplierNO,SupplierNM,Classify", "1,V1,一號商,飲料");
		ScanMainMenuActivity activity = ScreensTest.start(dba);
		click(ScreensTest.scanList(activity).getView(), R.id.Scan_button2);
		CollectFragment cf = (CollectFragment) current(activity);
		SubProductsAddFragment add = (SubProductsAddFragment) tab(activity, cf, 1);
		((EditText) add.getView().findViewById(R.id.sub_productsadd_editText1)).setText("A001");
		// Searching A001 narrows the list to one product. Leaving for tab 0 and coming back builds
		// a new fragment, which still shows that one result.
		click(add.getView(), R.id.sub_productsadd_button2);
		tab(activity, cf, 0);
		add = (SubProductsAddFragment) tab(activity, cf, 1);
		ListView products = (ListView) add.getView().findViewById(R.id.sub_productsadd_listView1);
		assertEquals(1, products.getAdapter().getCount());
		((Spinner) add.getView().findViewById(R.id.sub_productsadd_spinner1)).setSelection(1);
		idle();
		assertEquals(2, products.getAdapter().getCount());
	}

	/** Menu item1 opens the load just selected on the scan list, and the scan list while none is. */
	@Test
	public void collectFromTheMenu() throws Exception {
		ScanMainMenuActivity activity = ScreensTest.start(ScreensTest.seed());
		// The set company button opens the scan list without selecting any load, and item22 leaves
		// it again. Item1 therefore has no selected load and shows QueryScanFragment.
		click(current(activity).getView(), R.id.set_company_button1);
		ScreensTest.menu(activity, R.id.mainmenu_item22);
		ScreensTest.menu(activity, R.id.mainmenu_item1);
		assertTrue(current(activity) instanceof QueryScanFragment);

		ScreensTest.menu(activity, R.id.mainmenu_item22);
		ListView lv = (ListView) ScreensTest.scanList(activity).getView().findViewById(R.id.Scan_listView1);
		// Selects the row at position 1, but the following scanList() call selects row 0 again.
		// Item1 therefore opens the collect screen on the C1 load, the latest selection.
		lv.performItemClick(null, 1, 1);
		ScreensTest.menu(activity, R.id.mainmenu_item22);
		ScreensTest.scanList(activity);
		ScreensTest.menu(activity, R.id.mainmenu_item1);
		assertEquals("C1", ((CollectFragment) current(activity)).omQSV.getCarNo());
	}
}
