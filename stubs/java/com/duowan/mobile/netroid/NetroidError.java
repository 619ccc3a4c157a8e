// Stand-in for Netroid's request error (com.duowan.mobile.netroid.NetroidError).
package com.duowan.mobile.netroid;

public class NetroidError extends Exception {
    public NetroidError(Throwable cause) {
        super(cause);
    }
}
