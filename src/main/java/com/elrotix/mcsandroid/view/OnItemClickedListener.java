/*
 * Callbacks from a list item's popup menu, each given the item position.
 */
package com.elrotix.mcsandroid.view;

/**
 * 列表项弹出菜单的选择: 编辑或删除pos处的项
 */
public interface OnItemClickedListener {
    void onItemSetNotify(int pos);
    void onItemDeleteNotify(int pos);
}
