/*
 * Abstract callback that delivers an Approval list with a message, or an error string on failure.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.Approval;

import java.util.ArrayList;

public abstract class DocumentCallback {
    public abstract void onDocumentsLoaded(ArrayList<Approval> docs, String message);

    public abstract void onFailure(String error);
}
