package com.dravanix.ui.adapter;

/**
 * 可供nikcpicker使用的数据源
 * 
 */
public interface IntRange {
	/**
	 * @return 数据源的大小，指item 的数目
	 */
	public int getSize();

	/**
	 * @param idx
	 *            指定滚动的位置
	 * @return item 所在的投影   指显示位置上实际显示的字符串
	 */
	public String formatItem(int idx);

	/**
	 * @return item 字符串的最大长度
	 */
	public int getMaxLength();
}
