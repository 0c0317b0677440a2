/*
 * Answers the held JsResult with cancel when the dialog's negative button is pressed; the button
 * index is ignored and a null result is skipped.
 */
package cc.fenvifen.client.reader2;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsNegativeListener implements DialogInterface.OnClickListener {
  final JsResult jsResult;

  public final void onClick(DialogInterface dialog, int which) {
    JsResult result = this.jsResult;
    if (result != null) {
      result.cancel();
    }

  }

  JsNegativeListener(JsResult result) {
    this.jsResult = result;
  }
}
