package cc.fenvifen.client.util

import android.content.Context
import android.net.wifi.WifiManager
import java.net.NetworkInterface

/**
 * Device identifiers that need the application context; init runs once from App.onCreate.
 */
object DeviceIdentity {
    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * The Wi-Fi MAC address as "aa:bb:cc:dd:ee:ff", read from wlan0 and else from the
     * WifiManager. Null when neither gives one.
     */
    fun getMacAddress(): String? {
        try {
            NetworkInterface.getByName("wlan0")?.hardwareAddress?.let { bytes ->
                return bytes.joinToString(":") { "%02x".format(it) }
            }
        } catch (ignore: Exception) {
        }
        val wifi = context?.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        return wifi?.connectionInfo?.macAddress
    }
}
