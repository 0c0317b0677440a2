/*
 * Checks that the ad preference helpers keep numbers as strings in the default shared preferences,
 * keyed by the text of the given string resource. An absent key gives the default, 20f here. An
 * int written there reads back as a float, but a float such as 1.5 cannot be read as an int and
 * throws NumberFormatException.
 */
package cc.fenvifen.client.ad

import android.app.Application
import android.preference.PreferenceManager
import client.android.com.wejob.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdPrefsTest {
    @Test
    fun numbersAreKeptAsTextUnderTheKeyResourcesText() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(20f, AdPrefs.getFloat(R.string.app_name, 20f))
        AdPrefs.putInt(R.string.app_name, 3)
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(app).getString("Fenvifen", null))
        assertEquals(3f, AdPrefs.getFloat(R.string.app_name))
        AdPrefs.putFloat(R.string.app_name, 1.5f)
        assertThrows(NumberFormatException::class.java) { AdPrefs.getInt(R.string.app_name) }
    }
}
