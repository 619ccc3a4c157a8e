/*
 * Two constants, each holding a fixed integer code (980 and 981) that getIntVlue returns.
 */
package com.dravanix.common.zhenum;

public enum MAINK_MOD {
	
	SCRIPT_HEAD_SCENEID(980),        // 头文件名 & 情景ID
    SCRIPT_MENU_SCENEID(981);           // 菜单音乐

    MAINK_MOD(int intVlue) {
        this.intVlue = intVlue;
    }
    public final int getIntVlue() {
        return intVlue;
    }
    private int intVlue;
}
