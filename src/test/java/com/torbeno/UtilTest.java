/*
 * Checks the answer parser, the code:message split and the company date helpers on fixed inputs.
 * The tests run under Robolectric so that the android.util.Xml parser is available.
 */
package com.torbeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbeno.android.util.HttpMessage;
import com.torbeno.util.XmlUtilExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The server's answers, the broadcast texts and the company date formats. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Test
	public void xmlAnswerGivesTheMasterAndEachDetailInOrder() throws Exception {
		// The Master holds an escaped entity and an empty element; the second Detail has no
		// DateFormat.
		XmlUtilExt xml = new XmlUtilExt("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data><Master><ReturnCode>0000</ReturnCode>"
				+ "<ReturnMessage>完成 &amp; OK</ReturnMessage><Empty/></Master>"
				+ "<Detail><CompanyID>1</CompanyID><CompanyNM>甲公司</CompanyNM><DateFormat>yyyy/MM/dd</DateFormat></Detail>"
				+ "<Detail><CompanyID>2</CompanyID><CompanyNM>乙公司</CompanyNM></Detail></Data>");
		assertEquals("0000", xml.getMaster().get("ReturnCode"));
		assertEquals("完成 & OK", xml.getMaster().get("ReturnMessage"));
		// An empty element is read as "", not left out.
		assertEquals("", xml.getMaster().get("Empty"));
		List<Map<String, String>> details = xml.getDetails();
		assertEquals(2, details.size());
		// The key order shows that each Detail keeps its fields in document order.
		assertEquals("[CompanyID, CompanyNM, DateFormat]", details.get(0).keySet().toString());
		assertEquals("乙公司", details.get(1).get("CompanyNM"));
		assertNull(details.get(1).get("DateFormat"));
		// An answer without any Detail gives an empty list, not null.
		assertTrue(new XmlUtilExt("<Data><Master><ReturnCode>0101</ReturnCode></Master></Data>").getDetails().isEmpty());
	}

	@Test
	public void messageSplitsAtTheFirstColon() {
		HttpMessage msg = new HttpMessage();
		assertTrue(msg.parseMessage("Progress:50"));
		assertEquals("Progress", msg.getReturnCode());
		assertEquals("50", msg.getReturnMessage());
		// Only the first colon splits; any later colons stay in the message.
		assertTrue(msg.parseMessage("0000:下載完成: 3 tables"));
		assertEquals("0000", msg.getReturnCode());
		assertEquals("下載完成: 3 tables", msg.getReturnMessage());
		assertFalse(msg.parseMessage("no header"));
		assertFalse(msg.parseMessage(null));
	}

	@Test
	public void companyDateFormatsRoundTripAndRejectBadText() {
		assertEquals("2026/03/02", Constant.getDateFormat(Constant.getDateFromFormat("2026/03/02", "yyyy/MM/dd"), "yyyy/MM/dd"));
		// Text that does not fit the pattern gives null.
		assertNull(Constant.getDateFromFormat("03-02", "yyyy/MM/dd"));
		// A null pattern still parses the hyphenated text here.
		assertEquals("2026-03-02", Constant.getDateFormat(Constant.getDateFromFormat("2026-03-02", null), "yyyy-MM-dd"));
	}
}
