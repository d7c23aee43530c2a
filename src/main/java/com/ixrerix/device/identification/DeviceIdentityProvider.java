package com.ixrerix.device.identification;

import android.content.Context;

import com.elrotix.mcsandroid.utils.DeviceUtils;

/**
 * Gives the device id that the app keeps in its own database (DeviceUtils.GainDeviceUID).
 */
public class DeviceIdentityProvider {
	private final Context mContext;

	private DeviceIdentityProvider(Context context) {
		mContext = context;
	}

	public static DeviceIdentityProvider getInstance(Context context) {
		return new DeviceIdentityProvider(context);
	}

	public String getDeviceId() {
		return DeviceUtils.GainDeviceUID(mContext);
	}
}
