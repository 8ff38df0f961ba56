/*
 * Manual driver run as a JUnit test: it serves stubs/data itself, as it is rather than a copy, and
 * opens the login activity. For each screen it reaches, it prints the visible texts and draws the
 * window into a PNG, which relies on the NATIVE graphics mode so that drawing yields real pixels.
 * With no account property it ends after the login screen. Otherwise it fills in the fields,
 * clicks, waits for the next activity and shows either the main screen or the unchanged login
 * screen as login-refused. The server is stopped in finally, also when a step throws.
 */
package com.torbeno.android.scanand;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.BackOfficeServer;

/**
 * The start: runs the launcher activity under Robolectric (the host) with the back-office stand-in from stubs/
 * on 127.0.0.1, prints what the screen holds and saves a picture of it in target/. With -Daccount=... and
 * -Dpassword=... it logs in the way a clerk does and shows the next screen too.
 * mvn -q test -Dtest=StartApp -Daccount=demo -Dpassword=1234
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		HttpServer server = BackOfficeServer.start(18080, new File("stubs/data"));
		try {
			// Same android_id as StandInTest sets, so both runs present the same device to the
			// login.
			Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "TAB01");
			Activity login = Robolectric.buildActivity(LikSysAdvActivity.class).setup().get();
			show(login, "login");
			String account = System.getProperty("account");
			if (account == null) return;
			((EditText) login.findViewById(R.id.login_editText1)).setText(account);
			((EditText) login.findViewById(R.id.login_editText2)).setText(System.getProperty("password", ""));
			login.findViewById(R.id.login_button1).performClick();
			Intent next = null;
			// Unlike StandInTest, AsyncTask work is not forced onto this thread, so the answer is
			// polled for: each pass sleeps 50 ms, runs the main looper and checks for a started
			// activity, giving up after 100 passes, about five seconds.
			for (int i = 0; i < 100 && next == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(login).getNextStartedActivity();
			}
			if (next == null) {
				show(login, "login-refused");
				return;
			}
			// The intent from the login is handed to the main screen, so it starts with whatever
			// the login put in it.
			Activity main = Robolectric.buildActivity(ScanMainMenuActivity.class, next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			show(main, "main");
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Prints first, then measures and lays out the decor view at exactly 800 by 1280 pixels so it
	 * fills the bitmap of the same size. The file goes to target/screen-<name>.png relative to the
	 * working directory, and FileOutputStream throws if target does not exist.
	 */
	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
		print(root);
		root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 800, 1280);
		Bitmap bitmap = Bitmap.createBitmap(800, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== picture: " + png.getAbsolutePath());
	}

	/**
	 * Walks depth-first in child order, and a view that is not VISIBLE is skipped together with
	 * everything inside it. A TextView, which includes EditText and Button, prints its text, or
	 * its hint when the text is empty, so blank input fields still show what they ask for.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			System.out.println(v.getClass().getSimpleName() + ": " + text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
