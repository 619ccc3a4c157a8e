/*
 * Supplies an inclusive integer range as picker items, optionally formatted with String.format.
 */
package com.dravanix.ui.adapter;

public class IntRangeImpl implements IntRange {
	private int start;
	private int end;
	private String format;

	public IntRangeImpl() {
		this(0, 9);
	}

	public IntRangeImpl(int start, int end) {
		this(start, end, null);
	}

	public IntRangeImpl(int start, int end, String format) {
		this.start = start;
		this.end = end;
		this.format = format;
	}

	@Override
	public int getSize() {
		// Both ends count, so 0 to 9 gives 10 items.
		return end - start + 1;
	}

	@Override
	public String formatItem(int idx) {
		if ((idx < 0) || (idx >= getSize()))
			return null;

		int value = start + idx;

		String itemStr;
        // 在实际显示的item上显示的值 如若格式化则为格式化值
        if (format != null) {
			// With format "%02d" and range 0 to 9, index 3 gives "03".
			itemStr = String.format(format, Integer.valueOf(value));
		} else {
			itemStr = Integer.toString(value);
		}
		return itemStr;
	}

	@Override
	public int getMaxLength() {
		// Digits of the larger magnitude, plus one for a minus sign: -5 to 12 gives 2 + 1 = 3.
		int max = Math.max(Math.abs(start), Math.abs(end));
		int maxLength = Integer.toString(max).length();
		if ((start < 0))
			maxLength++;

		return maxLength;
	}
}
