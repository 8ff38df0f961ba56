/*
 * Drives the Bluetooth scanner support end to end through Robolectric shadows. A bonded device is
 * set up, the activity's icons start BluetoothService, and bytes written to the shadow socket play
 * the part of scanned barcodes. Each test connects through connect(), which waits for the
 * connected icon, and then checks screens, toasts and dialogs; scan() writes a code with CR LF and
 * waits for its effect. The service's threads post to the main looper, so the waits poll with
 * short sleeps and idle() instead of idling once. tearDown stops the service so its threads do not
 * outlive the test.
 */
package com.torbeno.android.scanand;

import static com.torbeno.android.scanand.ScreensTest.click;
import static com.torbeno.android.scanand.ScreensTest.current;
import static com.torbeno.android.scanand.ScreensTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torbeno.android.scanand.view.QueryScanInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** The Bluetooth scanner (the shadows' bonded device) through the activity's icons and BluetoothService. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
	ShadowBluetoothAdapter adapter;
	BluetoothDevice scanner;
	ScanMainMenuActivity activity;

	@Before
	public void setUp() throws Exception {
		// Clears the static database adapters, which would otherwise carry over from the previous
		// test in the same JVM.
		ScanMainMenuActivity.DBAdapter = null;
		LikSysAdvActivity.DBAdapter = null;
		// Runs AsyncTasks inline on the calling thread, so their results are in place as soon as
		// the call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
		scanner = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(scanner).setName("CS3070 Scanner");
		// The scanner is the only bonded device, so the default path needs no discovery;
		// iconFindsUnbondedScannerAndConnects empties this set to force one.
		adapter.setBondedDevices(Collections.singleton(scanner));
		adapter.setEnabled(true);
		activity = ScreensTest.start(ScreensTest.seed());
	}

	@After
	public void tearDown() {
		if (activity.mService != null) {
			activity.mService.stop();
		}
	}

	/** Runs the main looper until done holds (the service's threads post to it). */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 300 times with 10 ms sleeps, about three seconds in all, before the
		// assertion fails.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Taps the Bluetooth icon, the service listens, the scanner connects. */
	BluetoothSocket connect() throws Exception {
		activity.ivBT4.performClick();
		idle();
		assertEquals(BluetoothService.STATE_LISTEN, activity.mService.getState());
		// deviceConnected plays the scanner connecting to the service's server socket and returns
		// the socket that the test later writes to.
		BluetoothSocket socket = shadowOf(activity.mService.mServerSocket).deviceConnected(scanner);
		// The connected icon appears only after the service's thread reports back, so the test
		// must poll here instead of idling once.
		await(() -> activity.ivBT6.getVisibility() == View.VISIBLE);
		return socket;
	}

	/** The scanner reads a barcode: the code and CR LF arrive on its socket. */
	static void scan(BluetoothSocket socket, String code, BooleanSupplier done) throws Exception {
		OutputStream out = shadowOf(socket).getInputStreamFeeder();
		// The code is followed by CR LF, the way the scanner sends it.
		out.write((code + "\r\n").getBytes("UTF-8"));
		out.flush();
		await(done);
	}

	static boolean dialogShown() {
		return ShadowAlertDialog.getLatestAlertDialog() != null;
	}

	@Test
	public void iconsEnableBluetoothAndConnect() throws Exception {
		// With Bluetooth off, the enable icon ivBT5 shows, and tapping it asks the system to turn
		// Bluetooth on.
		adapter.setEnabled(false);
		ScreensTest.menu(activity, R.id.mainmenu_item35);
		assertEquals(View.VISIBLE, activity.ivBT5.getVisibility());
		activity.ivBT5.performClick();
		Intent enable = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		adapter.setEnabled(true);
		// Feeding back RESULT_OK after enabling swaps ivBT5 for the connect icon ivBT4.
		shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
		assertEquals(View.GONE, activity.ivBT5.getVisibility());
		assertEquals(View.VISIBLE, activity.ivBT4.getVisibility());
		BluetoothSocket socket = connect();
		assertEquals(BluetoothService.STATE_CONNECTED, activity.mService.getState());
		assertEquals(View.GONE, activity.ivBT4.getVisibility());
		assertEquals("CS3070 Scanner", activity.gtv.getText().toString());
		assertEquals("Connected to CS3070 Scanner", ShadowToast.getTextOfLatestToast());
		// the scanner goes away: a message, the connect icon again
		shadowOf(socket).getInputStreamFeeder().close();
		await(() -> activity.ivBT4.getVisibility() == View.VISIBLE);
		assertEquals(BluetoothService.STATE_NONE, activity.mService.getState());
		assertEquals(activity.getString(R.string.Message29), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void iconFindsUnbondedScannerAndConnects() throws Exception {
		adapter.setBondedDevices(Collections.emptySet());
		activity.ivBT4.performClick();
		// Discovery is played by broadcasting a found device and then the end of discovery, after
		// which the service connects as a client.
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, scanner));
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		await(() -> activity.ivBT6.getVisibility() == View.VISIBLE);
		assertEquals("CS3070 Scanner", activity.gtv.getText().toString());
		// the shadows hand out one client socket: the one the service connected
		assertTrue(scanner.createRfcommSocketToServiceRecord(null).isConnected());
	}

	@Test
	public void connectedIconPutsCollectBackInScanMode() throws Exception {
		// Seeds a scanned row for item 11, so the scanned tab has a row to tap.
		ScreensTest.scanned(ScanMainMenuActivity.DBAdapter, 11, 2, 2, "個");
		click(ScreensTest.scanList(activity).getView(), R.id.Scan_button2);
		CollectFragment cf = (CollectFragment) current(activity);
		connect();
		SubScanInputFragment scanned = (SubScanInputFragment) CollectTest.tab(activity, cf, 0);
		((ListView) scanned.getView().findViewById(R.id.ScanInput_listView1)).performItemClick(null, 0, 0);
		idle();
		assertFalse(cf.tv2.getText().toString().isEmpty());
		assertTrue(cf.et2.isEnabled());
		activity.ivBT6.performClick();
		// Confirming the dialog clears the selected item and returns the screen to scanning: et1
		// enabled, et2 disabled and empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("", cf.tv2.getText().toString());
		assertTrue(cf.et1.isEnabled());
		assertFalse(cf.et2.isEnabled());
		assertEquals("", cf.et2.getText().toString());
	}

	@Test
	public void serviceStopsWithActivity() throws Exception {
		connect();
		// onDestroy is called directly; the wait below then checks that no thread whose name
		// starts with "Bluetooth" is still running.
		activity.onDestroy();
		assertEquals(BluetoothService.STATE_NONE, activity.mService.getState());
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Bluetooth")));
	}

	@Test
	public void scanTestShowsCode() throws Exception {
		ScreensTest.menu(activity, R.id.mainmenu_item35);
		BluetoothSocket socket = connect();
		// Reset so that dialogShown sees only a dialog raised by this scan.
		ShadowAlertDialog.reset();
		scan(socket, "4710001", BluetoothTest::dialogShown);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(R.string.Message37a), dialog.getTitle().toString());
		assertEquals("4710001", dialog.getMessage().toString().trim());
	}

	@Test
	public void scanListSelectsSellNo() throws Exception {
		QueryScanFragment f = ScreensTest.scanList(activity);
		assertTrue(f.adapter.getItem(0).isActivated());
		// Scanning the sell no "S002" moves the selection from row 0 to row 1 and records position
		// 1.
		scan(connect(), "S002", () -> f.adapter.getItem(1).isActivated());
		assertFalse(f.adapter.getItem(0).isActivated());
		assertEquals(1, f.lastSelectedPosition);
	}

	@Test
	public void collectInsertsScannedUnit() throws Exception {
		click(ScreensTest.scanList(activity).getView(), R.id.Scan_button2);
		CollectFragment cf = (CollectFragment) current(activity);
		BluetoothSocket socket = connect();
		SubScanInputFragment scanned = (SubScanInputFragment) CollectTest.tab(activity, cf, 0);
		assertEquals(0, scanned.adapter.getCount());
		// The scanned tab starts empty; one scan adds a row, which the seed data ties to item 11
		// with a quantity of one in its second unit "個".
		scan(socket, "4710002", () -> scanned.adapter.getCount() == 1);
		QueryScanInputView row = scanned.adapter.getItem(0);
		assertEquals(11, row.getItemID());
		assertEquals("個", row.getU2_Unit());
		assertEquals(1.0, row.getU2_Qty(), 0);
	}
}
