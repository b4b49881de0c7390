package com.altaro.boss.model;

/**
 * A withdrawal bank from the code/value dictionary; its value is the bank's name.
 */
public class BankItem extends CodeValue {

	protected boolean checked;

	public boolean isChecked() {
		return checked;
	}
}
