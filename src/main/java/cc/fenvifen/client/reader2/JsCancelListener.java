/*
 * Cancels the held JsResult when the alert dialog is cancelled instead of answered, so the WebView
 * still gets a reply; a null result is skipped.
 */
package cc.fenvifen.client.reader2;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsCancelListener implements DialogInterface.OnCancelListener {
  final JsResult jsResult;

  public final void onCancel(DialogInterface dialog) {
    JsResult result = this.jsResult;
    if (result != null) {
      result.cancel();
    }

  }

  JsCancelListener(JsResult result) {
    this.jsResult = result;
  }
}
