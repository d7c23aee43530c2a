/*
 * A bottom popup that edits one video parameter, chosen at construction. TYPE_DEFINITION fills a
 * radio list from the definition_list string array and hides the value label and seek bar.
 * TYPE_BITRATE and TYPE_FPS hide the list and show a seek bar with a live number. Bar values are
 * offset by MIN_VALUE, so the lowest reachable value is 1. Definition picks go to
 * OnDefinitionSelListener and bar values to OnProgressUpdateListener; setCurDefinition and
 * setCurPos preset the state before showWindow opens the popup full width at the bottom of the
 * parent.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrotix.mcsandroid.R;

/**
 * 视频参数弹出窗口: 清晰度列表, 或码率 / 帧率滑动条
 */
public class PopVideoParamWindow extends PopupWindow {

    public enum SET_TYPE {
        TYPE_DEFINITION,
        TYPE_BITRATE,
        TYPE_FPS
    }

    private static final int MAX_BITRATE = 2000; // Kb/s, 编辑页最高档
    private static final int MAX_FPS = 30;
    private static final int MIN_VALUE = 1;      // 帧率为0时录屏按帧间隔除零

    private TextView tv_title;
    private TextView tv_value;
    private RadioGroup rg_definition;
    private SeekBar sb_param;
    private OnDefinitionSelListener definitionListener_;
    private OnProgressUpdateListener progressListener_;

    public PopVideoParamWindow(Context context, SET_TYPE type) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_video_param, null);
        tv_title = (TextView) view.findViewById(R.id.tv_param_title);
        tv_value = (TextView) view.findViewById(R.id.tv_param_value);
        rg_definition = (RadioGroup) view.findViewById(R.id.rg_definition);
        sb_param = (SeekBar) view.findViewById(R.id.sb_param);

        if (type == SET_TYPE.TYPE_DEFINITION) {
            tv_title.setText(R.string.definition_setting);
            initDefinitions(context);
            tv_value.setVisibility(View.GONE);
            sb_param.setVisibility(View.GONE);
        } else {
            rg_definition.setVisibility(View.GONE);
            // The bitrate bar gets max 1999, so progress 0..1999 is shown as 1..2000. The FPS bar
            // gets max 29, so it is shown as 1..30.
            sb_param.setMax((type == SET_TYPE.TYPE_BITRATE ? MAX_BITRATE : MAX_FPS) - MIN_VALUE);
            sb_param.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label and the listener get the same offset value; for example, progress
                    // 24 on the FPS bar gives 25.
                    tv_value.setText(Integer.toString(progress + MIN_VALUE));
                    if (progressListener_ != null)
                        progressListener_.onUpdate(progress + MIN_VALUE);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 每个清晰度一个选项, 点击即选中并关闭窗口
     */
    private void initDefinitions(Context context) {
        // Each array entry becomes one RadioButton, in array order. The button text is what the
        // listener later receives, so setCurDefinition must be given the same strings.
        for (String sDefinition : context.getResources().getStringArray(R.array.definition_list)) {
            final RadioButton rb = new RadioButton(context);
            rb.setText(sDefinition);
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the listener is called, and the value passed
                    // on is the tapped button's own text.
                    dismiss();
                    if (definitionListener_ != null)
                        definitionListener_.onDefinitionSel(rb.getText().toString());
                }
            });
            rg_definition.addView(rb);
        }
    }

    public void setTitle(String sTitle) {
        tv_title.setText(sTitle);
    }

    public void setDefinitionListener(OnDefinitionSelListener listener) {
        definitionListener_ = listener;
    }

    public void setProgressListener(OnProgressUpdateListener listener) {
        progressListener_ = listener;
    }

    public void setCurDefinition(String sDefinition) {
        // Every button whose text equals sDefinition is checked. With no match, no button is
        // touched.
        for (int i = 0; i < rg_definition.getChildCount(); i++) {
            RadioButton rb = (RadioButton) rg_definition.getChildAt(i);
            if (rb.getText().toString().equals(sDefinition))
                rb.setChecked(true);
        }
    }

    public void setCurPos(int nPos) {
        // SeekBar clamps the shifted value into 0..getMax(), and the label is then read back from
        // the bar. For example, setCurPos(0) sets progress -1, which is clamped to 0 and shown as
        // 1.
        sb_param.setProgress(nPos - MIN_VALUE);
        // The label is set here because setProgress does not call onProgressChanged when the
        // progress is unchanged. With setCurPos(1) on a fresh bar, the label would otherwise keep
        // its layout text.
        tv_value.setText(Integer.toString(sb_param.getProgress() + MIN_VALUE));
    }

    public void showWindow(View parent) {
        // Offsets 0, 0 pin the popup to the bottom edge of the parent's window.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
