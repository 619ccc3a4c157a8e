/*
 * Handles page loads for the network video WebView, updating TNetVideoActivity's loading and error
 * views and its shared flags. Online link clicks block network images until the page finishes.
 * netvideo.htm links open TyoukuVideoActivity, ?parent= links go to the page's getVideoData
 * script, and other links load normally. After a player launch, shouldInterceptRequest ends the
 * tempState wait and may post ReloadWithUsedTask.
 */
package com.dravanix.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

class NetVideoWebViewClient extends WebViewClient {
    final TNetVideoActivity activity;

    NetVideoWebViewClient(TNetVideoActivity activity) {
        this.activity = activity;
    }

    // 将文本转换为可放入JavaScript单引号字符串中的内容.
    private static String toJsStringContent(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only ASCII letters and digits are kept, since Character.isLetterOrDigit alone would
            // also pass non-ASCII letters.
            if ((c < 128 && Character.isLetterOrDigit(c)) || "/:.?=&-_".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Lifts the image block set on each online link click, so images load only after the page
        // finishes.
        activity.webView.getSettings().setBlockNetworkImage(false);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        activity.netErrorView.setVisibility(View.VISIBLE);
        activity.loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs for every resource request, off the UI thread, and returns null so WebView fetches each
     * resource itself.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // 请求视频数据的子列表时,标记已选择.
        if (url.toLowerCase().indexOf("/datavideo.php?parent=") > 0) {
            activity.tagSelected = 1;

            if (!activity.isNetworkAvailable()) {
                activity.toast.show();
            }
        }

        // 当重新加载完毕后，标识本次重新加载已完成，恢复正常状态.
        if (activity.tempState != 0 && activity.isNetworkAvailable()) {
            // This is cleared on the first request seen while isNetworkAvailable() is true, whether or
            // not that request carries used=.
            activity.tempState = 0;

            // 带有used=参数的请求,在主线程中以该参数重新加载当前页面.
            if (url.toLowerCase().indexOf("used=") > 0) {
                activity.debugInfo = url;
                // The reload is posted because WebView must be driven from the UI thread;
                // ReloadWithUsedTask puts debugInfo after '?' on the current page URL.
                activity.webView.post(new ReloadWithUsedTask(this));
            }
        }

        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // While isNetworkAvailable() returns false, every navigation is swallowed and only the toast is
        // shown.
        if (!activity.isNetworkAvailable()) {
            activity.toast.show();
            return true;
        }

        // 页面加载完成前不加载网络图片.
        activity.webView.getSettings().setBlockNetworkImage(true);

        // Tests use the lower-cased copy while substrings are cut from url, so the video id keeps
        // its case; https also passes the http check.
        String urlKey = url.toLowerCase();
        // 如果URL不是完整的http://...,则采用默认处理方法.
        if (!urlKey.startsWith("http")) {
            view.loadUrl(url);

            return true;
        }

        if (urlKey.contains("/netvideo.htm")) {
            // 从URL中提取视频ID
            int pos = url.indexOf('=');
            // Everything after the first '=' is the video id, e.g. netvideo.htm?id=XAB12 gives
            // XAB12; with no '=' indexOf is -1 and the whole URL is used.
            activity.localFileName = url.substring(pos + 1);

            // 启动优酷视频播放页面
            Intent intent = new Intent(activity.getBaseContext(),
                    TyoukuVideoActivity.class);
            intent.putExtra("vid", activity.localFileName);
            activity.startActivity(intent);

            activity.tempState = 1;
        }
        else if (urlKey.indexOf("?parent=") > 0) {
            activity.tagSelected = 1;
            activity.pendingBack--;
            view.loadUrl("javascript:getVideoData('" + toJsStringContent(url) + "')");
        } else {
            if (urlKey.startsWith("http://v.youku.com/v_show/id_")) {
                // http://v.youku.com/v_show/id_XMzUxMDQyODAw.html?spm=a2h3j.8428770.3416059.1
                String temp = url.substring(29);
                url = "http://player.youku.com/embed/"
                        + temp.substring(0, temp.indexOf('.'));
            } else {
                activity.pendingBack = 0;
                activity.tagSelected = 0;
            }

            view.loadUrl(url);
        }

        return true;
    }
}
