/*
 * Opens a single-choice dialog of color names when the button is clicked, with the entry whose
 * color equals the panel's current font color already checked, and hands the tap to
 * FontColorDialogListener. colorNames and colors are parallel arrays, so dialog position i stands
 * for colors[i].
 */
package cc.fenvifen.client.reader2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.Intrinsics;

final class FontColorClickListener implements View.OnClickListener {
  final ReaderControlPanel panel;
  final String[] colorNames;
  final Integer[] colors;

  public final void onClick(View it) {
    FragmentActivity activity = panel.getActivity();
    // Throws if the panel is no longer attached to an activity.
    Intrinsics.checkNotNull(activity);
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
    Object[] options = this.colors;
    int index = 0;
    // Stays -1 when no color matches, which AlertDialog treats as no item checked.
    int selected = -1;

    for (int length = options.length; index < length; ++index) {
      int color = (Integer) options[index];
      if (color == ReaderControlPanel.getFontColor(this.panel)) {
        selected = index;
        break;
      }
    }
    alertDialogBuilder.setSingleChoiceItems(this.colorNames, selected, new FontColorDialogListener(FontColorClickListener.this)).show();
  }

  FontColorClickListener(ReaderControlPanel panel, String[] colorNames, Integer[] colors) {
    this.panel = panel;
    this.colorNames = colorNames;
    this.colors = colors;
  }
}
