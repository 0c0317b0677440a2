/*
 * Receives the position tapped in the font color dialog, closes the dialog and reports
 * colors[which] from the owning click listener to the panel's listener, doing nothing more while
 * no listener is attached.
 */
package cc.fenvifen.client.reader2;

import android.content.DialogInterface;

final class FontColorDialogListener implements DialogInterface.OnClickListener {
  final FontColorClickListener clickListener;

  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    ReaderControlPanel.ReaderControlListener listener = ReaderControlPanel.getListener(this.clickListener.panel);
    if (listener != null) {
      listener.onFontColorChanged(this.clickListener.panel, this.clickListener.colors[which]);
    }

  }

  FontColorDialogListener(FontColorClickListener clickListener) {
    this.clickListener = clickListener;
  }
}
