/*
 * Breaks lyric or tagged text into lines and draws them onto an Android Canvas using one shared
 * Paint. Each layout method (setTextLayout, setLyricText, setTextWithHeader, setWrappedText,
 * parseTagText, splitText) takes a short[] region {x, y, width, height}, converts it to drawing
 * coordinates, and refills the shared `lines` list along with lineCount, rowCount or timeTagLines.
 * The draw methods then read those lists, together with style arrays stored by setAttributes and
 * setAllAttributes and indexed through tagTSCENETEXTATTRIB values. So a layout call and the
 * matching attribute call must come before drawing. Font sizes pass through fitTextSize, which
 * divides by the ratio that the layout methods load.
 */
package com.dravanix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.dravanix.common.utils.FontUtils;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.common.utils.StatusBarUtils;
import com.dravanix.common.zhenum.tagTSCENETEXTATTRIB;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricRenderer {
    private static final char[] DIGIT_CHARS = "91258976455555550abcdef"
            .toCharArray();
    public static String appId = "YOUR_APP_ID";
    public static String flagDefault = "0";

    public static String fontName = "mingDianKK";
    public static String encodedText = "%E8%94%B5%E9%AD%ED";

    //歌词行内容起始坐标X
    private float textX = 0;

    //歌词行内容起始坐标Y
    private float textY = 0;

    //显示歌词内容的行宽
    private float lineWidth = 0;

    //显示歌词内容的区域高度
    private float viewHeight = 0;

    //显示歌词内容的行高
    private float lineHeight = 0;

    //显示歌词内容的行数
    private int maxLines = 0;

    //画笔颜色
    public int textColor = Color.BLACK;

    //行数
    private int lineCount = 0;

    //起始行
    private int firstLine = 0;

    //字体的尺寸
    public int textSize = 0;

    //歌词内容
    private String lyricText = "";

    //歌词
    private ArrayList<String> lines = null;
    /**
     * Indexes into `lines` of the lines that were built from a segment containing '['.
     * setLyricText and setTextWithHeader fill it in ascending order, and drawGroup and
     * drawGroupedLines use consecutive entries as the start and end of each group.
     */
    private ArrayList<Integer> timeTagLines = null;

    // 画笔
    private Paint paint = null;

    //文字属性数组
    //第0、1行的样式
    int[] normalAttrs;

    //第2、3行的样式
    int[] hollowAttrs;

    //其余歌词行的样式
    int[] lyricAttrs;

    //绘制到图片上的行样式
    int[] titleAttrs;

    //简单行的样式
    int[] timeAttrs;

    //context
    private Context context;

    /**
     * Display density from the context's display metrics, read once in the constructor.
     */
    private float density;

    /**
     * Set to true by parseTagText when it meets "||", and reset to false by parseTagText and
     * splitText. drawColoredLines calls drawWrappedLine only while this is true.
     */
    private boolean hasSeparator = false;

    private float spacing = 0;
    private float padding = 0;

    //歌词变色显示颜色
    public int highlightColor = Color.BLACK;

    private int startPad = 0;

    //布局左上角坐标
    private int offsetX = 0;
    private int offsetY = 0;

    //缩放比率
    private float ratio = 0;
    /**
     * Loaded from the preference keys "rationX" and "rationY" by the layout methods that read
     * preferences. Drawing uses the single `ratio` instead.
     */
    private float ratioX = 0;
    private float ratioY = 0;

    /**
     * Region built by parseTagText or splitText. drawWrappedLine and drawWrappedLineAt move its
     * top edge down as they draw, so it works as a moving cursor across calls until one of those
     * two methods rebuilds it.
     */
    private Rect bounds;
    /**
     * Row count set by parseTagText (one per "||" or '[') or splitText (one per cell). It limits
     * the loops in drawHighlightLines and drawColoredLines.
     */
    int rowCount = 0;
    /**
     * X position of the last centred even-index line in drawWrappedLineAt. The following odd-index
     * line starts its character layout from here. drawHighlightLines resets it to 0.
     */
    private int lastX = 0;

    /**
     * Resolved once in the constructor. Only applyPaintStyle, setLyricText and setTextWithHeader
     * put it on the paint, so other paths draw with whatever typeface the paint already has.
     */
    private Typeface typeface;

    //构造方法
    public LyricRenderer(Context ctx, int color, int size, String typefaceName) {
        // The color and size arguments are only stored. They reach the paint when applyPaintStyle
        // or setTextLayout run.
        density = ctx.getResources().getDisplayMetrics().density;
        // 创建画笔

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // 歌词内容数组

        lines = new ArrayList<String>();
        timeTagLines = new ArrayList<Integer>();

        // 赋值

        textColor = color;

        //字体尺寸赋值

        textSize = size;

        context = ctx;

        // FontUtils looks up the typeface by name with the context, before any layout method runs.
        typeface = FontUtils.getTypeface(context, typefaceName);

    }

    // 计算文本的适配字号大小带缩放（缩小字号直到行高不超过原字号）
    private int fitTextSize(int size) {
        // Shrinks the font one unit at a time until its height ceil(descent - ascent) is no larger
        // than the requested size, then scales by ratio. For example, if size 40 gives height 47
        // and 34 is the first size with height at most 40, then with ratio 2.0 the result is 17.
        // This changes the shared paint's text size as a side effect, so callers set the size
        // again with the returned value.
        paint.setTextSize(size);
        FontMetrics fm = paint.getFontMetrics();
        int temp = (int) Math.ceil(fm.descent - fm.ascent);
        int fitted = size;
        if (temp > size) {
            while (temp > size) {
                paint.setTextSize(--fitted);
                fm = paint.getFontMetrics();
                temp = (int) Math.ceil(fm.descent - fm.ascent);
            }
        }

        // The division uses the ratio from the latest layout call. splitText sets ratio to 1, so
        // sizes after it are not scaled.
        return (int) (fitted / ratio);
    }

    /**
     * Returns the x position that centres s within lineWidth, measured from bounds.left. It
     * depends on bounds from parseTagText or splitText. Example: lineWidth 300 and text width 200
     * give bounds.left + 50. Text width 340 gives offset -40 and so bounds.left - 20, which starts
     * left of the region.
     */
    private int centerX(Paint paint, String s) {
        int length = (int) paint.measureText(s);
        int offset = (int) (lineWidth - length);
        // The negative case is negated before the shift so that it halves the size of the
        // overflow, then subtracts it.
        return offset > 0 ? bounds.left + (offset >> 1) : bounds.left
                - ((offset * -1) >> 1);
    }

    /**
     * Draws one row of a two-row pair. Even index: the text is centred, its baseline sits
     * ceil(-ascent) below bounds.top, and its x is saved in the "left" preference. Odd index: each
     * character is placed on a grid measured in widths of char 0xe526. The grid position is
     * checked against the characters of the previous line (index - 1) in `lines`. Either way
     * bounds.top is moved down, so rows must be drawn in order. Callers in this class pass the
     * field `paint`, so `paint` and `this.paint` are the same object.
     */
    private void drawWrappedLine(Canvas canvas, Paint paint, String text,
                                 Rect bounds, int fontSize, int lineGap, int index) {
        if (lines.size() == 0) {
            return;
        }
        if (text.length() == 0) {
            return;
        }
        // The size given to setTextSize has already been divided by ratio inside fitTextSize.
        paint.setTextSize(fitTextSize(fontSize));
        FontMetrics fm = paint.getFontMetrics();
        int offset = (int) Math.ceil(fm.descent - fm.ascent);
        // The width of char 0xe526 at the current size is the unit for all horizontal steps of the
        // odd-row layout below.
        float signWidth = paint.measureText(String.valueOf((char) 0xe526));
        float size = paint.getTextSize();
        // A fifth of the text size. It raises the odd-row baseline above the full line height.
        float space = size / 5;
        float baseline = (float) Math.ceil(-fm.ascent);

        int top = bounds.top;
        // An odd index means the second row of a pair, laid out column by column against the row
        // before it.
        if ((index & 1) != 0) {
            String lastText;
            if (lines.size() == 0) {
                return;
            } else if (index - 1 >= lines.size()) {
                return;
            }
            lastText = lines.get(index - 1);
            int textLength = text.length();
            char[] chars = new char[3];
            char[] signs = new char[1];
            int baseY = (int) (offset - space + top);
            // The start x comes from the preference that the even branch writes. So the preceding
            // even row must have been drawn at least once, possibly in an earlier call.
            int left = PrefsUtils.getInt(context, "left");

            int column = 0;
            for (int k = 0; k < textLength; k++) {
                char ch = text.charAt(k);
                // A run of three chars that starts and ends with 0xe526 is drawn as one unit and
                // takes 6 columns. Any other char takes 2 or 4 columns.
                if (ch == 0xe526 && k + 2 < textLength && text.charAt(k + 2) == 0xe526) {
                    chars[0] = text.charAt(k++);
                    chars[1] = text.charAt(k++);
                    chars[2] = text.charAt(k);
                    int count = 0;
                    // Counts how many of the 6 columns of the previous line under this unit hold
                    // chars strictly between 0xe526 and 0xe55c. An odd count shifts the unit half
                    // a grid step to the left.
                    for (int step = 0; step < 6; step++) {
                        if (column + step < lastText.length()) {
                            if (lastText.length() > 0
                                    && lastText.charAt(column + step) > 0xe526
                                    && lastText.charAt(column + step) < 0xe55c) {
                                count++;
                            }
                        } else {
                            // If the previous line is shorter than column + 6, the rest of this
                            // row is dropped and bounds.top is not advanced.
                            return;
                        }
                    }
                    // The half-step shift applies only to this one drawText. It is undone right
                    // after, so later units keep their grid positions.
                    if (count % 2 != 0) {
                        left -= (int) signWidth >> 1;
                    }
                    canvas.drawText(String.valueOf(chars), left, baseY,
                            paint);
                    if (count % 2 != 0) {
                        left += (int) signWidth >> 1;
                    }

                    // Example: with signWidth 12, a three-char unit moves left by 72 px and the
                    // column by 6.
                    left += (signWidth * 6);
                    column += 6;
                } else {
                    signs[0] = text.charAt(k);
                    canvas.drawText(String.valueOf(signs), left, baseY,
                            this.paint);
                    // A char wider than three grid units, measured with the same paint, takes 4
                    // units (for example 48 px at signWidth 12). Narrower chars take 2 units.
                    if (this.paint.measureText(String.valueOf(signs[0])) > (int) signWidth * 3) {
                        left += ((int) signWidth << 2);
                        column += 4;
                    } else {
                        left += ((int) signWidth << 1);
                        column += 2;
                    }
                }
            }
            // The next row starts lineGap pixels below this row's baseline.
            bounds.top = baseY + lineGap;
        } else {
            // For even rows the baseline becomes the new bounds.top, so the following odd row is
            // measured from this baseline and no gap is added.
            int baseY = (int) (baseline + top);
            int left = centerX(paint, text);
            canvas.drawText(text, left, baseY, this.paint);
            bounds.top = baseY;
            // This stored x is read back by the odd branch for the next row.
            PrefsUtils.putInt(context, "left", left);
        }
    }

    // 设置画笔风格
    private void setPaintStyle(Style style, int width, int color) {
        // Resets anti-alias, style, color and stroke width together, because the shared paint
        // keeps whatever the previous draw set.
        paint.setAntiAlias(true);
        paint.setStyle(style);
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }

    // 计算文本的适配字号大小带缩放（使用新建画笔）
    private int measureFitTextSize(int size) {
        // Same shrink-and-scale as fitTextSize, but on a new default Paint. The shared paint's
        // size and typeface are left alone, and the height is measured without the custom
        // typeface.
        Paint paint = new Paint();
        paint.setTextSize(size);
        FontMetrics fm = paint.getFontMetrics();
        int temp = (int) Math.ceil(fm.descent - fm.ascent);
        int fitted = size;

        if (temp > size) {
            while (temp > size) {
                paint.setTextSize(--fitted);
                fm = paint.getFontMetrics();
                temp = (int) Math.ceil(fm.descent - fm.ascent);
            }
        }
        return (int) (fitted / ratio);
    }

    /**
     * Draws a left-aligned line at row i. y = textY + rowHeight * i + pad, where rowHeight is
     * ceil(descent - top) + 2. Example: textY 10, rowHeight 30, pad 4, i 2 gives y 74. It reads
     * normalAttrs, so setAllAttributes must have been called first.
     */
    private void drawStyledLineOffset(Canvas canvas, int i, String text,
                                      int[] textStyle) {
        paint.setTextSize(fitTextSize(textStyle[tagTSCENETEXTATTRIB.SCENET_FONT_SIZE
                .getIntVlue()]));
        FontMetrics fm = paint.getFontMetrics();
        // The +2 adds a small gap between rows. The same value is used in the layout methods for
        // lineHeight.
        int length = (int) (Math.ceil(fm.descent - fm.top) + 2);
        int spacing = length;
        int pad = 0;
        // A font size of -1 in normalAttrs turns off that style. Only when it is set does its line
        // gap shift every row drawn here.
        if (normalAttrs[tagTSCENETEXTATTRIB.SCENET_FONT_SIZE.getIntVlue()] != -1) {
            pad = normalAttrs[tagTSCENETEXTATTRIB.SCENET_LINE_GAP.getIntVlue()];
        }
        // Hollow effect: a 5-px stroke in the select color is drawn first, then the fill in the
        // normal color on top, leaving a colored outline.
        if (textStyle[tagTSCENETEXTATTRIB.SCENET_HOLLOW_EFFECT.getIntVlue()] == 1) {
            setPaintStyle(Style.STROKE, 5, toColor(textStyle[tagTSCENETEXTATTRIB.SCENET_SELECT_COLOR
                    .getIntVlue()]));
            canvas.drawText(text, textX, textY + length * i + pad,// 画出歌词每一行内容
                    paint);
            setPaintStyle(Style.FILL, 5, toColor(textStyle[tagTSCENETEXTATTRIB.SCENET_NORMAL_COLOR
                    .getIntVlue()]));
            canvas.drawText(text, textX, (textY + length * i + pad),// 画出歌词每一行内容
                    paint);
        } else {
            setPaintStyle(Style.FILL, 0, toColor(textStyle[tagTSCENETEXTATTRIB.SCENET_NORMAL_COLOR
                    .getIntVlue()]));
            canvas.drawText(text, textX, (textY + spacing * i + pad),// 画出歌词每一行内容
                    paint);
        }
    }

    /**
     * Same pair layout as drawWrappedLine, with three differences. The even row's x is kept in
     * lastX rather than in preferences. Columns past the end of the previous line are skipped
     * instead of ending the row. There is no check on `lines` size, so index must be valid and for
     * odd rows index - 1 is read.
     */
    private void drawWrappedLineAt(Canvas canvas, Paint paint, String text,
                                   Rect bounds, int fontSize, int lineGap, int index) {
        int offset;
        paint.setTextSize(fitTextSize(fontSize));
        FontMetrics fm = paint.getFontMetrics();
        offset = (int) Math.ceil(fm.descent - fm.ascent);
        float signWidth = paint.measureText(String.valueOf((char) 0xe526));
        float size = paint.getTextSize();
        float space = size / 5;
        float baseline = (float) Math.ceil(-fm.ascent);
        int top = bounds.top;
        if ((index & 1) != 0) {
            String lastText;
            lastText = lines.get(index - 1);
            int textLength = text.length();
            char[] chars = new char[3];
            char[] signs = new char[1];
            int baseY = (int) (offset - space + top);
            // lastX must have been set by the even row just before. After the reset in
            // drawHighlightLines, an odd first row would start at x 0.
            int left = lastX;
            int column = 0;

            for (int k = 0; k < textLength; k++) {
                char ch = text.charAt(k);
                if (ch == 0xe526 && k + 2 < textLength && text.charAt(k + 2) == 0xe526) {
                    chars[0] = text.charAt(k++);
                    chars[1] = text.charAt(k++);
                    chars[2] = text.charAt(k);
                    int count = 0;
                    // Out-of-range columns just do not count, so a short previous line never stops
                    // the row here.
                    for (int step = 0; step < 6; step++) {
                        if (lastText.length() > 0
                                && column + step < lastText.length()
                                && lastText.charAt(column + step) > 0xe526
                                && lastText.charAt(column + step) < 0xe55c) {
                            count++;
                        }
                    }
                    if (count % 2 != 0) {
                        left -= (int) signWidth >> 1;
                    }
                    canvas.drawText(String.valueOf(chars), left, baseY,
                            paint);
                    if (count % 2 != 0) {
                        left += (int) signWidth >> 1;
                    }
                    left += (signWidth * 6);
                    column += 6;
                } else {
                    signs[0] = text.charAt(k);
                    canvas.drawText(String.valueOf(signs), left, baseY,
                            this.paint);
                    if (this.paint.measureText(String.valueOf(signs[0])) > (int) signWidth * 3) {
                        left += ((int) signWidth << 2);
                        column += 4;
                    } else {
                        left += ((int) signWidth << 1);
                        column += 2;
                    }
                }
            }
            bounds.top = baseY + lineGap;
        } else {
            int baseY = (int) (baseline + top);
            // Storing the centred x in the field links this even row to the next odd row within
            // one pass.
            lastX = centerX(paint, text);
            canvas.drawText(text, lastX, baseY, this.paint);
            bounds.top = baseY;
        }
    }

    // 颜色转换
    private int toColor(int color) {
        // Style arrays hold colors in the form StatusBarUtils.toColor expects, and every color
        // taken from them goes through this call.
        return StatusBarUtils.toColor(color);
    }

    /**
     * 查找时间标签并存储到列表
     */
    public List<String> findTimeTags() {
        // Collects every bracketed time tag in lyricText, in order of appearance. Minutes and
        // seconds have 1–2 digits, with an optional '.' or ':' part of 1–2 digits. Example:
        // "[01:23.45]Hi[1:2]" gives ["[01:23.45]", "[1:2]"], while "[01:23.456]" does not match.
        // lyricText is whatever the last layout method stored.
        Pattern pt = Pattern
                .compile("\\[\\d{1,2}:\\d{1,2}([\\.:]\\d{1,2})?\\]");
        String lyricInfo = lyricText;
        Matcher matcher = pt.matcher(lyricInfo);
        List<String> times = new ArrayList<String>();
        while (matcher.find()) {
            times.add(matcher.group());
        }
        return times;
    }

    /**
     * 绘制简单歌词内容
     *
     * @param canvas 画布对象
     */
    public void drawPlainLines(Canvas canvas) {
        // Draws lines firstLine to lineCount - 1 in the timeAttrs style, one row per text height.
        // Does nothing until setAttributes has supplied timeAttrs.
        if (timeAttrs == null) {
            return;
        }
        paint.setTextSize(fitTextSize(timeAttrs[tagTSCENETEXTATTRIB.SCENET_FONT_SIZE
                .getIntVlue()]));
        paint.setColor(toColor(timeAttrs[tagTSCENETEXTATTRIB.SCENET_NORMAL_COLOR
                .getIntVlue()]));

        FontMetrics fm;

        fm = paint.getFontMetrics();
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        // Using ceil(-top) as an offset from textY places the top of each row's text box at textY
        // + height * drawn, not the baseline.
        float base = (float) Math.ceil(-fm.top);
        int drawn = 0;

        // 绘制范围从起始行到结束行
        for (int i = firstLine; i < lineCount; i++) {
            if (lines.size() == 0) {
                return;
            } else if (i >= lines.size()) {
                return;
            }
            // Lines that are exactly "\r" are skipped without taking a row, because `drawn`, not
            // `i`, decides the y position.
            if (!lines.get(i).equals("\r")) {
                canvas.drawText(lines.get(i), textX, (textY + textHeight
                        * drawn + base), paint);
                drawn++;

            }
        }

    }

    /**
     * 绘制歌词换行后的样式
     *
     * @param canvas 画布对象
     */
    public void drawGroup(Canvas canvas, int index) {
        if (lines == null) {
            return;
        }

        for (int i = firstLine; i <= lines.size() - 1; i++) {
            String line = lines.get(i);

            // With no group boundary (0 or 1 entries), every line is drawn at its absolute row.
            if (timeTagLines.size() == 0 || timeTagLines.size() == 1) {
                drawStyledLineOffset(canvas, i, line, lyricAttrs);
            } else if (index == 0) {
                // Group 0 ends before the second entry. Its rows are not shifted, so lines before
                // timeTagLines[0] are drawn too.
                if (i < timeTagLines.get(index + 1)) {
                    drawStyledLineOffset(canvas, i, line, lyricAttrs);
                }
            } else if (index == timeTagLines.size() - 1) {
                // The last group runs to the end of `lines`.
                if (i >= timeTagLines.get(index)) {
                    drawStyledLineOffset(canvas, i - (timeTagLines.get(index)),
                            line, lyricAttrs);
                }
            } else {
                // An index past the last entry ends the whole call.
                if (index >= timeTagLines.size()) {
                    return;
                }
                if (i >= timeTagLines.get(index)
                        && i < timeTagLines.get(index + 1)) {
                    drawStyledLineOffset(canvas, i - timeTagLines.get(index),
                            line, lyricAttrs);
                }
            }
        }
    }

    /**
     * 绘制高亮歌词以及前面的歌词
     *
     * @param canvas 画布对象
     * @param index  当前需要高亮的歌词索引
     */
    public void drawHighlightLines(Canvas canvas, int index, int highLightRow) {
        // Draws the first rowCount lines in highlightColor through drawWrappedLineAt, with font
        // size highLightRow and a line gap of 5 px. Rows advance bounds.top, which is not reset
        // here, so each call continues below where the previous draw stopped.
        if (lines == null) {
            return;
        }
        // Clears the x of a previous pass so it cannot carry over into this pass's first odd row.
        lastX = 0;

        paint.setColor(highlightColor);

        // The first check inside the loop can never be true given the loop bound. The second check
        // stops at the end of `lines` when rowCount is larger.
        for (int i = 0; i <= rowCount - 1; i++) {
            if (i >= rowCount) {
                return;
            }
            if (i >= lines.size()) {
                return;
            }
            String line;
            line = lines.get(i);
            // Passing the loop index lets drawWrappedLineAt alternate centred even rows and
            // grid-laid odd rows.
            drawWrappedLineAt(canvas, paint, line, bounds,
                    highLightRow, 5, i);
        }
    }

    /**
     * 绘制歌词为图片
     *
     * @param turn       是否使用选中颜色
     * @param imageCount 保存绘制区域时使用的键序号
     */
    public void drawBitmapLines(Canvas canvas, Bitmap titleBitmap, boolean turn,
                                int imageCount) {
        // For each line from firstLine to lineCount - 1, draws the text onto a fresh copy of
        // titleBitmap, centred horizontally in lineWidth and vertically in viewHeight. The copy is
        // then drawn at (textX, textY). The color is the select color when turn is true, otherwise
        // the normal color. Does nothing until setAttributes has supplied titleAttrs.
        if (titleAttrs == null) {
            return;
        }
        paint.setTextSize(fitTextSize(titleAttrs[tagTSCENETEXTATTRIB.SCENET_FONT_SIZE
                .getIntVlue()]));
        if (turn) {
            paint.setColor(toColor(titleAttrs[tagTSCENETEXTATTRIB.SCENET_SELECT_COLOR
                    .getIntVlue()]));
        } else {
            paint.setColor(toColor(titleAttrs[tagTSCENETEXTATTRIB.SCENET_NORMAL_COLOR
                    .getIntVlue()]));
        }

        for (int i = firstLine; i < lineCount; i++) {
            if (lines.size() == 0) {
                return;
            } else if (i >= lines.size()) {
                return;
            }
            String text = lines.get(i);

            // A mutable ARGB_8888 copy is needed because the text is painted into it, and the
            // source bitmap is left unchanged for the next line.
            Bitmap resultImg = titleBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas2 = new Canvas(resultImg);

            // The baseline that follows centres the box from top to bottom in viewHeight. Example:
            // viewHeight 100, top -32, bottom 8 gives 100 - (100 - 40) / 2 - 8 = 62, so the text
            // spans y 30 to 70.
            FontMetrics fm = paint.getFontMetrics();

            // 文字在区域内垂直居中的基线位置
            float baseline = viewHeight - (viewHeight - (fm.bottom - fm.top)) / 2
                    - fm.bottom;

            float center = (lineWidth - paint.measureText(text)) / 2;

            canvas2.drawText(text, center, baseline, paint);

            // Every line is drawn at the same (textX, textY), so later lines cover earlier ones.
            canvas.drawBitmap(resultImg, (int) textX, (int) textY, paint);

            String rangeStr = (int) textX + "," + (int) textY + ","

                    + ((int) textX + resultImg.getWidth()) + ","

                    + (resultImg.getHeight() + (int) textY);

            // Stores "left,top,right,bottom" under "M" + imageCount. Each loop pass writes the
            // same key, so the rectangle of the last drawn line is what remains.
            PrefsUtils.putString(context, "M" + imageCount, rangeStr);
        }

    }

    /**
     * 设置歌词绘制样式
     *
     * @param style 样式
     */
    public void applyPaintStyle(Style style) {
        // Applies textSize (scaled by fitTextSize), textColor and the constructor's typeface to
        // the shared paint.
        paint.setTextSize(fitTextSize(textSize));
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
    }

    /**
     * 根据显示区域把歌词拆分成行
     *
     * @param lyricStr 歌词字符串
     * @param bounds   显示区域
     */
    public void setTextLayout(String lyricStr, short[] bounds) {
        // Converts the region to drawing coordinates and splits lyricStr into `lines` by newline
        // and by width, using the size from textSize.
        lyricText = lyricStr;
        offsetX = PrefsUtils.getInt(context, PrefsUtils.KEY_OFFSET_X);
        offsetY = PrefsUtils.getInt(context, PrefsUtils.KEY_OFFSET_Y);
        ratioX = PrefsUtils.getFloat(context, "rationX");
        ratioY = PrefsUtils.getFloat(context, "rationY");
        ratio = PrefsUtils.getFloat(context, PrefsUtils.KEY_RATIO);

        // 布局数据初始化
        textX = (bounds[0] - offsetX) / ratio;
        // With region {200, 100, 600, 80}, offsets 40 and 20 and ratio 2, this gives textX 80,
        // textY 40, lineWidth 300 and viewHeight 40.
        textY = (bounds[1] - offsetY) / ratio;
        lineWidth = bounds[2] / ratio;
        viewHeight = bounds[3] / ratio;

        // Measuring below depends on this size, and typeface is not set here, so widths use
        // whatever typeface the paint already has.
        paint.setTextSize(fitTextSize(textSize));

        FontMetrics fm = paint.getFontMetrics();

        // 每行绘制的高度 (descent-top)+2
        lineHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);

        // 限制行数
        maxLines = (int) (viewHeight / lineHeight);

        // Sum of the rounded-up widths of the characters in the current segment. It is cleared at
        // each break.
        float tempWidth = 0;

        char each;
        int flag = 0;

        int len = lyricStr.length();

        lineCount = 0;

        lines.clear();

        // `flag` is the start of the current segment. A '\n' ends the segment without keeping the
        // '\n' itself.
        for (int i = 0; i < len; i++) {
            each = lyricStr.charAt(i);
            float[] widths = new float[1];
            widths[0] = paint.measureText(String.valueOf(each));
            if (each == '\n') {
                lineCount++;
                lines.add(lyricStr.substring(flag, i));
                flag = i + 1;
                tempWidth = 0;
            } else {
                // Each width is rounded up before adding, so the total can exceed the exact width
                // of the string.
                tempWidth += (int) Math.ceil(widths[0]);
                // A width break happens once the segment is more than 300 px wider than lineWidth.
                if (tempWidth > lineWidth + 300) {
                    lineCount++;
                    lines.add(lyricStr.substring(flag, i));
                    tempWidth = 0;
                    // `flag` takes the breaking char's index, and `i` steps back so that the char
                    // is measured again as the first char of the next segment.
                    flag = i--;
                } else if (i == len - 1) {
                    lineCount++;
                    lines.add(lyricStr.substring(flag, len));
                }
            }
        }
    }

    public void setAttributes(int[] titleTextAttributes,
                              int[] timeTextAttributes) {
        // Keeps references to the caller's arrays, so later changes to them show up in the next
        // draw.
        titleAttrs = titleTextAttributes;
        timeAttrs = timeTextAttributes;
    }

    public void setAllAttributes(int[] normalTextAttributes,
                                 int[] hollowTextAttributes, int[] lyricTextAttributes) {
        // Index 0–1, 2–3 and later rows map to these three arrays in drawColoredLines. lyricAttrs
        // also sets the font size for setLyricText and setTextWithHeader.
        normalAttrs = normalTextAttributes;
        hollowAttrs = hollowTextAttributes;
        lyricAttrs = lyricTextAttributes;
    }

    public float getRatio() {
        // Falls back to 1 while ratio is 0, which is its value before any layout method loads it.
        return ratio == 0 ? 1 : ratio;
    }

    public void drawGroupedLines(Canvas canvas, int index) {
        if (lines == null) {
            return;
        }

        for (int i = firstLine; i <= lines.size() - 1; i++) {
            String line = lines.get(i);
            if (timeTagLines.size() == 0 || timeTagLines.size() == 1) {
                // Only the first two rows are treated as header rows.
                if (i == 0 || i == 1) {
                    drawStyledLine(canvas, i, line, normalAttrs);
                } else {
                    drawStyledLineOffset(canvas, i, line, lyricAttrs);
                }
            } else if (index == 0) {
                if (i < timeTagLines.get(index + 1)) {
                    drawStyledLineOffset(canvas, i, line, lyricAttrs);
                }
            } else if (index == timeTagLines.size() - 1) {
                if (i >= timeTagLines.get(index)) {
                    drawStyledLineOffset(canvas, i - (timeTagLines.get(index)),
                            line, lyricAttrs);
                }
            } else {
                if (i >= timeTagLines.get(index)
                        && i < timeTagLines.get(index + 1)) {
                    drawStyledLineOffset(canvas, i - timeTagLines.get(index),
                            line, lyricAttrs);
                }
            }
        }
    }

    /**
     * Draws row i centred: x = textX + (lineWidth - textWidth) / 2 and y = textY + rowHeight * i.
     * Non-hollow rows other than row 0 are raised by rowHeight / 5 in integer division, for
     * example 6 px when rowHeight is 32.
     */
    private void drawStyledLine(Canvas canvas, int i, String text,
                                int[] textStyle) {
        paint.setTextSize(fitTextSize(textStyle[tagTSCENETEXTATTRIB.SCENET_FONT_SIZE
                .getIntVlue()]));
        FontMetrics fm = paint.getFontMetrics();
        // The row height matches lineHeight in the layout methods: ceil(descent - top) + 2.
        int length = (int) (Math.ceil(fm.descent - fm.top) + 2);
        float textLength = paint.measureText(text);
        if (textStyle[tagTSCENETEXTATTRIB.SCENET_HOLLOW_EFFECT.getIntVlue()] == 1) {
            setPaintStyle(Style.STROKE, 5, toColor(textStyle[tagTSCENETEXTATTRIB.SCENET_SELECT_COLOR
                    .getIntVlue()]));
            canvas.drawText(text, textX + (lineWidth - textLength) / 2, textY
                    + length * i, paint);
            setPaintStyle(Style.FILL, 5, toColor(textStyle[tagTSCENETEXTATTRIB.SCENET_NORMAL_COLOR
                    .getIntVlue()]));
            canvas.drawText(text, textX + (lineWidth - textLength) / 2, textY
                    + length * i, paint);
        } else {
            setPaintStyle(Style.FILL, 0, toColor(textStyle[tagTSCENETEXTATTRIB.SCENET_NORMAL_COLOR
                    .getIntVlue()]));
            // Row 0 keeps its full position, and later plain rows move up a fifth of a row closer
            // to the row above.
            if (i == 0) {
                canvas.drawText(text, textX + (lineWidth - textLength) / 2,
                        textY + length * i, paint);
            } else {
                canvas.drawText(text, textX + (lineWidth - textLength) / 2,
                        textY + length * i - length / 5, paint);
            }

        }

    }

    /**
     * Layout for tagged lyrics. It converts the region, sizes the font from lyricAttrs (so
     * setAllAttributes must come first) and splits the text. A segment that contains '[' is stored
     * from 10 chars after its start, and its line index is recorded in timeTagLines.
     */
    public void setLyricText(String lyr, short[] bounds) {
        int lengthofLyr = lyr.length();
        lyricText = lyr;
        offsetX = PrefsUtils.getInt(context, PrefsUtils.KEY_OFFSET_X);
        offsetY = PrefsUtils.getInt(context, PrefsUtils.KEY_OFFSET_Y);
        ratioX = PrefsUtils.getFloat(context, "rationX");
        ratioY = PrefsUtils.getFloat(context, "rationY");
        ratio = PrefsUtils.getFloat(context, PrefsUtils.KEY_RATIO);

        // 布局数据初始化
        textX = (bounds[0] - offsetX) / ratio;
        textY = (bounds[1] - offsetY) / ratio;
        // A y position below 21 is replaced by 25.
        if (textY < 21) {
            textY = 25;
        }
        lineWidth = bounds[2] / ratio;
        viewHeight = bounds[3] / ratio;
        // measureFitTextSize measures on a separate paint, so the height check there ignores the
        // custom typeface applied next.
        paint.setTextSize(measureFitTextSize(lyricAttrs[tagTSCENETEXTATTRIB.SCENET_FONT_SIZE
                .getIntVlue()]));
        paint.setTypeface(typeface);
        FontMetrics fm = paint.getFontMetrics();
        // 每行绘制的高度 (descent-top)+2
        lineHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);
        // 限制行数
        maxLines = (int) (viewHeight / lineHeight);
        float tempWidth = 0;
        int len = lyricText.length();
        lineCount = 0;
        timeTagLines.clear();
        lines.clear();
        // `flag` is declared in the loop header, so each call starts the first segment at index 0.
        for (int i = 0, flag = 0; i < len; i++) {
            if (i >= len) {
                return;
            } else if (i >= lengthofLyr) {
                return;
            }
            char each = lyricText.charAt(i);
            String cha = String.valueOf(each);
            float measuredWidth = paint.measureText(cha);
            if (each == '\n') {
                lineCount++;
                String linestr = lyricText.substring(flag, i);
                // Example: with flag 0 and a '\n' at i 13, the stored line is substring(10, 18).
                // `i` then becomes 18, so `flag` becomes 19 and scanning resumes at 19.
                if (linestr.contains("[")) {
                    lines.add(lyricText.substring(flag + 10, Math.min(i + 5, len)));
                    i = i + 5;
                    timeTagLines.add(lineCount - 1);
                } else {
                    lines.add(lyricText.substring(flag, i));
                }
                flag = i + 1;
                tempWidth = 0;
            } else {
                tempWidth += (int) Math.ceil(measuredWidth);
                // The break allowance depends on the char: half its width divided by ratio. For
                // example, a 20 px char at ratio 2 lets the segment reach lineWidth + 5.
                if (tempWidth > lineWidth + (measuredWidth / 2 / ratio)) {
                    lineCount++;
                    String linestr = lyricText.substring(flag, i);
                    if (linestr.contains("[")) {
                        lines.add(lyricText.substring(flag + 10, i + 5));
                        i = i + 5;
                        timeTagLines.add(lineCount - 1);
                    } else {
                        lines.add(lyricText.substring(flag, i));
                    }
                    tempWidth = 0;
                    // The breaking char is measured again to start the next segment. After a '['
                    // segment, `i` has already moved 5 ahead, so `flag` lands there.
                    flag = i--;
                } else if (i == len - 1) {
                    lineCount++;
                    lines.add(lyricText.substring(flag, len));
                }
            }
        }
    }

    /**
     * Draws rows up to rowCount with styles by position: rows 0–1 use normalAttrs, rows 2–3 use
     * hollowAttrs, and rows above 3 use lyricAttrs. A font size of -1 turns a style off. Rows are
     * drawn only when hasSeparator is true. Then rows index * 2 and index * 2 + 1 form the current
     * pair, colored by the select-mode preference, and other rows get the normal color.
     */
    public void drawColoredLines(Canvas canvas, int index) {
        if (lines == null) {
            return;
        }
        // 每组两行
        int count = 2;
        int flag = tagTSCENETEXTATTRIB.SCENET_FONT_SIZE.getIntVlue();
        boolean turnFlag = false;
        // Any non-zero select mode makes the current pair use the select color. Mode 0 keeps the
        // normal color for every row.
        if (PrefsUtils.getInt(context, PrefsUtils.KEY_SELECT_MODE) == 0) {
            turnFlag = false;
        } else {
            turnFlag = true;
        }

        // drawWrappedLine moves bounds.top, so rows must be visited in ascending order for them to
        // stack.
        for (int j = firstLine; j <= rowCount - 1; j++) {
            if (j >= rowCount) {
                return;
            }
            if (j >= lines.size()) {
                return;
            }
            String lineText = lines.get(j);
            // Example: index 1 with hasSeparator makes rows 2 and 3 the current pair.
            if (normalAttrs != null) {
                if (normalAttrs[flag] != -1
                        && (j == 0 || j == 1)) {
                    // Without a separator, this branch only sets the paint color and draws
                    // nothing.
                    if (hasSeparator) {
                        int startNum = index * count;
                        int endNum = index * count + 1;

                        // index * 2 and index * 2 + 1 only fall in rows 0–1 when index is 0.
                        if (j == startNum || j == endNum) {
                            if (turnFlag) {
                                paint.setColor(toColor(normalAttrs[tagTSCENETEXTATTRIB.SCENET_SELECT_COLOR
                                        .getIntVlue()]));
                            } else {
                                paint.setColor(toColor(normalAttrs[tagTSCENETEXTATTRIB.SCENET_NORMAL_COLOR
                                        .getIntVlue()]));
                            }
                        } else {
                            paint.setColor(toColor(normalAttrs[tagTSCENETEXTATTRIB.SCENET_NORMAL_COLOR
                                    .getIntVlue()]));
                        }
                        drawWrappedLine(
                                canvas,
                                paint,
                                lineText,
                                bounds,
                                normalAttrs[flag],
                                normalAttrs[tagTSCENETEXTATTRIB.SCENET_LINE_GAP
                                        .getIntVlue()], j);
                    } else {
                        // Without a separator, the row equal to index gets the select color, but
                        // nothing is drawn here.
                        if (j == index) {
                            paint.setColor(toColor(normalAttrs[tagTSCENETEXTATTRIB.SCENET_SELECT_COLOR
                                    .getIntVlue()]));
                        } else {
                            paint.setColor(toColor(normalAttrs[tagTSCENETEXTATTRIB.SCENET_NORMAL_COLOR
                                    .getIntVlue()]));
                        }
                    }
                }
            }

            // Same choice as for rows 0–1, using hollowAttrs for rows 2 and 3.
            if (hollowAttrs != null) {
                if (hollowAttrs[flag] != -1
                        && (j == 2 || j == 3)) {
                    if (hasSeparator) {
                        int startNum = index * count;
                        int endNum = index * count + 1;

                        if (j == startNum || j == endNum) {
                            if (turnFlag) {
                                paint.setColor(toColor(hollowAttrs[tagTSCENETEXTATTRIB.SCENET_SELECT_COLOR
                                        .getIntVlue()]));
                            } else {
                                paint.setColor(toColor(hollowAttrs[tagTSCENETEXTATTRIB.SCENET_NORMAL_COLOR
                                        .getIntVlue()]));
                            }
                        } else {
                            paint.setColor(toColor(hollowAttrs[tagTSCENETEXTATTRIB.SCENET_NORMAL_COLOR
                                    .getIntVlue()]));
                        }
                        drawWrappedLine(
                                canvas,
                                paint,
                                lineText,
                                bounds,
                                hollowAttrs[flag],
                                hollowAttrs[tagTSCENETEXTATTRIB.SCENET_LINE_GAP
                                        .getIntVlue()], j);
                    }
                }
            }
            // lyricAttrs rows need its font size not to be -1. The next check reads normalAttrs
            // and hollowAttrs, so both must be set too.
            if (lyricAttrs != null && lyricAttrs[flag] != -1) {
                // When both header styles are on, lyricAttrs covers only rows above 3. If either
                // is off, the else branch applies lyricAttrs to every row.
                if (normalAttrs[flag] != -1
                        && hollowAttrs[flag] != -1) {
                    if (j > 3) {
                        if (hasSeparator) {
                            int startNum = index * count;
                            int endNum = index * count + 1;

                            if (j == startNum || j == endNum) {
                                if (turnFlag) {
                                    paint.setColor(toColor(lyricAttrs[tagTSCENETEXTATTRIB.SCENET_SELECT_COLOR
                                            .getIntVlue()]));
                                } else {
                                    paint.setColor(toColor(lyricAttrs[tagTSCENETEXTATTRIB.SCENET_NORMAL_COLOR
                                            .getIntVlue()]));
                                }
                            } else {
                                paint.setColor(toColor(lyricAttrs[tagTSCENETEXTATTRIB.SCENET_NORMAL_COLOR
                                        .getIntVlue()]));
                            }
                            drawWrappedLine(
                                    canvas,
                                    paint,
                                    lineText,
                                    bounds,
                                    lyricAttrs[flag],
                                    lyricAttrs[tagTSCENETEXTATTRIB.SCENET_LINE_GAP
                                            .getIntVlue()], j);
                        }
                    }
                } else if (hasSeparator) {
                    // This pair check is the same one used for the other styles, now over every
                    // row.
                    int startNum = index * count;
                    int endNum = index * count + 1;
                    if (j == startNum || j == endNum) {
                        if (turnFlag) {
                            paint.setColor(toColor(lyricAttrs[tagTSCENETEXTATTRIB.SCENET_SELECT_COLOR
                                    .getIntVlue()]));
                        } else {
                            paint.setColor(toColor(lyricAttrs[tagTSCENETEXTATTRIB.SCENET_NORMAL_COLOR
                                    .getIntVlue()]));
                        }
                    } else {
                        paint.setColor(toColor(lyricAttrs[tagTSCENETEXTATTRIB.SCENET_NORMAL_COLOR
                                .getIntVlue()]));
                    }
                    drawWrappedLine(
                            canvas,
                            paint,
                            lineText,
                            bounds,
                            lyricAttrs[flag],
                            lyricAttrs[tagTSCENETEXTATTRIB.SCENET_LINE_GAP
                                    .getIntVlue()], j);
                }
            }
        }
    }

    public void setTextWithHeader(String lyr, short[] bounds) {

        lyricText = lyr;
        offsetX = PrefsUtils.getInt(context, PrefsUtils.KEY_OFFSET_X);
        offsetY = PrefsUtils.getInt(context, PrefsUtils.KEY_OFFSET_Y);
        ratioX = PrefsUtils.getFloat(context, "rationX");
        ratioY = PrefsUtils.getFloat(context, "rationY");
        ratio = PrefsUtils.getFloat(context, PrefsUtils.KEY_RATIO);

        // 布局数据初始化
        textX = (bounds[0] - offsetX) / ratio;
        textY = (bounds[1] - offsetY) / ratio;
        // A y position below 1 is replaced by 8.
        if (textY < 1) {
            textY = 8;
        }
        lineWidth = bounds[2] / ratio;
        viewHeight = bounds[3] / ratio;

        paint.setTextSize(fitTextSize(lyricAttrs[tagTSCENETEXTATTRIB.SCENET_FONT_SIZE
                .getIntVlue()]));
        paint.setTypeface(typeface);

        FontMetrics fm = paint.getFontMetrics();

        // 每行绘制的高度 (descent-top)+2
        lineHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);

        // 限制行数
        maxLines = (int) (viewHeight / lineHeight);

        float tempWidth = 0;
        int gRows = lyricText.lastIndexOf("|");
        int flag = gRows + 1;
        char each;

        int len = lyricText.length();

        lineCount = 0;

        timeTagLines.clear();

        lines.clear();

        // 最后一个 "|" 之前的内容作为第一行
        lines.add(lyricText.substring(0, gRows - 1));
        lineCount++;
        for (gRows = flag; gRows < len; gRows++) {
            if (gRows >= len) {
                return;
            } else if (gRows >= lyricText.length()) {
                return;
            }
            each = lyricText.charAt(gRows);
            String cha = String.valueOf(each);
            float measuredWidth = paint.measureText(cha);
            if (each == '\n') {
                lineCount++;
                String linestr = lyricText.substring(flag, gRows);
                if (linestr.contains("[")) {
                    lines.add(lyricText.substring(flag + 10, Math.min(gRows + 5, len)));
                    gRows = gRows + 5;
                    timeTagLines.add(lineCount - 1);
                } else {
                    lines.add(lyricText.substring(flag, gRows));
                }
                flag = gRows + 1;
                tempWidth = 0;
            } else {
                tempWidth += (int) Math.ceil(measuredWidth);
                // Width breaks occur once the segment is more than 40 px wider than lineWidth.
                if (tempWidth > lineWidth + 40) {
                    lineCount++;
                    String linestr = lyricText.substring(flag, gRows);
                    if (linestr.contains("[")) {
                        lines.add(lyricText.substring(flag + 10, gRows + 5));
                        gRows = gRows + 5;
                        timeTagLines.add(lineCount - 1);
                    } else {
                        lines.add(lyricText.substring(flag, gRows));
                    }
                    tempWidth = 0;
                    // As in the other layouts, the breaking char is reused as the first char of
                    // the next segment.
                    flag = gRows--;
                } else if (gRows == len - 1) {
                    lineCount++;
                    lines.add(lyricText.substring(flag, len));
                }
            }
        }
    }

    /**
     * Width-only layout without tag handling. The paint's text size is not set here, so
     * measurement uses the size left by the previous call, and timeTagLines is not cleared.
     */
    public void setWrappedText(String lyr, short[] bounds) {
        int lengthofLyr = lyr.length();
        lyricText = lyr;
        offsetX = PrefsUtils.getInt(context, PrefsUtils.KEY_OFFSET_X);
        offsetY = PrefsUtils.getInt(context, PrefsUtils.KEY_OFFSET_Y);
        ratioX = PrefsUtils.getFloat(context, "rationX");
        ratioY = PrefsUtils.getFloat(context, "rationY");
        ratio = PrefsUtils.getFloat(context, PrefsUtils.KEY_RATIO);

        // 布局数据初始化
        textX = (bounds[0] - offsetX) / ratio;
        textY = (bounds[1] - offsetY) / ratio;
        lineWidth = bounds[2] / ratio;
        viewHeight = bounds[3] / ratio;

        // These metrics come from the paint's current size, so lineHeight follows the last size
        // that was set.
        FontMetrics fm = paint.getFontMetrics();

        lineHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);

        // 限制行数
        maxLines = (int) (viewHeight / lineHeight);

        float tempWidth = 0;

        int len = lyricText.length();

        lineCount = 0;

        lines.clear();

        for (int i = 0, flag = 0; i < len; i++) {
            if (i >= len) {
                return;
            } else if (i >= lengthofLyr) {
                return;
            }
            char each = lyricText.charAt(i);
            float[] widths = new float[1];
            String cha = String.valueOf(each);
            widths[0] = paint.measureText(cha);
            if (each == '\n') {
                lineCount++;
                lines.add(lyricText.substring(flag, i));
                flag = i + 1;
                tempWidth = 0;
            } else {
                tempWidth += (int) Math.ceil(widths[0]);
                // The allowance is six times the current char's width. For example, a 15 px char
                // allows the segment to reach lineWidth + 90.
                if (tempWidth > lineWidth + (6 * widths[0])) {
                    lineCount++;
                    lines.add(lyricText.substring(flag, i));
                    tempWidth = 0;
                    flag = i--;
                } else if (i == len - 1) {
                    lineCount++;
                    lines.add(lyricText.substring(flag, len));
                }
            }
        }
    }

    /**
     * Splits text marked with "||" separators and '[' … ']' tags into `lines`, counting markers in
     * rowCount and building `bounds` for drawWrappedLine and drawWrappedLineAt. A null region
     * returns early and leaves all earlier state unchanged.
     */
    public void parseTagText(String textByTags, short[] bounds) {


        int len;

        if (bounds == null) {
            return;
        }

        offsetX = PrefsUtils.getInt(context, PrefsUtils.KEY_OFFSET_X);
        offsetY = PrefsUtils.getInt(context, PrefsUtils.KEY_OFFSET_Y);
        ratio = PrefsUtils.getFloat(context, PrefsUtils.KEY_RATIO);

        textX = (bounds[0] - offsetX) / ratio;
        textY = (bounds[1] - offsetY) / ratio;
        lineWidth = bounds[2] / ratio;
        viewHeight = bounds[3] / ratio;


        // Cleared for every parse, so the "||" flag only reflects the current text.
        hasSeparator = false;

        // Built from the converted values, with right = textX + lineWidth and bottom = textY +
        // viewHeight, truncated to int.
        this.bounds = new Rect((int) textX, (int) textY, (int) (textX + lineWidth),
                (int) (textY + viewHeight));

        lyricText = textByTags;

        len = lyricText.length();

        rowCount = 0;

        lines.clear();

        // k: 上一个 "||" 之后内容的位置；j: 上一个 "]" 之后的位置
        for (int i = 0, j = 1, k = 1; i < len - 1; i++) {
            // The loop stops one char early because each step also reads the next char. Text
            // shorter than 2 chars adds no lines.
            char each = lyricText.charAt(i);
            char begin = lyricText.charAt(i + 1);
            // Each "||" pair and each '[' adds one row, and a '[' at index 0 also counts.
            if (each == '|' && begin == '|' || each == '[') {
                if (each == '|' && begin == '|') {
                    hasSeparator = true;
                    int end = i + 2;
                    k = i + 3;
                    // Text between the last ']' and the "||" is added only after some ']' has been
                    // seen, because `j` starts at the value 1.
                    if (j != 1) {
                        end -= 2;
                        lines.add(textByTags.substring(j, end));
                    }
                    i = i + 1;
                }
                rowCount++;
            }
            if (each == ']') {
                // `j` marks the first char after the latest ']'.
                j = i + 1;
            }
            // A '[' after the start adds the text from the char after the last "||" (index k - 1)
            // up to, but not including, the char just before the '['.
            if (each == '[' && i != 0) {
                lines.add(textByTags.substring(k - 1, (i + 1) - 2));
            }
            // At the second-to-last index, the rest from k - 1 up to, but not including, index i
            // is added, so the last two chars are not part of it.
            if (i == len - 2) {
                lines.add(textByTags.substring(k - 1, i));
            }
        }
    }

    /**
     * Splits text on "||" into `lines` and rowCount with fixed offsets and scale, and does not
     * read preferences. Like parseTagText, it builds `bounds` for the wrapped-line drawing
     * methods.
     */
    public void splitText(String textByTags, short[] bounds) {
        if (bounds == null) {
            return;
        }

        // Fixed values: textX and textY become the region's x and y minus 1. Width and height pass
        // through unchanged because ratio is 1.
        offsetX = 1;
        offsetY = 1;
        ratio = 1;

        // 布局数据初始化
        textX = (bounds[0] - offsetX) / ratio;
        textY = (bounds[1] - offsetY) / ratio;
        lineWidth = bounds[2] / ratio;
        viewHeight = bounds[3] / ratio;

        hasSeparator = false;
        this.bounds = new Rect((int) textX, (int) textY, (int) (textX + lineWidth),
                (int) (textY + viewHeight));

        lyricText = textByTags;

        lines.clear();
        rowCount = 0;

        // String.split drops trailing empty strings but keeps leading ones. So "a||b||" gives
        // ["a", "b"] and rowCount 2, while "||a" gives ["", "a"].
        String[] cells = lyricText.split("\\|\\|");
        rowCount = cells.length;
        for (int i = 0; i < rowCount; i++) {

            lines.add(cells[i]);
        }

    }

}
