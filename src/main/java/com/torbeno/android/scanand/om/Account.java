/*
 * Serializable holder of one login account number, with only a plain getter and setter.
 */
package com.torbeno.android.scanand.om;

import java.io.Serializable;

/**
 * 登入帳號
 */
public class Account implements Serializable {
	private static final long serialVersionUID = 1L;

	private String accountNo;

	public String getAccountNo() { return accountNo; }
	public void setAccountNo(String accountNo) { this.accountNo = accountNo; }
}
