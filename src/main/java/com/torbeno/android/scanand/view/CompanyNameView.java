/*
 * Holds one company an account may use: its id, its display name and its date pattern. It is
 * Serializable, so it can travel in a Bundle or an Intent extra.
 */
package com.torbeno.android.scanand.view;

import java.io.Serializable;

/**
 * 帳號可用的公司別
 */
public class CompanyNameView implements Serializable {
	private static final long serialVersionUID = 1L;
	private int CompanyID;
	private String CompanyNM;
	/** SimpleDateFormat pattern of the company's dates */
	private String DateFormat;

	public int getCompanyID() {
		return CompanyID;
	}
	public void setCompanyID(int companyID) {
		CompanyID = companyID;
	}
	public String getCompanyNM() {
		return CompanyNM;
	}
	public void setCompanyNM(String companyNM) {
		CompanyNM = companyNM;
	}
	public String getDateFormat() {
		return DateFormat;
	}
	public void setDateFormat(String dateFormat) {
		DateFormat = dateFormat;
	}
}
