/*
 * Lists server addresses per site in one shared table keyed on SiteName and Type. A lookup sets
 * both keys and calls getSiteIPListBySiteNameAndType, whose rows carry Ip and the two ports.
 */
package com.torbeno.android.scanand.om;

import com.torbeno.android.scanand.ScanDBAdapter;

import java.util.List;

/**
 * 站台的伺服器位址 (共用表), Type "D" = 下載伺服器
 */
public class SiteIPList extends BaseOM<SiteIPList> {
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "SiteName TEXT", "Type TEXT", "Ip TEXT", "WebPort INTEGER",
			"QueuePort INTEGER" };

	public SiteIPList() {
		super(false, COLUMNS, "SiteName", "Type");
	}

	public List<SiteIPList> getSiteIPListBySiteNameAndType(ScanDBAdapter dba) {
		// Returns every matching row, or an empty list when none match; an unset SiteName or Type
		// matches NULL instead of acting as a wildcard.
		return queryBy(dba, null, "SiteName", "Type");
	}

	public String getSiteName() { return value("SiteName"); }
	public void setSiteName(String siteName) { put("SiteName", siteName); }
	public String getType() { return value("Type"); }
	public void setType(String type) { put("Type", type); }
	public String getIp() { return value("Ip"); }
	public void setIp(String ip) { put("Ip", ip); }
	/**
	 * 0 when the port is unset or not numeric.
	 */
	public int getWebPort() { return (int) number("WebPort"); }
	public void setWebPort(int webPort) { put("WebPort", webPort); }
	public int getQueuePort() { return (int) number("QueuePort"); }
	public void setQueuePort(int queuePort) { put("QueuePort", queuePort); }
}
