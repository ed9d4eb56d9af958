package com.welvirio.makemetallthin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * Returns 0 when no network is connected; otherwise the ConnectivityManager type of the
	 * active network plus one (1 mobile, 2 wifi, ...), so that no connected type gives 0.
	 */
	public static int getConnectionType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return 0;
		return info.getType() + 1;
	}
}
