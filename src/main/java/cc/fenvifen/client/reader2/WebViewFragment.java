/*
 * Hosts a WebView that loads the URL from the arguments or saved state and reports title,
 * download, finish and error events to overridable hooks. onViewCreated enables JavaScript, DOM
 * storage and content access, shows JavaScript alerts as native dialogs answered through the Js
 * listener classes, reloads links to the start URL in place, leaves other http links to the
 * default handling and sends other schemes to outside apps. The loading group is hidden when the
 * main page finishes or fails. Lifecycle methods pause, resume and destroy the WebView, and views
 * come from a cache emptied when the view is destroyed.
 */
package cc.fenvifen.client.reader2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import client.android.com.wejob.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public class WebViewFragment extends Fragment {

  // Expected to be overridden; the base implementation throws.
  public void onTitleReceived(@NonNull String title) {
    throw null;
  }

  // Expected to be overridden; the base implementation throws.
  public void onDownloadRequested(@NonNull String url, @Nullable String userAgent, @Nullable String contentDisposition, @Nullable String mimetype, long contentLength) {
    throw null;
  }

  /**
   * Called after each page finish while the loading group and WebView are still found; empty by
   * default.
   */
  public void onPageLoaded() {
  }

  /**
   * Called only for main-frame load errors; empty by default.
   */
  public void onLoadError() {
  }

  /**
   * Only empties the view cache; the WebView itself is destroyed in onDestroyView.
   */
  public void releaseWebView() {
    if (viewCache != null) {
      viewCache.clear();
    }
  }

  public void onDestroyView() {
    // Any exception from destroy is swallowed so super.onDestroyView and the cache clearing always
    // run.
    try {
      ((WebView) this.findCachedView(R.id.web_view)).destroy();
    } catch (Exception e) {
    }

    super.onDestroyView();
    // Emptying the cache makes later lookups go through getView() again instead of returning views
    // of the destroyed hierarchy.
    this.releaseWebView();
  }

  public void onPause() {
    ((WebView) this.findCachedView(R.id.web_view)).onPause();
    super.onPause();
  }

  public void onResume() {
    super.onResume();
    ((WebView) this.findCachedView(R.id.web_view)).onResume();
  }

  public void onSaveInstanceState(@NonNull Bundle outState) {
    Intrinsics.checkNotNullParameter(outState, "outState");
    super.onSaveInstanceState(outState);
    // Saved under the same "extra:url" key the arguments use.
    outState.putString("extra:url", this.url);
  }

  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(view, "view");
    super.onViewCreated(view, savedInstanceState);
    WebView webView = (WebView) this.findCachedView(R.id.web_view);
    Intrinsics.checkNotNullExpressionValue(webView, "web_view");
    WebSettings settings = webView.getSettings();
    Intrinsics.checkNotNullExpressionValue(settings, "web_view.settings");
    // Content access, DOM storage and JavaScript are all enabled before the first loadUrl below.
    settings.setAllowContentAccess(true);
    webView = (WebView) this.findCachedView(R.id.web_view);
    Intrinsics.checkNotNullExpressionValue(webView, "web_view");
    settings = webView.getSettings();
    Intrinsics.checkNotNullExpressionValue(settings, "web_view.settings");
    settings.setDomStorageEnabled(true);
    webView = (WebView) this.findCachedView(R.id.web_view);
    Intrinsics.checkNotNullExpressionValue(webView, "web_view");
    settings = webView.getSettings();
    Intrinsics.checkNotNullExpressionValue(settings, "web_view.settings");
    settings.setJavaScriptEnabled(true);
    ((WebView) this.findCachedView(R.id.web_view)).setDownloadListener((DownloadListener) (new DownloadListener() {
      public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        WebViewFragment fragment = WebViewFragment.this;
        Intrinsics.checkNotNullExpressionValue(url, "url");
        fragment.onDownloadRequested(url, userAgent, contentDisposition, mimetype, contentLength);
      }
    }));
    webView = (WebView) this.findCachedView(R.id.web_view);
    Intrinsics.checkNotNullExpressionValue(webView, "web_view");
    webView.setWebChromeClient((WebChromeClient) (new WebChromeClient() {
      // Every path answers the JsResult: OK confirms, while Cancel or cancelling the dialog
      // cancels; returning true tells the WebView the app shows the alert itself.
      public boolean onJsAlert(@NonNull WebView view, @NonNull String url, @NonNull String message, @NonNull JsResult result) {
        Context context = WebViewFragment.this.getContext();
        Intrinsics.checkNotNull(context);
        (new AlertDialog.Builder(context)).setMessage(message).setPositiveButton(android.R.string.ok, new JsPositiveListener(result)).setNegativeButton(android.R.string.cancel, new JsNegativeListener(result)).setOnCancelListener(new JsCancelListener(result)).show();
        return true;
      }

      public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {
        // Returning false leaves console messages to the WebView's default handling.
        return false;
      }

      public void onReceivedTitle(@NonNull WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Null titles are skipped, so onTitleReceived only ever sees non-null text.
        if (title != null) {
          WebViewFragment.this.onTitleReceived(title);
        }

      }
    }));
    webView = (WebView) this.findCachedView(R.id.web_view);
    Intrinsics.checkNotNullExpressionValue(webView, "web_view");
    webView.setWebViewClient((WebViewClient) (new WebViewClient() {
      public void onPageFinished(@NonNull WebView view, String url) {
        Group loading = (Group) WebViewFragment.this.findCachedView(R.id.loading);
        // Both lookups return null once the fragment's view is gone, so a late callback does
        // nothing.
        if (loading != null && (WebView) WebViewFragment.this.findCachedView(R.id.web_view) != null) {
          // The fade-out runs only while the group is visible, so later page finishes skip it but
          // still call onPageLoaded.
          if (loading.getVisibility() == View.VISIBLE) {
            loading.setVisibility(View.GONE);
            loading.startAnimation(AnimationUtils.loadAnimation(loading.getContext(), android.R.anim.fade_out));
          }

          WebViewFragment.this.onPageLoaded();
        }
      }

      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Hides the loading group without animation and reports onLoadError, for the page itself
        // only: this overload also fires for failing subresources.
        if (request.isForMainFrame() && (Group) WebViewFragment.this.findCachedView(R.id.loading) != null && (WebView) WebViewFragment.this.findCachedView(R.id.web_view) != null) {
          Group loading = (Group) WebViewFragment.this.findCachedView(R.id.loading);
          Intrinsics.checkNotNullExpressionValue(loading, "loading");
          loading.setVisibility(View.GONE);
          WebViewFragment.this.onLoadError();
        }
      }

      // http and https URLs equal to the start URL are loaded explicitly; other http(s) URLs go to
      // the default handling, which lets the WebView load them. Any other scheme is sent to an
      // ACTION_VIEW activity, and failures such as no matching app are ignored. Returning true
      // stops the WebView from loading the URL itself.
      @RequiresApi(21)
      public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull WebResourceRequest request) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        if (request.getUrl().toString().matches("https?://.+")) {
          if (Intrinsics.areEqual(request.getUrl().toString(), WebViewFragment.this.url)) {
            view.loadUrl(request.getUrl().toString());
          } else {
            return super.shouldOverrideUrlLoading(view, request);
          }
        } else {
          try {
            Intent intent = (new Intent(Intent.ACTION_VIEW)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(request.getUrl());
            WebViewFragment.this.startActivity(intent);
          } catch (Exception ex) {}
        }

        return true;
      }

      // String overload for WebViews that call the older callback; it applies the same rules as
      // the request version above.
      public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        if (url.matches("https?://.+")) {
          if (Intrinsics.areEqual(url, WebViewFragment.this.url)) {
            view.loadUrl(url);
          } else {
            return super.shouldOverrideUrlLoading(view, url);
          }
        } else {
          try {
            Intent intent = (new Intent(Intent.ACTION_VIEW)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse(url));
            WebViewFragment.this.startActivity(intent);
          } catch (Exception ex) {}
        }

        return true;
      }
    }));
    // Arguments take priority; the saved state is read only when the arguments gave no URL.
    Bundle arguments = this.getArguments();
    if (arguments != null) {
      this.url = arguments.getString("extra:url");
    }

    if (savedInstanceState != null && this.url == null) {
      this.url = savedInstanceState.getString("extra:url");
    }

    webView = (WebView) this.findCachedView(R.id.web_view);
    String startUrl = this.url;
    // Throws when neither source supplied a URL.
    Intrinsics.checkNotNull(startUrl);
    webView.loadUrl(startUrl);
    EditText edit = (EditText) this.findCachedView(R.id.edit);
    Intrinsics.checkNotNullExpressionValue(edit, "edit");
    // Input type 0 is InputType.TYPE_NULL; the field is then given focus.
    edit.setInputType(0);
    ((EditText) this.findCachedView(R.id.edit)).requestFocus();
  }

  /**
   * Start URL; a link to exactly this string is reloaded in place, and it is saved across
   * recreation.
   */
  private String url;

  private HashMap<Integer, View> viewCache;

  // Looks up a view by id and caches it. Returns null while no view exists.
  public View findCachedView(int id) {
    if (viewCache == null) viewCache = new HashMap<>();
    View view = viewCache.get(id);
    if (view == null) {
      if (getView() == null) {
        return null;
      }
      // A missing id caches null, so it is looked up again on the next call.
      view = getView().findViewById(id);
      viewCache.put(id, view);
    }
    return view;
  }

  /**
   * Static read access to the private start URL.
   */
  public static final String getUrl(WebViewFragment fragment) {
    return fragment.url;
  }
}
