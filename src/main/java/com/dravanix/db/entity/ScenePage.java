/*
 * Loads one scene page eagerly from an open native scene handle. At construction it reads the
 * page's sound, its decoded main text and its frame position. It then reads one frame position,
 * one menu position and one decoded text for each menu item. Every getter serves these cached
 * lists, and only getMenuPosAt converts data again on each call.
 */
package com.dravanix.db.entity;

import com.dravanix.common.utils.CryptoKeys;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.zhenum.SUBKEY;

import java.util.ArrayList;

public class ScenePage {

	private int sceneId;

	private short[] framePos;

	private int handle;

	private byte[] sound;

	private int pageIndex;

	private ArrayList<String> texts = new ArrayList<String>();

	private ArrayList<short[]> framePosList = new ArrayList<short[]>();

	private ArrayList<String> menuPosList = new ArrayList<String>();

	private String text;

	/**
	 * The second argument is stored as sceneId and the third as pageIndex. Both go to the native
	 * reads in that order, with the handle first.
	 */
	public ScenePage(int handle, int sceneId, int pageIndex, int menuCount) {
		this.sceneId = sceneId;
		this.handle = handle;
		this.pageIndex = pageIndex;
		// These page-level reads pass -1 where the loop below passes a menu index 0..menuCount-1.
		this.sound = NativeMethodUtils.SceneGetData(handle,
				pageIndex, sceneId, -1,
				SUBKEY.SUBK_SCENE_SND.getIntVlue());
		byte[] content = NativeMethodUtils.SceneGetData(handle,
				pageIndex, sceneId, -1,
				SUBKEY.SUBK_SCENE_TXT.getIntVlue());
		// The decoded text may be null; getMainText turns that into an empty string.
		this.text = CryptoKeys.decode(content, CryptoKeys.TEXT_KEY);
		String frmePos = NativeMethodUtils.SceneGetValue(handle,
				pageIndex, sceneId, -1,
				SUBKEY.SUBK_FRAME_POS.getIntVlue());
		// framePos stays null when the scene has no value for this key.
		if (null != frmePos) {
			framePos = NativeMethodUtils.ZDKConvertStringFramePos(frmePos);
		}
		texts.clear();
		framePosList.clear();
		menuPosList.clear();
		// texts, framePosList and menuPosList always get one entry per menu item. A missing
		// frame or menu position is stored as null, so their indexes match texts.
		for (int i = 0; i < menuCount; i++) {
			String tempPos = NativeMethodUtils.SceneGetValue(this.handle,
					this.pageIndex, sceneId, i,
					SUBKEY.SUBK_FRAME_POS.getIntVlue());
			framePosList.add(null != tempPos ? NativeMethodUtils.ZDKConvertStringFramePos(tempPos) : null);
			tempPos = NativeMethodUtils.SceneGetValue(this.handle,
					this.pageIndex, sceneId, i,
					SUBKEY.SUBK_MENU_POS.getIntVlue());
			menuPosList.add(tempPos);
			byte[] temp = NativeMethodUtils.SceneGetData(this.handle,
					this.pageIndex, sceneId, i,
					SUBKEY.SUBK_SCENE_TXT.getIntVlue());
			texts.add(CryptoKeys.decode(temp, CryptoKeys.TEXT_KEY));
		}
	}

	public short[] getFramePos() {
		return framePos;
	}

	public byte[] getSound() {
		return sound;
	}

	/**
	 * Uses ArrayList.get, so an index outside 0..menuCount-1 throws IndexOutOfBoundsException.
	 */
	public String getText(int index) {
		return texts.get(index);
	}

	public short[] getFramePosAt(int menuIndex) {
		return framePosList.get(menuIndex);
	}

	/**
	 * The menu position is stored as the raw string and converted on every call; a missing
	 * position returns null.
	 */
	public short[] getMenuPosAt(int curMenu) {
		String pos = menuPosList.get(curMenu);
		return null == pos ? null : NativeMethodUtils.ZDKConvertStringFramePos(pos);
	}

	public String getMainText() {
		return null == this.text ? "" : text;
	}

	/**
	 * Returns the unconverted string, or null when the item had no menu position.
	 */
	public String getMenuPosRaw(int menuIndex){
		return menuPosList.get(menuIndex);
	}
}
