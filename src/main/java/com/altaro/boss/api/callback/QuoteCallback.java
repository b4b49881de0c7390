package com.altaro.boss.api.callback;

import com.altaro.boss.model.MessageItem;

import java.util.ArrayList;

/**
 * Order, quote and deposit are all MessageItem, so their order must match exactly.
 */
public abstract class QuoteCallback {

    public abstract void onQuoteLoaded(MessageItem order, MessageItem quote, MessageItem deposit,
                                      ArrayList<MessageItem> items, String message);
    public abstract void onFailure(String error);

}
