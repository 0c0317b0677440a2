/*
 * Answers the held JsResult with confirm when the dialog's positive button is pressed; the button
 * index is ignored and a null result is skipped.
 */
package cc.fenvifen.client.reader2;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsPositiveListener implements DialogInterface.OnClickListener {
  final JsResult jsResult;

  public final void onClick(DialogInterface dialog, int which) {
    JsResult result = this.jsResult;
    if (result != null) {
      result.confirm();
    }

  }

  JsPositiveListener(JsResult result) {
    this.jsResult = result;
  }
}
