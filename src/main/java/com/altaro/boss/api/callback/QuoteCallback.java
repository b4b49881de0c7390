package com.altaro.boss.api.callback;

import com.altaro.boss.model.MessageItem;

import java.util.ArrayList;

/**
 * sysNoticeItem, sysInfoItem and pushInfoItem are all MessageItem, so their order must match exactly.
 */
public abstract class QuoteCallback {

    public abstract void onQuoteLoaded(MessageItem sysNoticeItem, MessageItem sysInfoItem, MessageItem pushInfoItem,
                                      ArrayList<MessageItem> items, String message);
    public abstract void onFailure(String error);

}
