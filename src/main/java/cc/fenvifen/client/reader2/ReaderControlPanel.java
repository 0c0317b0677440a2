/*
 * Shows a reader overlay whose header and footer slide in after layout and slide out on dismissal,
 * forwarding back, catalog, chapter and font choices to a ReaderControlListener. The listener is
 * taken from the parent fragment or host in onAttach and cleared in onDetach; every handler reads
 * it through getListener and does nothing while it is null. Font size and color are held here to
 * preselect the dialogs built by FontSizeClickListener and FontColorClickListener; the fields
 * change only through setFontStyle, not when a dialog choice is made. Views come from a per-id
 * cache that onDestroyView empties.
 */
package cc.fenvifen.client.reader2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import client.android.com.wejob.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class ReaderControlPanel extends Fragment {

  /**
   * Argument key under which newInstance stores the title that onViewCreated puts in the title
   * view.
   */
  private static final String EXTRA_TITLE = "_title";


  public final static Factory factory;

  /**
   * Stateless creator exposed through the static factory field; its private constructor means only
   * the static initializer makes one.
   */
  public final static class Factory {
    private Factory() {
    }

    /**
     * Builds a panel and stores the non-null title in a new arguments bundle under EXTRA_TITLE.
     */
    public final ReaderControlPanel newInstance(String title) {
      Intrinsics.checkNotNullParameter(title, "title");
      ReaderControlPanel panel = new ReaderControlPanel();
      Bundle arguments = new Bundle();
      arguments.putString(EXTRA_TITLE, title);
      panel.setArguments(arguments);
      return panel;
    }
  }


  /**
   * Static accessor the click handlers and dialog listeners use to read the private listener; it
   * returns null before attach and after detach.
   */
  public static final ReaderControlListener getListener(ReaderControlPanel panel) {
    return panel.listener;
  }

  private ReaderControlListener listener;

  /**
   * Set when the slide-out starts and never cleared, so dismissPanel runs its animation and back
   * stack pop at most once per instance.
   */
  private boolean exiting;

  // Lazily resolved height of the control panel.
  private final Lazy<Integer> panelHeight = LazyKt.lazy(new Function0<Integer>() {
    @Override
    public Integer invoke() {
      return getResources().getDimensionPixelSize(client.android.com.fenvifen.R.dimen.reader_ctrl_panel_height);
    }
  });

  /**
   * 20.0F equals the middle entry of the sizes offered in onViewCreated, so the size dialog opens
   * with that entry checked until setFontStyle changes it.
   */
  private float fontSize = 20.0F;

  public static final float getFontSize(ReaderControlPanel panel) {
    return panel.fontSize;
  }

  /**
   * Matches the first color offered in onViewCreated, so the color dialog opens with that entry
   * checked until setFontStyle changes it.
   */
  private int fontColor = Color.BLACK;

  public static final int getFontColor(ReaderControlPanel panel) {
    return panel.fontColor;
  }

  /**
   * Every callback gets the panel as its first argument; the font callbacks carry the value picked
   * in the dialog, which may differ from the panel's stored fontSize or fontColor.
   */
  public interface ReaderControlListener {
    void onBackClick(ReaderControlPanel f);

    void onCatalogClick(ReaderControlPanel f);

    void onPrevChapterClick(ReaderControlPanel f);

    void onNextChapterClick(ReaderControlPanel f);

    void onFontSizeChanged(ReaderControlPanel f, float fontSize);

    void onFontColorChanged(ReaderControlPanel f, @ColorInt int fontColor);
  }

  /**
   * Maps a view id to the view found in the current hierarchy; created on first lookup and emptied
   * when the view is destroyed.
   */
  private HashMap<Integer, View> viewCache;


  public void clearViews() {
    if (viewCache != null) {
      viewCache.clear();
    }
  }


  public View findCachedView(int id) {
    if (viewCache == null) viewCache = new HashMap<>();
    View view = viewCache.get(id);
    if (view == null) {
      View root = getView();
      // Before onCreateView or after the view is gone there is no root, so null is returned
      // without caching.
      if (root == null) {
        return null;
      }
      view = root.findViewById(id);
      // A missing id caches null, and the get above then returns null again, so the lookup is
      // simply repeated next time.
      viewCache.put(id, view);
    }
    return view;
  }

  /**
   * Animates translationY and alpha of both views together over one duration. Both views share the
   * same alpha range, which the slide-in runs up and the slide-out down.
   */
  public final AnimatorSet buildAnimatorSet(View v1, float v1From, float v1To, View v2, float v2From, float v2To, float alphaFrom, float alphaTo, long duration) {
    Intrinsics.checkNotNullParameter(v1, "v1");
    Intrinsics.checkNotNullParameter(v2, "v2");
    AnimatorSet animator = new AnimatorSet();
    animator.setDuration(duration);
    animator.playTogether(
        ObjectAnimator.ofFloat(v1, "translationY", v1From, v1To),
        ObjectAnimator.ofFloat(v1, "alpha", alphaFrom, alphaTo),
        ObjectAnimator.ofFloat(v2, "translationY", v2From, v2To),
        ObjectAnimator.ofFloat(v2, "alpha", alphaFrom, alphaTo));
    return animator;
  }

  /**
   * Slides the header up and the footer down by 99% of their heights while fading both from 1 to
   * 0.6 over 100 ms, then pops the top back stack entry when the animation ends; a 120 px header
   * ends at translationY -118.8.
   */
  public final void dismissPanel() {
    if (exiting) {
      return;
    }
    ConstraintLayout header = (ConstraintLayout) findCachedView(R.id.header);
    Intrinsics.checkNotNullExpressionValue(header, "header");
    AnimatorSet animator = buildAnimatorSet(
        header,
        0.0F,
        -(header.getHeight() * 0.99F),
        (LinearLayout) findCachedView(R.id.footer),
        0.0F,
        ((LinearLayout) findCachedView(R.id.footer)).getHeight() * 0.99F,
        1.0F,
        0.6F,
        100L);
    // Set before start so a tap during the 100 ms animation stops at the guard above instead of
    // starting a second animation and pop.
    exiting = true;
    animator.addListener(new AnimatorListenerAdapter() {
      public void onAnimationEnd(@NonNull Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        // Null once the panel is no longer tied to a fragment manager, in which case nothing is
        // popped.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
          fragmentManager.popBackStack();
        }

      }
    });
    animator.start();
  }

  /**
   * Null arguments leave the matching field unchanged, so either value can be updated alone.
   */
  public final void setFontStyle(Float fontSize, Integer fontColor) {
    if (fontSize != null) {
      this.fontSize = fontSize.floatValue();
    }
    if (fontColor != null) {
      this.fontColor = fontColor.intValue();
    }
  }

  /**
   * Bit 1 of mask discards fontSize and bit 2 discards fontColor before delegating; mask 3 drops
   * both, so neither field changes.
   */
  public static void setFontStyleDefault(ReaderControlPanel panel, Float fontSize, Integer fontColor, int mask, Object marker) {
    if ((mask & 1) != 0) {
      fontSize = (Float) null;
    }
    if ((mask & 2) != 0) {
      fontColor = (Integer) null;
    }
    panel.setFontStyle(fontSize, fontColor);
  }

  /**
   * The parent fragment wins over the host context; when neither implements ReaderControlListener
   * the field keeps its value, null on first attach, and clicks are ignored.
   */
  public void onAttach(@NonNull Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    super.onAttach(context);
    Fragment parent = getParentFragment();
    if (parent instanceof ReaderControlListener) {
      listener = (ReaderControlListener) parent;
    } else if (context instanceof ReaderControlListener) {
      listener = (ReaderControlListener) context;
    }
  }

  @Nullable
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(inflater, "inflater");
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(client.android.com.fenvifen.R.layout.fragment_reader_ctrl, container, false);
  }

  public void onDestroyView() {
    super.onDestroyView();
    // Emptied so a recreated view never receives views cached from the destroyed hierarchy.
    clearViews();
  }

  public void onDetach() {
    // Cleared so handlers and dialogs still alive after detach do not call into the former parent
    // or host.
    listener = null;
    super.onDetach();
  }

  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(view, "view");
    super.onViewCreated(view, savedInstanceState);
    // Taps reaching the root view itself, outside any clickable child, dismiss the panel.
    view.setOnClickListener((OnClickListener) (new OnClickListener() {
      public final void onClick(View it) {
        dismissPanel();
      }
    }));
    ((AppCompatImageView) findCachedView(R.id.ivBack)).setOnClickListener((OnClickListener) (new OnClickListener() {
      public final void onClick(View it) {
        ReaderControlListener listener = getListener(ReaderControlPanel.this);
        if (listener != null) {
          listener.onBackClick(ReaderControlPanel.this);
        }

      }
    }));
    ((AppCompatTextView) findCachedView(R.id.btnCatalog)).setOnClickListener((OnClickListener) (new OnClickListener() {
      public final void onClick(View it) {
        ReaderControlListener listener = getListener(ReaderControlPanel.this);
        if (listener != null) {
          listener.onCatalogClick(ReaderControlPanel.this);
        }

      }
    }));
    ((AppCompatTextView) findCachedView(R.id.btnNextChapter)).setOnClickListener((OnClickListener) (new OnClickListener() {
      public final void onClick(View it) {
        ReaderControlListener listener = getListener(ReaderControlPanel.this);
        if (listener != null) {
          listener.onNextChapterClick(ReaderControlPanel.this);
        }

      }
    }));
    ((AppCompatTextView) findCachedView(R.id.btnPrevChapter)).setOnClickListener((OnClickListener) (new OnClickListener() {
      public final void onClick(View it) {
        ReaderControlListener listener = getListener(ReaderControlPanel.this);
        if (listener != null) {
          listener.onPrevChapterClick(ReaderControlPanel.this);
        }

      }
    }));
    // Labels pair with sizes by index, and the dialog maps the checked position back through this
    // order, so both arrays must keep the same length and order.
    String[] sizeLabels = new String[]{"大", "中", "小"};
    Float[] sizes = new Float[]{24.0F, 20.0F, 16.0F};
    ((AppCompatButton) findCachedView(R.id.btnFontSize)).setOnClickListener(new FontSizeClickListener(ReaderControlPanel.this, sizeLabels, sizes));
    String[] colorNames = new String[]{"黑", "红", "黄", "蓝", "绿"};
    // Colors pair with colorNames by index in the same way.
    Integer[] colors = new Integer[]{Color.BLACK, Color.RED, Color.YELLOW, Color.BLUE, Color.GREEN};
    ((AppCompatButton) findCachedView(R.id.btnFontColor)).setOnClickListener(new FontColorClickListener(ReaderControlPanel.this, colorNames, colors));
    TextView title = (TextView) findCachedView(R.id.title);
    Intrinsics.checkNotNullExpressionValue(title, "title");
    Bundle arguments = getArguments();
    // Throws if the panel was not built through Factory.newInstance.
    Intrinsics.checkNotNull(arguments);
    title.setText(arguments.getString(EXTRA_TITLE));
    // Slides header and footer in once both have been laid out.
    OnLayoutChangeListener layoutListener = new OnLayoutChangeListener() {
      // False until the first layout callback, which comes from whichever of header or footer lays
      // out first.
      private boolean laidOut;

      public void onLayoutChange(@NonNull View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Intrinsics.checkNotNullParameter(v, "v");
        // Each view drops this shared listener after its first layout, so at most two calls
        // arrive: the first only sets laidOut, the second runs the slide-in.
        v.removeOnLayoutChangeListener(this);
        if (laidOut) {
          ReaderControlPanel panel = ReaderControlPanel.this;
          ConstraintLayout header = (ConstraintLayout) ReaderControlPanel.this.findCachedView(R.id.header);
          Intrinsics.checkNotNullExpressionValue(header, "header");
          ConstraintLayout headerView = (ConstraintLayout) ReaderControlPanel.this.findCachedView(R.id.header);
          Intrinsics.checkNotNullExpressionValue(headerView, "header");
          // Both views start 99% of their height offscreen and move to 0 while alpha goes from 0.6
          // to 1; a 100 px header starts at -99.
          float headerFrom = -(headerView.getHeight() * 0.99F);
          LinearLayout footer = (LinearLayout) ReaderControlPanel.this.findCachedView(R.id.footer);
          Intrinsics.checkNotNullExpressionValue(footer, "footer");
          LinearLayout footerView = (LinearLayout) ReaderControlPanel.this.findCachedView(R.id.footer);
          Intrinsics.checkNotNullExpressionValue(footerView, "footer");
          AnimatorSet animator = panel.buildAnimatorSet(header, headerFrom, 0.0F, footer, footerView.getHeight() * 0.99F, 0.0F, 0.6F, 1.0F, 100L);
          animator.start();
        }

        laidOut = true;
      }
    };
    ((ConstraintLayout) findCachedView(R.id.header)).addOnLayoutChangeListener(layoutListener);
    ((LinearLayout) findCachedView(R.id.footer)).addOnLayoutChangeListener(layoutListener);
  }

  static {
    // Creates the single Factory instance when the class is loaded.
    factory = new Factory();
  }
}
