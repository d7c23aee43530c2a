/*
 * Receives the list position of a row that was tapped or long-pressed.
 */
package com.elrotix.mcsandroid.adapter;

public interface OnItemListener {
    public void OnItemClicked(int pos);
    public void OnItemLongPressed(int pos);
}
