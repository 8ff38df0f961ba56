/*
 * Maps a site name to its parent in one shared table keyed on SiteName; getSiteInfoBySiteName
 * loads the Parent for the name set on this instance.
 */
package com.torbeno.android.scanand.om;

import com.torbeno.android.scanand.ScanDBAdapter;

/**
 * 站台 (共用表): 裝置或站台名稱 -> 上層站台
 */
public class SiteInfo extends BaseOM<SiteInfo> {
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "SiteName TEXT", "Parent TEXT" };

	public SiteInfo() {
		super(false, COLUMNS, "SiteName");
	}

	/** 讀入此 SiteName; not found: rid -1 and Parent null */
	public SiteInfo getSiteInfoBySiteName(ScanDBAdapter dba) {
		// fillFirst leaves values untouched when nothing matches, so clearing here stops an
		// earlier Parent from surviving a failed lookup.
		setParent(null);
		return findByKey(dba);
	}

	public String getSiteName() { return value("SiteName"); }
	public void setSiteName(String siteName) { put("SiteName", siteName); }
	public String getParent() { return value("Parent"); }
	public void setParent(String parent) { put("Parent", parent); }
}
