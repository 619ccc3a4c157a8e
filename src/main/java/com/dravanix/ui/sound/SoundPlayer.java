package com.dravanix.ui.sound;

/**
 * Plays a short sound effect from res/raw; the screens that have click sounds implement it.
 */
public interface SoundPlayer {

	void playSound(int rawResId, int loop);
}
