/*
 * Receives the new value each time the slider's progress changes.
 */
package com.elrotix.mcsandroid.view;

/**
 * 滑动条数值变化
 */
public interface OnProgressUpdateListener {
    void onUpdate(int nProgress);
}
