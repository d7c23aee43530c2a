/*
 * Bottom popup offering three publish sources: camera, audio only and screen. Each button closes
 * the popup and then calls the matching listener method. With no listener set, a tap only closes
 * it.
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
 * 发布方式选择窗口: 摄像头、纯音频或屏幕
 */
public class PopPubWindow extends PopupWindow implements View.OnClickListener {

    /**
     * One method is called per button tap.
     */
    public interface OnPubChooseListener {
        void onCameraChoose();
        void onAudioChoose();
        void onScreenChoose();
    }

    private OnPubChooseListener listener_;

    public PopPubWindow(Context context, int iType) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_pub_window, null);
        view.findViewById(R.id.btn_pub_camera).setOnClickListener(this);
        view.findViewById(R.id.btn_pub_voice).setOnClickListener(this);
        view.findViewById(R.id.btn_pub_screen).setOnClickListener(this);

        setContentView(view);
        // Full width and the height of its content; showWindow places it at the bottom of the
        // parent's window.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setListener(OnPubChooseListener listener) {
        listener_ = listener;
    }

    public void showWindow(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before dispatch, so the popup is gone even if the listener opens another
        // screen.
        dismiss();
        if (listener_ == null)
            return;

        switch (v.getId()) {
            case R.id.btn_pub_camera:
                listener_.onCameraChoose();
                break;
            case R.id.btn_pub_voice:
                listener_.onAudioChoose();
                break;
            case R.id.btn_pub_screen:
                listener_.onScreenChoose();
                break;
            // Ids other than the three buttons are ignored.
            default:
                break;
        }
    }
}
