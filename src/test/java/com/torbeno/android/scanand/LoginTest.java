/*
 * Checks the login screen against StandInTest's server through its login(account, password)
 * helper. The helper gives the intent that opens the main screen, or null when login fails. A
 * correct login must store the account's companies in LikSysAdvActivity.DBAdapter, which
 * companies() reads back. It must also pass the profile, the account and an empty company to
 * ScanMainMenuActivity. A refusal must show a toast and leave what was stored.
 */
package com.torbeno.android.scanand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.torbeno.android.scanand.om.Account;
import com.torbeno.android.scanand.om.CompanyName;
import com.torbeno.android.scanand.om.SysProfile;
import com.torbeno.android.scanand.view.CompanyNameView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StandInTest {

	/**
	 * Reads the CompanyName rows stored for account demo from the login screen's adapter.
	 */
	private static List<CompanyName> companies() {
		CompanyName omCN = new CompanyName();
		omCN.setAccountNo("demo");
		return omCN.queryByAccountNo(LikSysAdvActivity.DBAdapter);
	}

	@Test
	public void rightPasswordStoresCompaniesAndOpensMainScreen() {
		Intent i = login("demo", "1234");
		assertEquals(ScanMainMenuActivity.class.getName(), i.getComponent().getClassName());
		SysProfile omSP = (SysProfile) i.getSerializableExtra(ScanMainMenuActivity.KEY_SYSPROFILE);
		assertEquals("TBN", omSP.getCompanyNo());
		assertEquals("R", omSP.getButtonAlign());
		assertEquals("0", omSP.getVersionInfo());
		assertEquals("demo", ((Account) i.getSerializableExtra(ScanMainMenuActivity.KEY_ACCOUNT)).getAccountNo());
		// Company id 0 means no company is chosen at login.
		assertEquals(0, ((CompanyNameView) i.getSerializableExtra(ScanMainMenuActivity.KEY_COMPANYID)).getCompanyID());
		List<CompanyName> stored = companies();
		assertEquals(2, stored.size());
		assertEquals(11, stored.get(0).getCompanyID());
		assertEquals("台中倉", stored.get(1).getCompanyNM());
		assertEquals("yyyy-MM-dd", stored.get(1).getDateFormat());
	}

	@Test
	public void refusedLoginShowsServerMessageAndKeepsStoredCompanies() {
		// The first login stores two companies. A wrong password then shows the server's own
		// message as a toast and removes none of them, and an unknown account is refused too.
		login("demo", "1234");
		assertNull(login("demo", "9999"));
		assertEquals("帳號或密碼錯誤", ShadowToast.getTextOfLatestToast());
		assertEquals(2, companies().size());
		assertNull(login("nobody", "1234"));
	}

	@Test
	public void emptyAccountAsksForIt() {
		assertNull(login("  ", "1234"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Message1),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreachableServerIsSaid() {
		// With the server stopped the login gets no answer, returns null and shows Message5.
		server.stop(0);
		assertNull(login("demo", "1234"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Message5),
				ShadowToast.getTextOfLatestToast());
	}
}
