/*
 * Builds and shows the check-in dialog: it inflates the layout, fills the title, subtitle and body
 * as HTML, and lists the day line from a JSON array through DayLineAdapter. The fragment and
 * dialogId are public so the adapter and DialogCloseListener can reach them. run() inflates views
 * and shows a dialog, so it must run on the UI thread.
 */
package client.android.com.wejob.ui.fragment

import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import client.android.com.wejob.R

import org.json.JSONArray
import org.json.JSONException

internal class CheckInAdDialog(
    val fragment: IndexFragment,
    private val title: String,
    private val subTitle: String,
    private val dayLineJson: String?,
    private val text: String,
    val dialogId: String,
    private val ad: String) : Runnable {

  override fun run() {
    // A fragment no longer attached to an activity gets no dialog.
    val ownerActivity = fragment.activity ?: return
    val view = fragment.layoutInflater.inflate(R.layout.dialog_check_in_ad, null, false)
    val titleView = view.findViewById<TextView>(android.R.id.title)
    val subTitleView = view.findViewById<TextView>(android.R.id.summary)
    val dayLineView = view.findViewById<RecyclerView>(android.R.id.list)
    val textView = view.findViewById<TextView>(android.R.id.text1)
    val closeButton = view.findViewById<ImageButton>(android.R.id.closeButton)
    val dialog = AlertDialog.Builder(ownerActivity, R.style.AppTheme_Dialog).setView(view)
        .setCancelable(true).create()
    // Back still cancels the dialog, but a touch outside it does not.
    dialog.setCanceledOnTouchOutside(false)

    IndexFragment.setHtmlText(titleView, title)
    IndexFragment.setHtmlText(subTitleView, subTitle)
    if (dayLineJson != null) {
      // On a malformed array the list stays visible but has no adapter, so it shows no rows.
      try {
        val days = JSONArray(dayLineJson)
        val colors = fragment.resources.getIntArray(R.array.dlg_text_check_in_day_value)
        dayLineView.adapter = DayLineAdapter(this, colors, days)
      } catch (e: JSONException) {
        // A malformed day line is ignored.
      }
    } else {
      dayLineView.visibility = View.GONE
    }
    IndexFragment.setHtmlText(textView, text)

    IndexFragment.setupAdDialog(fragment, view, dialog, dialogId, ad)

    closeButton.setOnClickListener(DialogCloseListener(dialog, this))

    dialog.show()
  }
}
