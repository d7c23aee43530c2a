package com.elrotix.mcsandroid.view;

/**
 * 选中清晰度, 如 "720P"
 */
public interface OnDefinitionSelListener {
    void onDefinitionSel(String sDefinition);
}
