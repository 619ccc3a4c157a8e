package com.dravanix.common.zhenum;

public enum SUBKEY
{
	SUBK_MODULE_NAME(0),
	SUBK_MODULE_ICON(1),
	SUBK_LANGUAGE(2),        // 语言编码
	SUBK_MAIN_CLASS(3),      // 大类代码 
	SUBK_SUB_CLASS(4),       // 小类代码 
	SUBK_GRADE_RANGE(5),     // 年级范围 
	SUBK_OPEN_METHOD(6),     // 打开方式 LPMP3EQ
	SUBK_SCENE_PIC(7),       // 画面的个数
	SUBK_SCENE_SND(8),       // 声音的个数
	SUBK_SCENE_TXT(9),       // 文字的个数
	SUBK_FRAME_POS(10),     // 播放画面的位置
	SUBK_SCENE_NUM(11),      // 场景的个数
	SUBK_BACKGROUND(12),     // 背景图
	SUBK_FLIP_SOUND(13),      // 翻页音效  LPMP3EQ
	SUBK_MODULE_SND(14),     // 自定义模块使用的背景音乐
	SUBK_MENU_FLAG(15),      // 主菜单使用的标志
	SUBK_MENU_BG(16),        // 主菜单背景
	SUBK_MENU_POS(17),       // 主菜单轮转图标个数
	//主菜单的字符串 string
	SUBK_STR_SPEAKSET(18),     	// 发音设置
	SUBK_STR_SPEAKON(19),        	// 发音开
	SUBK_STR_SPEAKOFF(20),            // 发音关
	SUBK_STR_TURNSET(21),             // 翻页设置
	SUBK_STR_TURNON(22),              // 翻页开
	SUBK_STR_TURNOFF(23),             // 翻页关
	SUBK_STR_LANGSET(24),             // 语言设置
	//信息指针
	SUBK_MODULE_ID(25),             // 模块ID号
	SUBK_TEXT_TITLE(26),      // 标题   刷新界面
	SUBK_TEXT_SUBTITLE(27),   // 小标题 刷新界面
	SUBK_TEXT_MAIN(28),       // 正文   直接刷新正文	
	SUBK_TEXT_MENU(29),       // 选择   刷新界面		
	//miaohong 特有项目
	SUBK_MIAOHONG_DICT(30),	         // 对应的目录
	SUBK_MIAOHONG_DATA(31),	         // miaohong 的数据配置文件
	//拼音库专用
	SUBK_PINYINKU_DATA(32),		     // 汉字拼音库
	//数据资源包下载
	SUBK_IMAGE_PACKET(33),		         // 图片资源包
	SUBK_VOICE_PACKET(34),		         // 声音资源包
	//儿歌模块下专用
	SUBK_ICON_BOOKCASE(35);     // 主菜单使用的图标
	SUBKEY(int intVlue) {
        this.intVlue = intVlue;
    }
    public final int getIntVlue() {
        return intVlue;
    }
    private int intVlue;
}
