/*
 * Stand-in for a circular loading widget library that no registry serves: an indeterminate
 * ProgressBar whose spinner takes the first colour given to setColorSchemeResources.
 */
package com.lsjwzh.widget.materialloadingprogressbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircleProgressBar extends ProgressBar {

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void setColorSchemeResources(int... colorResIds) {
        setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(colorResIds[0])));
    }
}
