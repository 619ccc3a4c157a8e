/*
 * Declares a final public class with no fields or methods.
 */
package com.dravanix;

public final class EmptyHolder {
}
