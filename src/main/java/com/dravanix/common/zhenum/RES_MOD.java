/*
 * Four resource groups whose integer codes 0 to 3 equal their ordinals, returned by getIntVlue.
 */
package com.dravanix.common.zhenum;

public enum RES_MOD
{
	RESDATA_ICON_DESK(0),       // 主菜单中所有共用的图标
    RESDATA_ICON_DOWNLOAD_0(1),    // 搜索界面的图标
    RESDATA_ICON_DOWNLOAD_1(2),    // 下载界面的图标
    RESDATA_BOOKCASE_TITLE(3);     // 登陆界面图标
    RES_MOD(int intVlue) {
        this.intVlue = intVlue;
    }
    public final int getIntVlue() {
        return intVlue;
    }
    private int intVlue;
}
