/*
 * Opens a single-choice dialog of size labels when the button is clicked, with the entry equal to
 * the panel's current font size already checked, and hands the tap to FontSizeDialogListener.
 * sizeLabels and sizes are parallel arrays, so dialog position i stands for sizes[i].
 */
package cc.fenvifen.client.reader2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.Intrinsics;

final class FontSizeClickListener implements View.OnClickListener {
  final ReaderControlPanel panel;
  final String[] sizeLabels;
  final Float[] sizes;

  public final void onClick(View it) {
    FragmentActivity activity = panel.getActivity();
    Intrinsics.checkNotNull(activity);
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
    Object[] options = this.sizes;
    int index = 0;
    int selected = -1;

    for (int length = options.length; index < length; ++index) {
      float size = (Float) options[index];
      // Exact float equality: with the panel's default 20.0F and sizes {24, 20, 16}, the loop
      // stops at index 1; a size not in the array leaves nothing checked.
      if (size == ReaderControlPanel.getFontSize(this.panel)) {
        selected = index;
        break;
      }
    }
    alertDialogBuilder.setSingleChoiceItems(this.sizeLabels, selected, new FontSizeDialogListener(FontSizeClickListener.this)).show();
  }

  FontSizeClickListener(ReaderControlPanel panel, String[] sizeLabels, Float[] sizes) {
    this.panel = panel;
    this.sizeLabels = sizeLabels;
    this.sizes = sizes;
  }
}
