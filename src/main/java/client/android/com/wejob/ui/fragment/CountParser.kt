/*
 * Reads data.count from a JSON reply, so {"data":{"count":3}} gives 3.
 */
package client.android.com.wejob.ui.fragment

import io.reactivex.functions.Function

import org.json.JSONObject

internal object CountParser : Function<String, Int> {
  override fun apply(json: String) = JSONObject(json).getJSONObject("data").getInt("count")
}
