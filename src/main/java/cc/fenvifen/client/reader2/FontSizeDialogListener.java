package cc.fenvifen.client.reader2;

import android.content.DialogInterface;

/**
 * Receives the position tapped in the font size dialog, closes the dialog and reports sizes[which]
 * from the owning click listener to the panel's listener, doing nothing more while no listener is
 * attached.
 */
final class FontSizeDialogListener implements DialogInterface.OnClickListener {
  final FontSizeClickListener clickListener;

  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    ReaderControlPanel.ReaderControlListener listener = ReaderControlPanel.getListener(this.clickListener.panel);
    if (listener != null) {
      listener.onFontSizeChanged(this.clickListener.panel, this.clickListener.sizes[which]);
    }

  }

  FontSizeDialogListener(FontSizeClickListener clickListener) {
    this.clickListener = clickListener;
  }
}
