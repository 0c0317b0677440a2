/*
 * Turns the active connection that ConnectivityManager reports into a short label, and groups
 * mobile links into generations by their TelephonyManager subtype.
 */
package cc.fenvifen.client.util

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

object NetworkTypeHelper {
    /**
     * "wifi", "2g", "3g", "4g", "5g", "none" without a connection, "unknown" otherwise.
     */
    fun getNetworkType(context: Context?): String {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = manager?.activeNetworkInfo
        // A null context or manager leaves info null, so it reads as no connection.
        if (info == null || !info.isConnected) return "none"
        if (info.type == ConnectivityManager.TYPE_WIFI) return "wifi"
        if (info.type != ConnectivityManager.TYPE_MOBILE) return "unknown"
        // Any mobile subtype not listed here, such as UMTS or HSPA, falls to "3g".
        return when (info.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> "2g"
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> "4g"
            TelephonyManager.NETWORK_TYPE_NR -> "5g"
            TelephonyManager.NETWORK_TYPE_UNKNOWN -> "unknown"
            else -> "3g"
        }
    }
}
