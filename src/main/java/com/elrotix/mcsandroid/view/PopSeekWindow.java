/*
 * A focusable popup holding one seek bar for the skin-whitening level. The bar itself runs from 0
 * to MAX_WHITE_SKIN_VAL - MIN_WHITE_SKIN_VAL, and every value going in or out is shifted by
 * MIN_WHITE_SKIN_VAL, so callers only ever see the real level. initProgress writes a level in, the
 * listener from setListener gets each level out, and showWindow places the popup on a parent view.
 */
package com.elrotix.mcsandroid.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.elrotix.mcsandroid.R;
import com.elrotix.mcsandroid.utils.constants;

/**
 * 美颜滑动条窗口, 取值 constants.MIN_WHITE_SKIN_VAL 至 MAX_WHITE_SKIN_VAL
 */
public class PopSeekWindow extends PopupWindow {
    private SeekBar sb_white_skin;
    private OnProgressUpdateListener listener_;

    public PopSeekWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_seek_window, null);
        sb_white_skin = (SeekBar) view.findViewById(R.id.sb_white_skin);
        // The bar is zero-based: progress p stands for level p + MIN_WHITE_SKIN_VAL, so progress 0
        // is the minimum level and getMax() is the maximum.
        sb_white_skin.setMax(constants.MAX_WHITE_SKIN_VAL - constants.MIN_WHITE_SKIN_VAL);
        sb_white_skin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires for programmatic setProgress changes as well as drags, so
                // initProgress also reaches the listener when it moves the bar. With no listener
                // set, the change is dropped.
                if (listener_ != null)
                    listener_.onUpdate(progress + constants.MIN_WHITE_SKIN_VAL);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        setContentView(view);
        setWidth((int) context.getResources().getDimension(R.dimen.white_skin_window_width));
        setHeight((int) context.getResources().getDimension(R.dimen.white_skin_window_height));
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void initProgress(int nProgress) {
        // SeekBar clamps a level outside the range to 0 or getMax().
        sb_white_skin.setProgress(nProgress - constants.MIN_WHITE_SKIN_VAL);
    }

    public void setListener(OnProgressUpdateListener listener) {
        listener_ = listener;
    }

    public void showWindow(int gravity, View parent, int x, int y) {
        showAtLocation(parent, gravity, x, y);
    }
}
