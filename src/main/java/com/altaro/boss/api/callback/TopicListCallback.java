/*
 * onSuccess delivers an ArrayList of Topic entries and a message; onFailure delivers an error
 * string.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.Topic;

import java.util.ArrayList;

public abstract class TopicListCallback {
    public abstract void onSuccess(ArrayList<Topic> topics, String message);
    public abstract void onFailure(String error);
}
