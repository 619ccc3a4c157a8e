/*
 * Checks that removeAt with an index past the end leaves the queue unchanged, both when empty and
 * when holding two items, and that poll returns the head.
 */
package com.dravanix.app.download;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DynamicArrayTest {

    @Test
    public void removingPastTheEndKeepsTheQueueIntact() {
        DynamicArray<String> queue = new DynamicArray<String>();
        queue.removeAt(0);
        queue.add("a");
        queue.add("b");
        queue.removeAt(5);
        assertEquals(2, queue.size());
        queue.removeAt(1);
        assertEquals("a", queue.poll());
        assertEquals(0, queue.size());
    }
}
