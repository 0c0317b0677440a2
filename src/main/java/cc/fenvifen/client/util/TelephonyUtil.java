/*
 * Reads the device IMEI, subscriber IMSI and SIM state from TelephonyManager; the two ID getters
 * return null on SecurityException, such as when the app lacks permission.
 */
package cc.fenvifen.client.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class TelephonyUtil {
	public static String getImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getImei exists from API 26; older releases fall back to getDeviceId.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // android-26
				imei = tm.getImei();
			} else {
				imei = tm.getDeviceId();
			}
		} catch (SecurityException e) {
		}
		return imei;
	}

	public static String getImsi(Context context) {
		String imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
		} catch (SecurityException e) {
		}
		return imsi;
	}

	public static boolean isSimReady(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = tm.getSimState();
		// Any other state counts as ready, including PIN_REQUIRED or NETWORK_LOCKED.
		return simState != TelephonyManager.SIM_STATE_UNKNOWN
				&& simState != TelephonyManager.SIM_STATE_ABSENT;
	}
}
