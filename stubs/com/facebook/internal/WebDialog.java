// Stand-in for the Facebook SDK's web dialog: a Dialog whose WebView loads the dialog URL built from the action and params.
package com.facebook.internal;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.FacebookException;

public class WebDialog extends Dialog {

  public static final String DIALOG_BASE_URL = "https://m.facebook.com/dialog/";
  /** The dialog page redirects here when it is done; the query holds the result. */
  public static final String REDIRECT_URI = "fbconnect://success";

  public interface OnCompleteListener {
    void onComplete(Bundle values, FacebookException error);
  }

  private OnCompleteListener onCompleteListener;

  /**
   * Unlike the SDK's dialog, this stub never tells the listener about a cancel (back press or
   * outside tap). It reads only error_message and error from the redirect query, and every error
   * becomes a plain FacebookException. The SDK reads more error keys and reports a user cancel
   * with its own exception type.
   */
  private WebDialog(Context context, String url) {
    super(context);
    WebView webView = new WebView(context);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        if (!uri.toString().startsWith(REDIRECT_URI)) return false;
        complete(uri);
        return true;
      }
    });
    webView.loadUrl(url);
    setContentView(webView);
  }

  public void setOnCompleteListener(OnCompleteListener listener) {
    onCompleteListener = listener;
  }

  private void complete(Uri redirect) {
    Bundle values = new Bundle();
    for (String key : redirect.getQueryParameterNames()) {
      values.putString(key, redirect.getQueryParameter(key));
    }
    String error = values.getString("error_message", values.getString("error"));
    dismiss();
    if (onCompleteListener == null) return;
    if (error != null) {
      onCompleteListener.onComplete(null, new FacebookException(error));
    } else {
      onCompleteListener.onComplete(values, null);
    }
  }

  public static class Builder {

    private final Context context;
    private final String action;
    private final Bundle params;

    public Builder(Context context, String action, Bundle params) {
      this.context = context;
      this.action = action;
      this.params = params;
    }

    @SuppressWarnings("deprecation")
    public WebDialog build() {
      Uri.Builder url = Uri.parse(DIALOG_BASE_URL + action).buildUpon();
      if (params != null) {
        for (String key : params.keySet()) {
          url.appendQueryParameter(key, String.valueOf(params.get(key)));
        }
      }
      url.appendQueryParameter("redirect_uri", REDIRECT_URI);
      url.appendQueryParameter("display", "touch");
      return new WebDialog(context, url.build().toString());
    }
  }
}
