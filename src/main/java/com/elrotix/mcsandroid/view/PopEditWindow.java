/*
 * Bottom popup for one list item, showing its title with edit and delete buttons. showPopWindow
 * stores the item position and sets the title. A button tap closes the popup and reports that
 * stored position to the listener.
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
import android.widget.TextView;

import com.elrotix.mcsandroid.R;

/**
 * 列表项长按弹出窗口: 显示直播名称, 可编辑或删除
 */
public class PopEditWindow extends PopupWindow implements View.OnClickListener {
    private TextView tv_title;
    private OnItemClickedListener listener_;
    /**
     * Position from the last showPopWindow call; both callbacks report this value.
     */
    private int nPos;

    public PopEditWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_edit_window, null);
        tv_title = (TextView) view.findViewById(R.id.tv_pop_title);
        view.findViewById(R.id.btn_pop_edit).setOnClickListener(this);
        view.findViewById(R.id.btn_pop_delete).setOnClickListener(this);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setListener(OnItemClickedListener listener) {
        listener_ = listener;
    }

    public void showPopWindow(int pos, String title, View anchor) {
        nPos = pos;
        tv_title.setText(title);
        // Placed at the bottom of the window that contains anchor, at full width.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Dismissed even without a listener, so a tap always closes the popup.
        dismiss();
        if (listener_ == null)
            return;

        if (v.getId() == R.id.btn_pop_edit) {
            listener_.onItemSetNotify(nPos);
        } else {
            listener_.onItemDeleteNotify(nPos);
        }
    }
}
