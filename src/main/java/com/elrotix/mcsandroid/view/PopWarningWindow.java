/*
 * A centered, focusable popup that shows a warning layout and closes when its OK button is tapped.
 * It is sized to its content, and the transparent background leaves only the layout's own drawing
 * visible.
 */
package com.elrotix.mcsandroid.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elrotix.mcsandroid.R;

/**
 * 提示非系统推流地址的窗口
 */
public class PopWarningWindow extends PopupWindow {

    public PopWarningWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_warning_window, null);
        view.findViewById(R.id.btn_warning_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping OK only closes the popup; nothing is reported back to the caller.
                dismiss();
            }
        });

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showPopWindow(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
