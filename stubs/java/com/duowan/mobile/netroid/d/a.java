// Stand-in for Netroid's network (obfuscated name d.a): performs a GET over its HTTP stack and checks the answer.
package com.duowan.mobile.netroid.d;

import java.io.IOException;
import java.net.HttpURLConnection;

public class a {
    private final com.duowan.mobile.netroid.c.b stack;

    /** The charset is for text responses; the queue carries only file downloads, taken as bytes. */
    public a(com.duowan.mobile.netroid.c.b stack, String charset) {
        this.stack = stack;
    }

    /** An answered GET of url; a status other than 200 throws. */
    public HttpURLConnection get(String url) throws IOException {
        HttpURLConnection connection = stack.open(url);
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + status + " for " + url);
        }
        return connection;
    }
}
