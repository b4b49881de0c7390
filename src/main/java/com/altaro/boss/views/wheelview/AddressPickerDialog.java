/*
 * Builds three wheels under a bar with cancel and confirm, and keeps them linked: changing the
 * first wheel refills the second, and changing the second refills the third. The data given to
 * setData is held in fields that the refill methods read through the current wheel indices.
 * Indices are always clamped by WheelView, so any index passed in lands on a valid item or on -1
 * for an empty wheel. Subclasses receive the confirmed choice through onSelected.
 */
package com.altaro.boss.views.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altaro.boss.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A dialog of three linked wheels (province, city, district). The first wheel shows level 1; the
 * second the labels ([0]) of level2.get(level-1 name); the third level3.get(key) with the key
 * ([1]) of the chosen level-2 entry. Without level-3 data the third wheel is left out. Confirming
 * reports the three indices, -1 for a level with nothing to choose.
 */
public class AddressPickerDialog extends Dialog {

    private WheelView firstWheel;
    private WheelView secondWheel;
    private WheelView thirdWheel;

    private ArrayList<String> firstItems = new ArrayList<String>();
    private HashMap<String, ArrayList<String[]>> secondItems = new HashMap<String, ArrayList<String[]>>();
    private HashMap<String, ArrayList<String>> thirdItems;
    /**
     * When linked, turning a wheel starts the wheels right of it again at their first item.
     */
    private boolean linked = true;

    private OnAddressSelectedListener onAddressSelectedListener;

    public AddressPickerDialog(Context context) {
        super(context);
        // The title feature has to be requested before content is set, which is why it comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildContent(context));
    }

    private View buildContent(Context context) {
        // 16dp turned into pixels for this display, used as the padding of both buttons.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = buildButton(context, android.R.string.cancel, padding, context.getResources().getColor(R.color.boss_gray_text));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView confirm = buildButton(context, android.R.string.ok, padding, context.getResources().getColor(R.color.boss_blue_text));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog is dismissed before reporting; a hidden third wheel reports -1, and
                // empty first or second wheels report -1 through getCurrentItem.
                onSelected(firstWheel.getCurrentItem(), secondWheel.getCurrentItem(),
                        thirdWheel.getVisibility() == View.VISIBLE ? thirdWheel.getCurrentItem() : -1);
            }
        });
        // Equal weights split the bar in half, with each button's text pushed to its outer edge.
        bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        bar.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        cancel.setGravity(Gravity.LEFT);
        confirm.setGravity(Gravity.RIGHT);
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        firstWheel = new WheelView(context);
        secondWheel = new WheelView(context);
        thirdWheel = new WheelView(context);
        wheels.addView(firstWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        wheels.addView(secondWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        wheels.addView(thirdWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        root.addView(wheels, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        firstWheel.setOnWheelChangedListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int index) {
                // Unlinked, the old second and third indices are kept and clamped into the new
                // lists; linked, both start again at 0.
                updateSecondWheel(linked ? 0 : secondWheel.getCurrentItem(), linked ? 0 : thirdWheel.getCurrentItem());
            }
        });
        secondWheel.setOnWheelChangedListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int index) {
                // Only the third wheel depends on the second, so the first is left alone.
                updateThirdWheel(linked ? 0 : thirdWheel.getCurrentItem());
            }
        });
        return root;
    }

    private TextView buildButton(Context context, int textRes, int padding, int color) {
        TextView button = new TextView(context);
        button.setText(textRes);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(color);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    /**
     * @param level1 names of the first level
     * @param level2 entries {label, key} of the second level, by first-level name
     * @param level3 names of the third level, by second-level key; null for two wheels
     * @param linked whether turning a wheel resets the wheels right of it
     */
    public void setData(ArrayList<String> level1, HashMap<String, ArrayList<String[]>> level2,
                        HashMap<String, ArrayList<String>> level3, boolean linked) {
        // Null level data is replaced by empty collections so the lookups below need no null
        // checks.
        this.firstItems = level1 == null ? new ArrayList<String>() : level1;
        this.secondItems = level2 == null ? new HashMap<String, ArrayList<String[]>>() : level2;
        this.thirdItems = level3;
        this.linked = linked;
        // Hiding the third wheel is what makes confirm report -1 for it.
        thirdWheel.setVisibility(level3 == null ? View.GONE : View.VISIBLE);
        setSelection(0, 0, 0);
    }

    /**
     * Turns the wheels to these indices, each brought into the range of its list.
     */
    public void setSelection(int first, int second, int third) {
        // Items are set before the index so that the index is clamped against the new list.
        firstWheel.setItems(firstItems);
        firstWheel.setCurrentItem(first);
        updateSecondWheel(second, third);
    }

    private ArrayList<String[]> currentSecondEntries() {
        int first = firstWheel.getCurrentItem();
        // An empty first wheel gives -1, and a first-level name missing from level2 gives null;
        // both end as an empty list.
        ArrayList<String[]> entries = first == -1 ? null : secondItems.get(firstItems.get(first));
        return entries == null ? new ArrayList<String[]>() : entries;
    }

    private void updateSecondWheel(int second, int third) {
        ArrayList<String[]> entries = currentSecondEntries();
        ArrayList<String> labels = new ArrayList<String>();
        // Only the label at index 0 is shown; the key at index 1 is read by updateThirdWheel.
        for (String[] entry : entries) {
            labels.add(entry[0]);
        }
        secondWheel.setItems(labels);
        secondWheel.setCurrentItem(second);
        updateThirdWheel(third);
    }

    private void updateThirdWheel(int third) {
        ArrayList<String> names = null;
        int second = secondWheel.getCurrentItem();
        // The third list needs level-3 data and a chosen second entry.
        if (thirdItems != null && second != -1) {
            ArrayList<String[]> entries = currentSecondEntries();
            // The key is looked up by the second entry's [1]: with level2 "A" giving [{"X", "k"}]
            // and level3 "k" giving ["p", "q"], choosing A and X shows p and q. An entry without a
            // key gives an empty third wheel.
            if (second < entries.size() && entries.get(second).length > 1) {
                names = thirdItems.get(entries.get(second)[1]);
            }
        }
        // setItems runs even with no names, so the wheel clears and getCurrentItem turns to -1.
        thirdWheel.setItems(names == null ? new ArrayList<String>() : names);
        thirdWheel.setCurrentItem(third);
    }

    /**
     * Called with the chosen indices when the choice is confirmed.
     */
    protected void onSelected(int first, int second, int third) {
        // With no listener set, confirming only closes the dialog.
        if (onAddressSelectedListener != null) {
            onAddressSelectedListener.onAddressSelected(first, second, third);
        }
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.onAddressSelectedListener = listener;
    }

    public interface OnAddressSelectedListener {
        void onAddressSelected(int first, int second, int third);
    }
}
