/*
 * A ToggleButton that forwards each checked-state change to one OnToggleChanged listener.
 * setToggleOn, setToggleOff and isToggleOn are thin wrappers over setChecked and isChecked.
 */
package com.elrotix.mcsandroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

/**
 * 开关按钮, 点击切换开/关并通知OnToggleChanged
 */
public class ToggleButtonAndroid extends ToggleButton {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private OnToggleChanged listener_;

    public ToggleButtonAndroid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This also runs for programmatic setChecked calls, but only when the state
                // actually changes. So setToggleOn on a button that is already on notifies
                // nothing.
                if (listener_ != null)
                    listener_.onToggle(isChecked);
            }
        });
    }

    public void setToggleOn() {
        setChecked(true);
    }

    public void setToggleOff() {
        setChecked(false);
    }

    public boolean isToggleOn() {
        return isChecked();
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        listener_ = listener;
    }
}
