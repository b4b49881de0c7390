package com.altaro.boss.model;

/**
 * A withdrawal bank offered for a deposit refund: a BankItem (code, and value as the bank's
 * name) that can be marked as the chosen one.
 */
public class Bank extends BankItem {

	public void setSelected(boolean selected) {
		this.checked = selected;
	}
}
