/*
 * A location listener that unregisters itself through DeviceInfoTool as soon as any location
 * arrives.
 */
package com.bridenia.sdk.ad.internal;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;

/**
 * Registered by DeviceInfoTool.getLocation(ctx, true); one fix is enough, so it stops listening
 * on the first one.
 */
public class TheLocationListener implements LocationListener {
	private Context context;

	public TheLocationListener(Context context) {
		this.context = context;
	}

	@Override
	public void onLocationChanged(Location location) {
		// The location itself is not used here; only the first callback matters.
		DeviceInfoTool.stopListenLocation(context, this);
	}
}
