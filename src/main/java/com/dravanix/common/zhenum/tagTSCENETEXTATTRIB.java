package com.dravanix.common.zhenum;

/**
 * Five scene text attributes whose integer codes 0 to 4 match their ordinals, returned by
 * getIntVlue.
 */
public enum tagTSCENETEXTATTRIB
{
	SCENET_FONT_SIZE(0),        //字体大小
	SCENET_NORMAL_COLOR(1),     //正常的颜色
	SCENET_SELECT_COLOR(2),     //选择的颜色
	SCENET_LINE_GAP(3),         //行间距
	SCENET_HOLLOW_EFFECT(4);        //空心效果
	
	tagTSCENETEXTATTRIB(int intVlue) {
        this.intVlue = intVlue;
    }
	
    public final int getIntVlue() {
        return intVlue;
    }
    private int intVlue;
}
