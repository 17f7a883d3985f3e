/*
 * Stand-in for the Toggle library's LabeledSwitch (com.github.angads25.toggle), which no registry
 * here serves: an AppCompat switch that a tap turns on or off, telling the listener; setOn sets
 * the state without telling it. Only the members that the app calls.
 */
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class LabeledSwitch extends SwitchCompat {

    public interface OnToggledListener {
        void onSwitched(LabeledSwitch view, boolean isOn);
    }

    private OnToggledListener listener;
    private boolean settingState;

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCheckedChangeListener((button, isOn) -> {
            if (!settingState && listener != null) listener.onSwitched(this, isOn);
        });
    }

    public void setOn(boolean on) {
        settingState = true;
        setChecked(on);
        settingState = false;
    }

    public boolean isOn() {
        return isChecked();
    }

    public void setOnToggledListener(OnToggledListener listener) {
        this.listener = listener;
    }
}
