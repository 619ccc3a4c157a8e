/*
 * A growable FIFO array used for the download queues. add writes at tail, poll and removeAt
 * advance head, and size is tail minus head. Slots before head are cleared but never reused, so
 * the backing array only grows, by initialCapacity slots each time tail reaches its end.
 */
package com.dravanix.app.download;

import android.util.Log;

public class DynamicArray<T> {
    private static String logTag = "DynamicArray";
    private static boolean debugEnabled = false;
    private static final char[] keyChars = "91258976455555550abcdef".toCharArray();
    public static String secretId = "YOUR_APP_ID";
    public static String defaultCode = "0";
    public static String keyName = "demoKeyName";
    public static String encodedName = "%E8%94%B5%E9%AD%ED";
    private int initialCapacity = 12;
    private T[] items = (T[]) new Object[initialCapacity];
    private int head = 0;
    private int tail = 0;

    /**
     * Returns null when the queue is empty, the same value as a stored null.
     */
    public T poll() {
        Object data = null;
        if (this.head == this.tail) {  //队列为空时
            if (debugEnabled)
                Log.i(logTag, "Poll error");

        } else {
            data = items[this.head];
            items[head ++] = null;
        }
        return (T) data;
    }

    /**
     * Removes the element at index i from head by shifting earlier elements one step up. An index
     * past the end removes nothing.
     */
    public void removeAt(int i) {
        // Example: with head 0 holding a, b, c, d and i = 2, a and b shift up one slot, the first
        // slot is cleared and head becomes 1, leaving a, b, d in order.
        int j = head + i;
        if (j < this.tail) {
            for (; j > head; j--) {
                items[j] = items[j - 1];
            }
            items[head] = null;
            head++;
        } else {
            if (debugEnabled)
                Log.i(logTag, "Don't delete index");
        }
    }

    public void add(T data) {
        //容量不足时进行扩容
        if (this.tail >= this.items.length) {
            // The array grows by 12 slots each time (12, 24, 36), and the cleared prefix is copied
            // as well.
            Object[] tempArray = new Object[this.items.length + this.initialCapacity];
            for (int i = 0; i < this.items.length; i++) {
                tempArray[i] = this.items[i];
            }
            this.items = (T[]) tempArray;
        }
        if (this.items[tail] == null) {
            this.items[tail++] = data;
        } else {
            this.items[this.tail++] = data;
        }
    }

    public int size() {
        return this.tail - this.head;
    }

    public T get(int i) {
        int j = this.head + i;
        Object obj;
        // An index at or past tail returns null rather than throwing.
        if (j >= this.tail) {
            if (debugEnabled) {
                Log.i(logTag, "Don't find index");
            }
            obj = null;
        } else {
            obj = this.items[j];
        }
        return (T) obj;
    }

    public boolean isEmpty() {
        if (this.tail <= head) {
            return true;
        }
        return false;
    }

}
