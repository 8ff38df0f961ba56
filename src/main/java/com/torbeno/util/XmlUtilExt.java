/*
 * Parses a server answer once, in the constructor, into the Master fields and a list of Detail
 * rows, which the getters then return.
 */
package com.torbeno.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 解析伺服器回覆: &lt;Data&gt;&lt;Master&gt;...&lt;/Master&gt;&lt;Detail&gt;...&lt;/Detail&gt;...&lt;/Data&gt;.
 * Master 與每筆 Detail 的子元素 -> 文字.
 */
public class XmlUtilExt {
	/**
	 * The TreeMap keeps the Master fields in name order; each Detail uses a LinkedHashMap to keep
	 * document order.
	 */
	private final TreeMap<String, String> master = new TreeMap<String, String>();
	private final List<Map<String, String>> details = new ArrayList<Map<String, String>>();

	public XmlUtilExt(String xml) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		Map<String, String> row = null; // the Master or Detail being read
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			// Depth 2 is a direct child of the root; any element there other than Master or Detail
			// sets row to null, so its fields are skipped.
			if (parser.getDepth() == 2) {
				row = parser.getName().equals("Master") ? master
						: parser.getName().equals("Detail") ? new LinkedHashMap<String, String>() : null;
				if (row != null && row != master) {
					details.add(row);
				}
			} else if (parser.getDepth() == 3 && row != null) {
				// nextText gives "" for an empty field; deeper elements are ignored, and a
				// repeated field name keeps its last value.
				row.put(parser.getName(), parser.nextText());
			}
		}
	}

	public TreeMap<String, String> getMaster() {
		return master;
	}

	/** 每筆 Detail: 欄位 -> 值, 依文件順序 */
	public List<Map<String, String>> getDetails() {
		return details;
	}
}
