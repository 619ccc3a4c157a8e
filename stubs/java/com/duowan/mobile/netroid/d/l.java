// Stand-in for Netroid's image cache type (obfuscated name d.l) that the image loader takes.
package com.duowan.mobile.netroid.d;

public interface l {
}
