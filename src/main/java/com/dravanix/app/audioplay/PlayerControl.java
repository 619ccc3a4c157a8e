/*
 * An empty interface that declares no methods or constants.
 */
package com.dravanix.app.audioplay;

public interface PlayerControl {
}
