package com.soldalin.tushuo.ui.widget.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A scroll wheel over a list of texts, built on the platform's NumberPicker. The listener hears
 * each item the user scrolls to; setting the selection from code does not call it.
 */
public class WheelPicker extends NumberPicker {
    private List<Object> data = new ArrayList<>();
    private OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The texts are only for picking, so the keyboard never opens on them.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (listener != null && newVal < data.size()) {
                listener.onItemSelected(this, data.get(newVal), newVal);
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(List<String> list) {
        data = new ArrayList<Object>(list);
        // The old texts go first: NumberPicker checks them against the new range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, list.size() - 1));
        if (!list.isEmpty()) {
            setDisplayedValues(list.toArray(new String[0]));
        }
        setWrapSelectorWheel(false);
    }

    public List getData() {
        return data;
    }

    public int getCurrentItemPosition() {
        return getValue();
    }

    /**
     * Selects the first item equal to itemData; an unknown or null value keeps the selection.
     */
    public void setSelectedItemData(Object itemData) {
        int index = data.indexOf(itemData);
        if (index >= 0) {
            setValue(index);
        }
    }
}
