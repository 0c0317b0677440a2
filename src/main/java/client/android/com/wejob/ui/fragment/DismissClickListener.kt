/*
 * Click listener that closes its dialog without telling the page script anything.
 */
package client.android.com.wejob.ui.fragment

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class DismissClickListener(private val dialog: AlertDialog) : View.OnClickListener {
  override fun onClick(view: View) {
    dialog.dismiss()
  }
}
