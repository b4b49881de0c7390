package com.altaro.boss.find;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import com.altaro.boss.Backend;

import java.time.Duration;

/** What a screen shows: text searched in the laid-out views. */
final class Screen {

    private Screen() {
    }

    /** The shown view whose text contains the given text, or null. */
    static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = text(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    static boolean shows(Activity a, String text) {
        return text(a.getWindow().getDecorView(), text) != null;
    }

    /** The position of the list row (headers counted) that shows the text, or -1; each row is drawn by the list's adapter. */
    static int row(AbsListView list, String text) {
        Adapter adapter = list.getAdapter();
        if (adapter == null) return -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == Adapter.IGNORE_ITEM_VIEW_TYPE) continue;
            View v = adapter.getView(i, null, list);
            if (v != null && text(v, text) != null) return i;
        }
        return -1;
    }

    static void waitForRow(final AbsListView list, final String text) {
        Backend.waitFor(() -> row(list, text) >= 0);
    }

    /** Waits (running the main looper and the backend) until the screen shows the text. */
    static void waitFor(final Activity a, final String text) {
        try {
            Backend.waitFor(() -> shows(a, text));
        } catch (AssertionError e) {
            StringBuilder sb = new StringBuilder();
            dump(a.getWindow().getDecorView(), "", sb);
            throw new AssertionError("not shown: " + text + "\n" + sb, e);
        }
    }

    static void dump(View v, String indent, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        sb.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() > 0) sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        sb.append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + " ", sb);
    }

    /** Runs the main looper's delayed tasks due within the given time. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
