package com.dravanix.app;

import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class NetVideoChromeClient extends WebChromeClient {
    final TNetVideoActivity activity;
    private View customView = null;
    private CustomViewCallback customViewCallback = null;

    NetVideoChromeClient(TNetVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Console output is used as a signal: "ajax" messages report list loading, and "?parent="
        // messages report a sub-list request.
        String message = consoleMessage.message().toLowerCase();

        if (message.indexOf("ajax") >= 0) {
            if (this.activity.needRes == 0) {
                this.activity.loadingView.setVisibility(View.INVISIBLE);
            }
            if (message.contains("over")) {
                // 隐藏‘获取视频列表’浮动按钮.
                this.activity.clickOverlay.setVisibility(View.INVISIBLE);
            } else if (this.activity.debugInfo == null) {
                // 显示‘获取视频列表’浮动按钮.
                this.activity.clickOverlay.setVisibility(View.VISIBLE);

                this.activity.clickOverlay.setEnabled(true);
            } else {
                // A non-null debugInfo marks a reload made by ReloadWithUsedTask. Its first ajax
                // message clears it without showing the overlay.
                this.activity.debugInfo = null;
            }
        }
        else if (message.indexOf("?parent=") > 0) {
            this.activity.loadingView.setVisibility(View.VISIBLE);

            this.activity.tagSelected = 1;
        }

        // Returning true marks the message as handled by this client.
        return true;
    }

    /**
     * Tell the client to hide the custom view.
     */
    @Override
    public void onHideCustomView() {
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress >= 100) {
            // mode is reset before the needRes check, so a load that completes while resources are
            // needed never shows the WebView here.
            if (this.activity.mode != 0) {
                this.activity.mode = 0;

                // 需要资源时暂不显示WebView.
                if (this.activity.needRes != 0) {
                    return;
                }

                this.activity.webView.setVisibility(View.VISIBLE);
            }

            // The loading view is hidden on every completed load, whatever mode was.
            this.activity.loadingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Notify the host application that the current page would like to show
     * a custom View.
     *
     * @param view     is the View object to be shown.
     * @param callback is the callback to be invoked if and when the view
     *                 is dismissed.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
    }
}
