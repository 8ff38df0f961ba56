/*
 * Keeps settings in one shared table keyed on Kind and No, with Value as the setting and Tag
 * grouping rows for deletion. getKindMap turns the rows of one kind into a No-to-Value map, and
 * doDeleteByTag removes every row carrying the Tag set on this instance.
 */
package com.torbeno.android.scanand.om;

import com.torbeno.android.scanand.ScanDBAdapter;

import java.util.Map;
import java.util.TreeMap;

/**
 * 系統設定 (共用表): Kind + No -> Value; Tag 標示版本更新時要重設的設定
 */
public class Settings extends BaseOM<Settings> implements ProcessDownloadInterface {
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "Kind INTEGER", "No TEXT", "Value TEXT", "Tag TEXT" };

	public Settings() {
		super(false, COLUMNS, "Kind", "No");
	}

	@Override
	public boolean processDownload(ScanDBAdapter dba, Map<String, String> detail, boolean isOnlyInsert) {
		return storeDownload(dba, detail, isOnlyInsert);
	}

	/** No -> Value of this kind */
	public TreeMap<String, String> getKindMap(ScanDBAdapter dba) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		// No order is requested, so when two rows share a No, the one read last wins.
		for (Settings row : queryBy(dba, null, "Kind")) {
			map.put(row.value("No"), row.value("Value"));
		}
		return map;
	}

	/** 刪除此 Tag 的設定; rid 0 when done */
	public Settings doDeleteByTag(ScanDBAdapter dba) {
		deleteBy(dba, "Tag");
		setRid(0);
		return this;
	}

	public void setKind(int kind) { put("Kind", kind); }
	public void setTag(String tag) { put("Tag", tag); }
}
