package com.dravanix.common.zhenum;

public enum FileType {
	OPENM_MP3(0),           // 讲故事系统，打开mp3伴读
	OPENM_SCENE(1),          // 讲故事系统，打开gif动画
	OPENM_MP3STORY(2),      // miaohong系，跟读挥手, 有开启摄像头
	OPENM_ZGIF(3),           // 情景演示 gif
	OPENM_MIAOHONG(4),      // MP3+zgif, 歌词+画面，朗诵是拍手，跟唱是挥手
	OPENM_MP3ENG(5),        // 英语mp3，双语歌词+背景图片
	OPENM_MP3LULLABY(6);//催眠曲模块 MP3+CURRCOLOR
	FileType(int intVlue) {
        this.intVlue = intVlue;
    }
	private int intVlue;
    
	public static FileType fromOrdinal(int n) {
		return FileType.values()[n];
	}
}
