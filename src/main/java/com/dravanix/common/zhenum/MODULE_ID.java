/*
 * Numbers the app's modules with integer codes that getIntVlue returns. Codes 0 to 19 follow
 * declaration order, so each code equals its constant's ordinal. MODID_MAX_NUM's code of 20 equals
 * the count of constants declared before it.
 */
package com.dravanix.common.zhenum;

public enum MODULE_ID
{
	MODID_TongHuaGuShi(0),          // 童话(世界经典名著之童话故事)
    MODID_ChengYuGuShi(1),          // (世界经典名著之成语故事)
    MODID_TangShiJingXuan(2),       // (世界经典名著之唐诗精选)
    MODID_SongCiJingXuan(3),        // (世界经典名著之宋词精选)
    MODID_ShiZiMiaoHong(4),         // 识字描红
    MODID_SanZiJing(5),             // 三字经(世界经典名著之三字经)
    MODID_ShuZiMiaoHong(6),         // 数字描红
    MODID_ZiMuMiaoHong(7),          // 字母描红
    MODID_PinYinMiaoHong(8),        // 拼音描红
    MODID_DanCiMiaoHong(9),         // 单词描红
    MODID_YinBiaoMiaoHong(10),      // 音标描红
    MODID_GameDaDiShu(11),          // 识字打地鼠
    MODID_GameDaQiQiu(12),          // 识字打汽球
    MODID_GameDuiDuiPeng(13),       // 识字对对碰
    MODID_DataPackage(14),          // 快乐单词的资源包
    MODID_VideoOnLine(15),          // 音频在线
    MODID_Mp3JingDianErGe(16),      // 经典音乐
    MODID_Mp3ShuiQianGuShi(17),     // 睡前故事
    MODID_Mp3YinWenErGe(18),        // 英文儿歌
    MODID_Mp3YaoLanQu(19),          // 摇篮曲
    
    /**
     * Keep this last with a code one above the highest module; a module added above it must take
     * the next code, and this value must rise to match.
     */
    MODID_MAX_NUM(20);              // 模块总数（包括占位模块）
    
    MODULE_ID(int intVlue) {
        this.intVlue = intVlue;
    }
    public final int getIntVlue() {
        return intVlue;
    }
    private int intVlue;
}
