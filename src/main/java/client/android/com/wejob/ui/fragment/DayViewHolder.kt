package client.android.com.wejob.ui.fragment

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import client.android.com.wejob.R

/**
 * Holds the three text views of item_check_in_day; colors is the per-level text color table used
 * by the adapter.
 */
internal class DayViewHolder(
    private val dialog: CheckInAdDialog,
    val colors: IntArray,
    v: View) : RecyclerView.ViewHolder(v) {
  internal val tipsView = v.findViewById<TextView>(R.id.tv_top_tips)
  internal val valueView = v.findViewById<TextView>(R.id.tv_value)
  // The inflated level background and text colors, put back on each bind of a recycled row.
  internal val levelBackground = valueView.background
  internal val valueTextColors = valueView.textColors
  internal val dayView = v.findViewById<TextView>(R.id.tv_bottom_day)
}
