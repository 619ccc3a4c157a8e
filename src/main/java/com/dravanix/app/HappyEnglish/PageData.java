/*
 * Plain holder for one page's backgrounds, text entries, split position and raw animation bytes,
 * read by PageItemAdapter.
 */
package com.dravanix.app.HappyEnglish;

import android.graphics.drawable.Drawable;

public class PageData {
    public Drawable background = null;
    public String[] texts = null;
    public int splitIndex = 0; // 汉字与拼音分割处
    public byte[] rawData = null; // 动画
    public Drawable gridBackground = null;
    public Drawable highlightBackground = null;
}
