/*
 * Checks the version prompt of the main screen. apkInfo rewrites apkinfo.tsv in the per-test copy
 * so the served Version lies a chosen number of hours after the app's own R.string.version;
 * mainScreen then logs in. With a newer version a dialog must appear, and accepting it must reset
 * some Settings rows and start an install intent for a file identical to the served apk. With the
 * same version nothing is asked.
 */
package com.torbeno.android.scanand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.torbeno.Constant;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest extends StandInTest {

	/** The stand-in's apk facts: its Version this many hours after the app's, U keys an hour on either side. */
	private void apkInfo(int hours) throws Exception {
		Date app = Constant.versionSDF.parse(RuntimeEnvironment.getApplication().getString(R.string.version));
		String newer = Constant.versionSDF.format(new Date(app.getTime() + 3600000L));
		String older = Constant.versionSDF.format(new Date(app.getTime() - 3600000L));
		// hours is an int multiplied by the long 3600000L, so the product is a long. With 24,
		// Version is a day after the app's, while the U keys sit one hour after and one hour
		// before it.
		String text = "Key\tValue\nVersion\t" + Constant.versionSDF.format(new Date(app.getTime() + hours * 3600000L))
				+ "\nWillDataBeDelete\tN\nResetSetting\tQtyFormat\nU" + newer + "\tDisplay\nU" + older + "\tBackup\n";
		Files.write(new File(data, "apkinfo.tsv").toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void newerVersionResetsSettingsAndHandsTheApkToTheInstaller() throws Exception {
		apkInfo(24);
		ScanMainMenuActivity main = mainScreen();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals(main.getString(R.string.Message38b), shadowOf(prompt).getMessage().toString());
		// Inserted while the prompt is open and before the button is pressed, so the reset that
		// accepting triggers finds them; the columns are Kind, No, Value and Tag.
		for (String row : new String[] { "5,'6','0','QtyFormat'", "2,'1','Y','Display'", "1,'1','10','Backup'" }) {
			ScanMainMenuActivity.DBAdapter.getdb().execSQL("insert into Settings (Kind, No, Value, Tag) values (" + row + ")");
		}
		new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();

		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// QtyFormat, named by ResetSetting, and Display, whose U key is an hour after the app's
		// version, are gone; Backup, whose U key is an hour before, stays.
		assertEquals(1, count("select count(*) from Settings"));
		assertEquals(1, count("select count(*) from Settings where Tag='Backup'"));
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(main.getString(R.string.apkFileName), apk.getName());
		// Compares the installed file with the apk in data byte for byte, so a truncated or
		// altered download fails here.
		assertArrayEquals(Files.readAllBytes(new File(data, apk.getName()).toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void sameVersionAsksNothing() throws Exception {
		// The served Version equals the app's, and no dialog may appear at all.
		apkInfo(0);
		mainScreen();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
