/*
 * Serializable holder of three text settings for the logged-in account, each with a plain getter
 * and setter and no checks or defaults.
 */
package com.torbeno.android.scanand.om;

import java.io.Serializable;

/**
 * 登入帳號的系統設定 (伺服器回覆的 Master)
 */
public class SysProfile implements Serializable {
	private static final long serialVersionUID = 1L;

	private String companyNo;
	private String buttonAlign;
	private String versionInfo;

	public String getCompanyNo() { return companyNo; }
	public void setCompanyNo(String companyNo) { this.companyNo = companyNo; }
	public String getButtonAlign() { return buttonAlign; }
	public void setButtonAlign(String buttonAlign) { this.buttonAlign = buttonAlign; }
	public String getVersionInfo() { return versionInfo; }
	public void setVersionInfo(String versionInfo) { this.versionInfo = versionInfo; }
}
