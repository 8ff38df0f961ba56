/*
 * Base class for tests that run the app against BackOfficeServer. Before each test it clears the
 * activities' static adapters, gives the device an android_id and copies stubs/data into a fresh
 * temporary folder. It then serves that copy on port 18080 and stops the server after the test.
 * Subclasses call login, which returns the intent it started, then mainScreen, which opens the
 * main screen from that intent, and then query with count. A test may rewrite files under data
 * before the request that reads them.
 */
package com.torbeno.android.scanand;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.BackOfficeServer;

/**
 * Runs the app against the server stand-in on 127.0.0.1:18080, serving a copy of stubs/data that a
 * test may change. AsyncTasks run at once on the calling thread; their results after idle().
 */
public abstract class StandInTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The per-test copy; changes to it never reach stubs/data and disappear with the temporary
	 * folder.
	 */
	File data;
	HttpServer server;

	@Before
	public void startStandIn() throws Exception {
		// These fields are static, so without this reset an adapter left by an earlier test in the
		// same class loader would still be in place.
		ScanMainMenuActivity.DBAdapter = null;
		LikSysAdvActivity.DBAdapter = null;
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "TAB01");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		data = tmp.newFolder("data");
		Path from = new File("stubs/data").toPath();
		// Files.walk yields each directory before its contents, so directories exist before files
		// are copied into them; relativize then resolve puts each path at the same place under
		// data.
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = data.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		server = BackOfficeServer.start(18080, data);
	}

	@After
	public void stopStandIn() {
		// stop(0) returns without waiting for exchanges still in progress.
		server.stop(0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types account and password on the login screen and taps the button; the intent it started. */
	static Intent login(String account, String password) {
		LikSysAdvActivity a = Robolectric.buildActivity(LikSysAdvActivity.class).setup().get();
		((EditText) a.findViewById(R.id.login_editText1)).setText(account);
		((EditText) a.findViewById(R.id.login_editText2)).setText(password);
		a.findViewById(R.id.login_button1).performClick();
		// The login answer arrives as work posted to the main looper, so idle must run before the
		// started intent can be read; null means no activity was started.
		idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/** demo logs in; the main screen it opens, with the first company (11) chosen. */
	static ScanMainMenuActivity mainScreen() {
		ScanMainMenuActivity m = Robolectric.buildActivity(ScanMainMenuActivity.class, login("demo", "1234"))
				.setup().get();
		idle();
		return m;
	}

	/**
	 * Works only after a screen has assigned ScanMainMenuActivity.DBAdapter, which startStandIn
	 * sets to null.
	 */
	static long count(String sql) {
		return DatabaseUtils.longForQuery(ScanMainMenuActivity.DBAdapter.getdb(), sql, null);
	}
}
