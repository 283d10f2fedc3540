/*
 * Runs two stored JavaScript snippets in a WebView each time a page finishes loading, firstScript
 * before secondScript, with no result callback; both strings are fixed at construction.
 */
package com.telvevel.shortwave;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ScriptInjectingClient extends WebViewClient  {
    final String firstScript;
    final String secondScript;
    final main outer;

    ScriptInjectingClient(main outer, String firstScript, String secondScript) {
        this.firstScript = firstScript;
        this.secondScript = secondScript;
        this.outer = outer;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        view.evaluateJavascript(firstScript, null);
        view.evaluateJavascript(secondScript, null);
    }
}
