/*
 * Single-method callback interface that receives an Android Configuration object.
 */
package com.elrotix.mcsandroid.media;

import android.content.res.Configuration;

public interface onConfigurationChangeListener {
    public void onConfigurationChanged(Configuration newConfig);
}
