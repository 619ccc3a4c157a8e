/*
 * Opens a scene file through the native library and caches its summary. This covers page, menu and
 * free counts, a comma-joined language list and text attribute arrays. createPage builds ScenePage
 * objects against the same handle. The remaining getters forward to native calls with that handle,
 * so close must come only after pages are no longer read. Only FileType.OPENM_SCENE is handled;
 * for other types nothing is opened.
 */
package com.dravanix.db.entity;

import com.dravanix.MyApplication;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.zhenum.FileType;
import com.dravanix.common.zhenum.MAINK_MOD;
import com.dravanix.common.zhenum.SUBKEY;

public class SceneReader {

	private int handle;

	private int pageCount;

	private String path;

	private String languages;

	private int menuCount;
	
	private int freeNum;

	private int[] titleAttrib;

	private int[] subtitleAttrib;

	private int[] mainTextAttrib;

	private int[] menuTextAttrib;

	private int[] menuMainAttrib;

	public SceneReader(String path, FileType type) {
		load(path, type);
	}

	/**
	 * For any type other than OPENM_SCENE, handle and counts stay 0 and the attribute arrays and
	 * languages stay null.
	 */
	private void load(String path, FileType type) {
		this.path = path;
		switch (type) {
		case OPENM_SCENE:
			handle = NativeMethodUtils.openScene(
					path, MyApplication.getInstance()
							.getOpenFilePassword());
			this.pageCount = NativeMethodUtils.SceneGetTotalNum(handle);
			this.menuCount = NativeMethodUtils.SceneGetMenuNum(handle);
			freeNum = NativeMethodUtils.SceneGetFreeNum(handle);
			int langCount = NativeMethodUtils.SceneGetLanguageNum(handle);
			// Joins the names with commas, for example "en" and "ja" give "en,ja". With zero
			// languages, languages stays null.
			for (int idx = 0; idx < langCount; idx++) {
				String name = NativeMethodUtils.SceneGetLanguageName(handle, idx);
				if (null == this.languages) {
					this.languages = name;
				} else {
					this.languages += ("," + name);
				}
			}
			
			this.titleAttrib = NativeMethodUtils.SceneGetTextAttrib(handle,
					MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue(),
					SUBKEY.SUBK_TEXT_TITLE.getIntVlue());
			this.subtitleAttrib = NativeMethodUtils.SceneGetTextAttrib(
					handle, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue(),
					SUBKEY.SUBK_TEXT_SUBTITLE.getIntVlue());
			this.mainTextAttrib = NativeMethodUtils.SceneGetTextAttrib(
					handle, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue(),
					SUBKEY.SUBK_TEXT_MAIN.getIntVlue());
			// Menu attributes are read only when menus exist; otherwise both arrays stay null.
			if (menuCount > 0) {
				this.menuTextAttrib = NativeMethodUtils.SceneGetTextAttrib(
						handle, MAINK_MOD.SCRIPT_MENU_SCENEID.getIntVlue(),
						SUBKEY.SUBK_TEXT_MENU.getIntVlue());
				this.menuMainAttrib = NativeMethodUtils.SceneGetTextAttrib(
						handle, MAINK_MOD.SCRIPT_MENU_SCENEID.getIntVlue(),
						SUBKEY.SUBK_TEXT_MAIN.getIntVlue());
			}
			break;
			default:
			break;
		}

	}

	/**
	 * Clamps pageIndex into 0..pageCount-1: with 5 pages, 7 becomes 4 and -2 becomes 0. With 0
	 * pages, 0 becomes -1. The clamped value fills ScenePage's sceneId parameter and picIndex
	 * fills its pageIndex parameter.
	 */
	public ScenePage createPage(int pageIndex, int picIndex) {
		if (pageIndex < 0) {
			pageIndex = 0;
		} else if (pageIndex > pageCount - 1) {
			pageIndex = pageCount - 1;
		}
		return new ScenePage(handle, pageIndex, picIndex, menuCount);
	}

	public String getPath() {
		return path;
	}

	public int getHandle() {
		return handle;
	}

	public void resetHandle(int handle) {
		this.handle=0;
	}

	public int getPageCount() {
		return pageCount;
	}

	public String getLanguages() {
		return languages;
	}

	public int getMenuCount() {
		return menuCount;
	}

	/**
	 * Returns the menu names of the page joined by commas, or null when menuCount is 0.
	 */
	public String getMenuName(int pageIndex) {
		String name = null;
		for (int idx = 0; idx < Integer.valueOf(menuCount); idx++) {
			String temp = NativeMethodUtils.SceneGeMenuName(handle,
					pageIndex, idx);
			if (null != name) {
				name += ("," + temp);
			} else {
				name = temp;
			}
		}
		return name;
	}

	public boolean hasMenu() {
		return Integer.valueOf(menuCount) != 0;
	}

	/**
	 * The bar is escaped because String.split takes a regular expression, where an unescaped |
	 * means alternation.
	 */
	public String[] getSceneNames(int cbType) {
		return NativeMethodUtils.SceneGetAllSceneName(handle,
				cbType).split("\\|");
	}

	public String getValue(int subkey, int pageId, int cbType) {
		return NativeMethodUtils.SceneGetValue(handle, pageId,
				cbType, -1, subkey);
	}

	/**
	 * Always reads the background from page 0 of the menu scene.
	 */
	public byte[] getMenuBackground() {
		return NativeMethodUtils.SceneGetData(handle, 0,
				MAINK_MOD.SCRIPT_MENU_SCENEID.getIntVlue(), -1,
				SUBKEY.SUBK_MENU_BG.getIntVlue());
	}

	public int[] getTitleAttrib() {
		return titleAttrib;
	}

	public int[] getSubtitleAttrib() {
		return subtitleAttrib;
	}

	public int[] getMainTextAttrib() {
		return mainTextAttrib;
	}

	public int[] getMenuTextAttrib() {
		return menuTextAttrib;
	}

	public int[] getMenuMainAttrib() {
		return menuMainAttrib;
	}

	/**
	 * Closes the native handle only for OPENM_SCENE, the one type load opens.
	 */
	public void close(FileType type) {
		switch (type) {
		case OPENM_SCENE:
			NativeMethodUtils.Scenefclose(handle);
			break;
		default:
			break;
		}
	}

	/**
	 * With a free count of 0 this returns -1.
	 */
	public int getLastIndex() {
		return freeNum - 1;
	}
}
