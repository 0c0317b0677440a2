/*
 * Binds one row for each element of the check-in day array, showing optional top tips, a value and
 * a bottom day label. Each bind first restores the holder's inflated background and text colors.
 * It then applies overrides in a fixed order, so later keys win: value-level, then
 * value-background, then value-text-color.
 */
package client.android.com.wejob.ui.fragment

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import b.f.b.g

import client.android.com.wejob.R

import org.json.JSONArray
import org.json.JSONException

internal class DayLineAdapter(private val dialog: CheckInAdDialog, private val colors: IntArray,
    private val days: JSONArray) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  override fun getItemCount() = days.length()
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val vh = holder as DayViewHolder
    try {
      val day = days.getJSONObject(position)
      val top = day.optString("top", null)
      val value = day.optString("value", null)
      val bottom = day.optString("bottom", null)
      // The value level sets the drawable level of the inflated background and, when it is below
      // the size of colors, the text color: level 2 with three colors uses colors[2], while level
      // 5 keeps the default color.
      val valueLevel = if (day.has("value-level")) day.optInt("value-level") else null
      val valueTextColor = day.optString("value-text-color", null)
      val valueBackground = day.optString("value-background", null)

      if (top != null) {
        vh.tipsView.visibility = View.VISIBLE
        vh.tipsView.text = HtmlCompat.fromHtml(top, HtmlCompat.FROM_HTML_MODE_COMPACT)
      } else {
        // INVISIBLE rather than GONE keeps the tips space reserved in every row.
        vh.tipsView.visibility = View.INVISIBLE
      }
      IndexFragment.setHtmlText(vh.valueView, value)
      IndexFragment.setHtmlText(vh.dayView, bottom)

      vh.valueView.setTextColor(vh.valueTextColors)
      if (valueLevel == null) {
        vh.valueView.background = null
      } else {
        val bg = vh.levelBackground
        vh.valueView.background = bg
        bg?.level = valueLevel
        if (valueLevel < vh.colors.size) {
          vh.valueView.setTextColor(vh.colors[valueLevel])
        }
      }
      if (valueBackground != null) {
        try {
          // Splits on a comma with an optional space, so "#FF0000, #00FF00" gives two colors. A
          // bad entry throws and leaves the earlier background in place.
          val colors = valueBackground.split(", ?".toRegex()).map { Color.parseColor(it) }
              .toMutableList()
          if (colors.isNotEmpty()) {
            // A single color is doubled, giving two equal stops that draw as a solid fill.
            if (colors.size == 1) colors.add(colors[0])
            val gradient = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors.toIntArray())
            gradient.cornerRadius = g.a()
            vh.valueView.background = gradient
          }
        } catch (e: IllegalArgumentException) {
          e.printStackTrace()
        }
      }
      if (valueTextColor != null) {
        try {
          vh.valueView.setTextColor(Color.parseColor(valueTextColor))
        } catch (e: IllegalArgumentException) {
          e.printStackTrace()
        }
      }
    } catch (e: JSONException) {
      // If the element is not an object, nothing is bound and a recycled row keeps its previous
      // content.
      e.printStackTrace()
    }
  }
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val v = dialog.fragment.layoutInflater.inflate(R.layout.item_check_in_day, parent, false)
    return DayViewHolder(dialog, colors, v)
  }
}
