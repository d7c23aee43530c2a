/*
 * Single-method callback interface with a no-argument onDestroy notification.
 */
package com.elrotix.mcsandroid.media;

public interface onDestroyListener {
    public void onDestroy();
}
