/*
 * Reloads the WebView's current page with its query replaced by the whole request URL saved in
 * debugInfo; e.g. page a.htm?x=1 with debugInfo u loads a.htm?u.
 */
package com.dravanix.app;

class ReloadWithUsedTask implements Runnable {
    final NetVideoWebViewClient webClient;

    ReloadWithUsedTask(NetVideoWebViewClient webClient) {
        this.webClient = webClient;
    }

    @Override
    public void run() {
        String curUrl = this.webClient.activity.webView.getUrl();
        int pos = curUrl.toLowerCase().indexOf("?");
        if (pos > 0) {
            curUrl = curUrl.substring(0, pos);
        }

        this.webClient.activity.webView.loadUrl(curUrl + "?"
                + this.webClient.activity.debugInfo);
    }
}
