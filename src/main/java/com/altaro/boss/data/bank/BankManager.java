package com.altaro.boss.data.bank;

import android.content.Context;

import com.altaro.boss.database.bank.BankWithdrawDao;
import com.altaro.boss.model.Bank;
import com.altaro.boss.model.BankItem;

import java.util.ArrayList;

/**
 * The banks offered for a deposit refund: the withdrawal banks that ApiLoader synced into
 * BankWithdrawDao, as a new list of Bank objects each time (none selected).
 */
public class BankManager {

    private static BankManager instance;

    private final Context context;

    private BankManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BankManager getInstance(Context context) {
        if (instance == null) {
            instance = new BankManager(context);
        }
        return instance;
    }

    public ArrayList<Bank> getBankList() {
        ArrayList<Bank> banks = new ArrayList<Bank>();
        for (BankItem item : BankWithdrawDao.getInstance(context).getAll()) {
            Bank bank = new Bank();
            bank.setCode(item.getCode());
            bank.setValue(item.getValue());
            banks.add(bank);
        }
        return banks;
    }
}
