/*
 * Adapter that builds and fills page views for one page index, picking layout, text sizes and
 * child views by which of four module ids the native layer reports for that index. The constructor
 * reads the module id once. getView builds a page through createPageView only when no view is
 * being recycled, and always calls bindPage to fill it from the EntryListProvider. Positions and
 * sizes are fixed coordinates that layoutView and convertSize turn into pixels, passing pageIndex
 * to the native conversion calls. createPageView gives views fixed ids that bindPage later looks
 * up, so the two methods must stay in step.
 */
package com.dravanix.app.HappyEnglish;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.common.zhenum.MODULE_ID;
import com.dravanix.ui.GifImageView;
import com.dravanix.ui.myControl.FixedTextView;

public class PageItemAdapter extends BaseAdapter {
    /**
     * Count reported by getCount, fixed by the constructor's pageCount argument.
     */
    private int itemCount = 0;
    /**
     * Attached to every inflated child and to each text view created in createPageView, so it must
     * be set before the first getView call; later changes do not reach pages already built.
     */
    public View.OnClickListener clickListener = null;
    /**
     * Shared background for the text cells styled in createPageView; like the two drawables below,
     * it is read only when a page is first created.
     */
    public Drawable backgroundDrawable = null;
    /**
     * Background of the vdhzz view.
     */
    public Drawable frameBackground = null;
    /**
     * Background of the tag cell 80010.
     */
    public Drawable tagBackground = null;
    /**
     * Set by the constructor from the native module lookup for pageIndex, then compared with the
     * four ordinal fields below to choose each branch in createPageView, formatText and bindPage.
     */
    public int moduleId = 0;
    /**
     * Computed only for the ziMu module: true when the native image lookup for "cartoon_Aa"
     * returns data. It makes the 81000 cell taller and makes bindPage show an image there instead
     * of text.
     */
    private boolean hasCartoonImage = false;
    /**
     * Enum ordinals compared with the number the native layer returns, so the enum order must
     * match that numbering.
     */
    private final int shiZiModuleId = MODULE_ID.MODID_ShiZiMiaoHong.ordinal();
    private final int ziMuModuleId = MODULE_ID.MODID_ZiMuMiaoHong.ordinal();
    private final int pinYinModuleId = MODULE_ID.MODID_PinYinMiaoHong.ordinal();
    private final int yinBiaoModuleId = MODULE_ID.MODID_YinBiaoMiaoHong.ordinal();
    private int selectedPosition = -1;
    /**
     * Null until setDataProvider is called; while it is null, bindPage leaves pages unfilled and
     * getItem returns null.
     */
    private EntryListProvider dataProvider = null;


    private Context context;
    private Typeface typeface;
    private LayoutInflater inflater;
    private int pageIndex;

    /**
     * pageCount becomes the item count and i the handle for every native call. hasCartoonImage is
     * probed here, once, so that createPageView and bindPage agree on the cartoon layout.
     */
    public PageItemAdapter(Context ctx, int pageCount, int i) {
        context = ctx;
		typeface = MyApplication.getInstance().typeface;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemCount = pageCount;
        this.pageIndex = i;
        this.moduleId = NativeMethodUtils.MiaoHongGetModuleID( pageIndex);
        if (ziMuModuleId == moduleId) {
            hasCartoonImage = ( null != NativeMethodUtils.MiaoHongGetImageData( this.pageIndex, "cartoon_Aa", ""));
        }
    }

    /**
     * Inflates a fresh page and positions its children for the current module without setting any
     * data. Views created here get ids 80000 to 80003, 81000 and 80010, which bindPage uses to
     * find them again.
     */
    private ViewGroup createPageView() {
        View pageItem;
        ViewGroup pageView;

        pageView = (ViewGroup) inflater
                .inflate(R.layout.activity_hegjyb_pageitem_szmh, null);
        // Only the inflated children get the listener here; views added further down set it
        // themselves.
        for (int idx = 0; idx < pageView.getChildCount(); ++idx) {
            pageItem = pageView.getChildAt(idx);
            pageItem.setOnClickListener(this.clickListener);
        }

        // 拼音项
        int textSize = this.convertSize(this.pageIndex, 60);
        // tvpy is used only by the shiZi module; other modules hide it, disable it and drop the
        // listener the loop above attached.
        TextView textView = (TextView)pageView.findViewById(R.id.tvpy);
        if(this.shiZiModuleId == this.moduleId) {
            textView.setTypeface(this.typeface);
            this.layoutView(textView, 678, 30, 400, 90, this.pageIndex);
            textView.setBackground(this.backgroundDrawable);
            textView.setPadding(0, 0, 0, this.convertSize(this.pageIndex, 12));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        else {
            textView.setVisibility(View.INVISIBLE);
            textView.setEnabled(false);
            textView.setOnClickListener(null);
        }

        // In shiZi, vzc is a square: a height of -400 tells layoutView to cut width and height to
        // the shorter of the two converted sides.
        View fixCellView = pageView.findViewById(R.id.vzc);
        if(this.shiZiModuleId == this.moduleId) {
            this.layoutView(fixCellView, 678, 130, 400, -400, this.pageIndex);
        }
        else if(this.pinYinModuleId == this.moduleId) {
            fixCellView.setVisibility(View.INVISIBLE);
            fixCellView.setEnabled(false);
            fixCellView.setOnClickListener(null);
            textSize = this.convertSize(this.pageIndex, 72);
            // Four option cells form a 2x2 grid with 230 units between columns; idx 3 lands at x
            // 640 + 230 = 870, y 225.
            for (int idx = 0; idx < 4; ++idx) {
                textView = new TextView(pageView.getContext());
                // bindPage looks up ids 80000 to 80003 to set texts[6] to texts[9].
                textView.setId(80000 + idx);
                // The view is added before layoutView so it has a parent and layout params;
                // layoutView then edits those params, cast to RelativeLayout.LayoutParams, instead
                // of setting the frame directly.
                pageView.addView(textView);
                textView.setOnClickListener(this.clickListener);
                textView.setTypeface(this.typeface);
                textView.setIncludeFontPadding(false);
                textView.setClickable(true);
                textView.setGravity(Gravity.CENTER);
                textView.setBackground(this.backgroundDrawable);
                // Negative top padding shifts the text upward inside the cell, by a length
                // converted like the other sizes.
                textView.setPadding(0, 0 - this.convertSize(this.pageIndex, 16), 0, 0);
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                if (idx < 2) {
                    this.layoutView(textView, 640 + (200 + 30) * idx, 69, 200, 126, this.pageIndex);
                } else {
                    this.layoutView(textView, 640 + (200 + 30) * (idx - 2), 225, 200, 126, this.pageIndex);
                }
            }
        }
        else {
            fixCellView.setVisibility(View.INVISIBLE);
            fixCellView.setEnabled(false);
            fixCellView.setOnClickListener(null);
            textView = new TextView(pageView.getContext());
            textView.setId(81000);
            pageView.addView(textView);
            textView.setOnClickListener(this.clickListener);
            textView.setTypeface(this.typeface);
            textView.setIncludeFontPadding(false);
            textView.setClickable(true);
            textView.setGravity(Gravity.CENTER);
            textView.setBackground(this.backgroundDrawable);
            textView.setTextColor(Color.BLACK);
            if( this.ziMuModuleId == this.moduleId) {
                textSize = this.convertSize(this.pageIndex, 112);
                textView.setPadding(0, 0 - this.convertSize(this.pageIndex, 28), 0, 0);
                // With a cartoon the cell is taller, because bindPage replaces its text with an
                // image.
                if (this.hasCartoonImage) {
                    // 漫画
                    this.layoutView(textView, 90, 85, 400, 240, this.pageIndex);
                }
                else {
                    this.layoutView(textView, 90, 87, 400, 183, this.pageIndex);
                }
            }
            else {
                textSize = this.convertSize(this.pageIndex, 172);
                textView.setPadding(0, 0 - this.convertSize(this.pageIndex, 40), 0, 0);
                this.layoutView(textView, 655, 70, 400, 272, this.pageIndex);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // For yinBiao, and for any module outside the four, no branch reassigns textSize, so the
        // size last set for the 81000 cell is applied here; yinBiao also hides the view.
        FixedTextView ftextv = (FixedTextView)pageView.findViewById(R.id.ftvjz);
        if(this.ziMuModuleId == this.moduleId) {
            textSize = this.convertSize(this.pageIndex, 32);
            ftextv.setGravity(Gravity.CENTER_HORIZONTAL);
            this.layoutView(ftextv, 540, 465, 620, 86, this.pageIndex);
        }
        else if(this.shiZiModuleId == this.moduleId) {
            textSize = this.convertSize(this.pageIndex, 36);
            ftextv.bold = true;
            this.layoutView(ftextv, 616, 536, 534, 80, this.pageIndex);
        }
        else if(this.yinBiaoModuleId == this.moduleId) {
            ftextv.setVisibility(View.INVISIBLE);
            ftextv.setEnabled(false);
        }
        else if(this.pinYinModuleId == this.moduleId) {
            textSize = this.convertSize(this.pageIndex, 40);
            ftextv.bold = true;
            this.layoutView(ftextv, 80, 400, 480, 90, this.pageIndex);
        }
        ftextv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // 常字-项1
        ftextv = (FixedTextView)pageView.findViewById(R.id.ftvcz1);
        // Default size for items 1 to 4. ziMu and shiZi override it, and items 2 to 4 below reuse
        // whatever value this block leaves in textSize.
        textSize = this.convertSize(this.pageIndex, 48);
        if(this.ziMuModuleId == this.moduleId) {
            ftextv.setGravity(Gravity.CENTER_HORIZONTAL);
            textSize = this.convertSize(this.pageIndex, 40);
            this.layoutView(ftextv, 90, 335, 200, 110, this.pageIndex);
        }
        else if(this.shiZiModuleId == this.moduleId) {
            ftextv.bold = true;
            textSize = this.convertSize(this.pageIndex, 56);
            this.layoutView(ftextv, 120, 390, 175, 100, this.pageIndex);
        }
        else if(this.yinBiaoModuleId == this.moduleId) {
            ftextv.setGravity(Gravity.CENTER_HORIZONTAL);
            this.layoutView(ftextv, 655, 385, 200, 100, this.pageIndex);
        }
        else if(this.pinYinModuleId == this.moduleId) {
            ftextv.bold = true;
            this.layoutView(ftextv, 610, 385, 245, 105, this.pageIndex);
        }
        ftextv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // 常字-项2
        ftextv = (FixedTextView)pageView.findViewById(R.id.ftvcz2);
        // Item positions repeat across items 2 to 4: in ziMu the four items form a 2x2 grid at x
        // 90/290 and y 335/445, in shiZi at x 120/315 and y 390/490.
        if(this.ziMuModuleId == this.moduleId) {
            ftextv.setGravity(Gravity.CENTER_HORIZONTAL);
            this.layoutView(ftextv, 290, 335, 200, 110, this.pageIndex);
        }
        else if(this.shiZiModuleId == this.moduleId) {
            ftextv.bold = true;
            this.layoutView(ftextv, 315, 390, 175, 100, this.pageIndex);
        }
        else if(this.yinBiaoModuleId == this.moduleId) {
            ftextv.setGravity(Gravity.CENTER_HORIZONTAL);
            this.layoutView(ftextv, 855, 385, 200, 100, this.pageIndex);
        }
        else if(this.pinYinModuleId == this.moduleId) {
            ftextv.bold = true;
            this.layoutView(ftextv, 855, 385, 245, 105, this.pageIndex);
        }
        ftextv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // 常字-项3
        ftextv = (FixedTextView)pageView.findViewById(R.id.ftvcz3);
        if(this.ziMuModuleId == this.moduleId) {
            ftextv.setGravity(Gravity.CENTER_HORIZONTAL);
            this.layoutView(ftextv, 90, 445, 200, 110, this.pageIndex);
        }
        else if(this.shiZiModuleId == this.moduleId) {
            ftextv.bold = true;
            this.layoutView(ftextv, 120, 490, 175, 100, this.pageIndex);
        }
        else if(this.yinBiaoModuleId == this.moduleId) {
            ftextv.setGravity(Gravity.CENTER_HORIZONTAL);
            this.layoutView(ftextv, 655, 485, 200, 100, this.pageIndex);
        }
        else if(this.pinYinModuleId == this.moduleId) {
            ftextv.bold = true;
            this.layoutView(ftextv, 610, 490, 245, 105, this.pageIndex);
        }
        ftextv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // 常字-项4
        ftextv = (FixedTextView)pageView.findViewById(R.id.ftvcz4);
        if(this.ziMuModuleId == this.moduleId) {
            ftextv.setGravity(Gravity.CENTER_HORIZONTAL);
            this.layoutView(ftextv, 290, 445, 200, 110, this.pageIndex);
        }
        else if(this.shiZiModuleId == this.moduleId) {
            ftextv.bold = true;
            this.layoutView(ftextv, 315, 490, 175, 100, this.pageIndex);
        }
        else if(this.yinBiaoModuleId == this.moduleId) {
            ftextv.setGravity(Gravity.CENTER_HORIZONTAL);
            this.layoutView(ftextv, 855, 485, 200, 100, this.pageIndex);
        }
        else if(this.pinYinModuleId == this.moduleId) {
            ftextv.bold = true;
            this.layoutView(ftextv, 855, 490, 245, 105, this.pageIndex);
        }
        ftextv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // 底画
        View baseView = pageView.findViewById(R.id.vdh);
        if(this.ziMuModuleId == this.moduleId) {
            this.layoutView(baseView, 590, 65, 480, 360, this.pageIndex);
        }
        else if(this.shiZiModuleId == this.moduleId) {
            this.layoutView(baseView, 80, 30, 480, 360, this.pageIndex);
        }
        else if(this.yinBiaoModuleId == this.moduleId) {
            this.layoutView(baseView, 80, 50, 480, 360, this.pageIndex);
        }
        else if(this.pinYinModuleId == this.moduleId) {
            this.layoutView(baseView, 80, 30, 480, 360, this.pageIndex);
        }

        baseView = pageView.findViewById(R.id.vdhzz);
        baseView.setBackground(frameBackground);
        if(this.ziMuModuleId == this.moduleId) {
            this.layoutView(baseView, 590, 65, 480, 360, this.pageIndex);
        }
        else if(this.shiZiModuleId == this.moduleId) {
            this.layoutView(baseView, 80, 30, 480, 360, this.pageIndex);
        }
        else if(this.yinBiaoModuleId == this.moduleId) {
            this.layoutView(baseView, 80, 50, 480, 360, this.pageIndex);
        }
        else if(this.pinYinModuleId == this.moduleId) {
            this.layoutView(baseView, 80, 30, 480, 360, this.pageIndex);
        }

        // 标签
        if(this.pinYinModuleId == this.moduleId || this.yinBiaoModuleId == this.moduleId) {
            textView = new TextView(pageView.getContext());
            textView.setClickable(true);
            textView.setOnClickListener(this.clickListener);
            textView.setId(80010);
            textView.setBackground(this.tagBackground);
            textView.setIncludeFontPadding(false);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.convertSize(this.pageIndex, 20));
            // Added before layoutView for the same reason as the option cells: layoutView needs
            // the parent's layout params.
            pageView.addView(textView);
            if (this.pinYinModuleId == this.moduleId) {
                textView.setPadding(this.convertSize(this.pageIndex, 110), this.convertSize(this.pageIndex, 12), this.convertSize(this.pageIndex, 4), this.convertSize(this.pageIndex, 12));
                this.layoutView(textView, 100, 505, 480, 94, this.pageIndex);
            } else {
                textView.setPadding(this.convertSize(this.pageIndex, 130), this.convertSize(this.pageIndex, 12), this.convertSize(this.pageIndex, 4), this.convertSize(this.pageIndex, 12));
                this.layoutView(textView, 80, 460, 480, 129, this.pageIndex);
            }
        }
        return pageView;
    }

    /**
     * Reorders a two-part "A||B" entry, only for ziMu and yinBiao; other modules get rawText
     * unchanged. With fixPy 1, "A||B" becomes "B||[A]" and both parts are read, so the text must
     * contain the separator. With fixPy 0 it becomes "B||A" only when two parts exist, and
     * otherwise stays as it is. Parts after the second are dropped, so "A||B||C" gives "B||A".
     */
    private String formatText( String rawText, int fixPy) {
        String py;
        String text = rawText;

        if(this.ziMuModuleId == this.moduleId || this.yinBiaoModuleId == this.moduleId) {
            String[] splitGroup = rawText.split("\\|\\|");
            if(1 == fixPy) {
                py = "[" + splitGroup[0] + "]";
                text = splitGroup[1] + "||" + py;
            }
            else if(0 == fixPy && 2 <= splitGroup.length) {
                text = splitGroup[1] + "||" + splitGroup[0];
            }
        }
        return text;
    }

    /**
     * Fills a page built by createPageView and does nothing when no provider is set or the entry
     * is null. It uses these indices of texts: 0 for the split word, 1 to 4 for the four items, 5
     * for ftvjz and the yinBiao tag, 6 to 9 for the pinYin options and 10 for the pinYin tag, so a
     * pinYin entry needs at least 11 texts.
     */
    private void bindPage( ViewGroup pageView, int position) {
        TextView textView;

        if( null != this.dataProvider) {
            PageData pageData = this.dataProvider.getEntries(position).get(position);
            if( null != pageData) {
                pageView.setBackground(pageData.background);
                // Stores the position on the root view, replacing any value left by an earlier
                // bind of a recycled view.
                pageView.setTag(position);

                // 拼音项
                if(this.shiZiModuleId == this.moduleId) {
                    textView = (TextView) pageView.findViewById(R.id.tvpy);
                    // The part before splitIndex: texts[0] "abcdefg" with splitIndex 3 gives
                    // "abc".
                    textView.setText(pageData.texts[0].substring(0, pageData.splitIndex));
                }

                // 选项
                View fixCellView = pageView.findViewById(R.id.vzc);
                if(this.pinYinModuleId == this.moduleId) {
                    for (int idx = 0; idx < 4; ++idx) {
                        textView = (TextView) pageView.findViewById(80000 + idx);
                        textView.setText(pageData.texts[6 + idx]);
                    }
                }
                else if(this.shiZiModuleId == this.moduleId) {
                    fixCellView.setBackground(pageData.highlightBackground);
                }
                else {
                    textView = (TextView) pageView.findViewById(81000);
                    // Skips the two characters at splitIndex and the one after it: the same
                    // "abcdefg" with splitIndex 3 gives "fg".
                    textView.setText(pageData.texts[0].substring(pageData.splitIndex + 2));
                    if(this.ziMuModuleId == this.moduleId) {
                        // The text is first used as an image key ("cartoon_" plus the text) and
                        // then cleared, so only the decoded image shows.
                        if(hasCartoonImage) {
                            textView.setBackground(
                                    BitmapUtils.toDrawable(
                                            BitmapUtils.decode(
                                                    NativeMethodUtils.MiaoHongGetImageData( this.pageIndex,
                                                            "cartoon_" + textView.getText(), ""))));
                            textView.setText(null);
                        }
                    }
                }

                FixedTextView ftextv = (FixedTextView) pageView.findViewById(R.id.ftvjz);
                // ftvjz takes texts[5] reordered with fixPy 0; the four items take texts[1] to
                // texts[4] with fixPy 1, which adds brackets around the first part.
                ftextv.setWB( this.formatText( pageData.texts[5], 0), 1.0f);

                // 常字-项1
                ftextv = (FixedTextView) pageView.findViewById(R.id.ftvcz1);
                ftextv.setWB( this.formatText( pageData.texts[1], 1), 0.6f);

                // 常字-项2
                ftextv = (FixedTextView) pageView.findViewById(R.id.ftvcz2);
                ftextv.setWB( this.formatText( pageData.texts[2], 1), 0.6f);

                // 常字-项3
                ftextv = (FixedTextView) pageView.findViewById(R.id.ftvcz3);
                ftextv.setWB( this.formatText( pageData.texts[3], 1), 0.6f);

                // 常字-项4
                ftextv = (FixedTextView) pageView.findViewById(R.id.ftvcz4);
                ftextv.setWB( this.formatText( pageData.texts[4], 1), 0.6f);

                // 标签
                if(this.pinYinModuleId == this.moduleId) {
                    textView = (TextView) pageView.findViewById(80010);
                    textView.setText(pageData.texts[10]);
                }
                else if(this.yinBiaoModuleId == this.moduleId) {
                    textView = (TextView) pageView.findViewById(80010);
                    textView.setText(pageData.texts[5]);
                }

                // 底画
                View baseView = pageView.findViewById(R.id.vdh);
                baseView.setBackground( pageData.gridBackground);

                // 动画
                GifImageView cartoonView = (GifImageView)baseView.getTag();
                if( null != pageData.rawData) {
                    if (null == cartoonView) {
                        cartoonView = new GifImageView(baseView.getContext(), pageData.rawData);
                        cartoonView.setTargetView(baseView);
                        baseView.setTag(cartoonView);
                    }
                    else {
                        cartoonView.release();
                        cartoonView.setGifData(pageData.rawData);
                    }
                    cartoonView.start();
                }
                else {
                    if (null != cartoonView) {
                        cartoonView.release();
                    }
                }
            }
        }
    }

    /**
     * Delegates to the native size conversion; every caller in this class passes pageIndex as the
     * handle.
     */
    public int convertSize(int handle, int dataType) {
        return NativeMethodUtils.MiaoHongConvertSize(handle, dataType);
    }

    /**
     * Places view at (x, y, width, height) after converting to pixels. A negative height equal to
     * -width marks a square: the absolute height is used for the conversion, then the longer side
     * is cut to the shorter. A view without a parent gets its frame set directly; otherwise its
     * RelativeLayout.LayoutParams are rewritten.
     */
    public void layoutView(View view, int x, int y, int width, int height, int handle) {
        Rect layout;
        int absHeight;

        if(0 > height) {
            absHeight = -height;
        }
        else {
            absHeight = height;
        }
        // Handle 0 uses ScreenUtils; any other handle asks the native layer, whose four values are
        // read as left, top, right and bottom.
        if(0 == handle) {
            layout = ScreenUtils.computeRect(view, x, y, width, absHeight);
        }
        else {
            int[] layoutData = NativeMethodUtils.MiaoHongConvertPosition(
                    handle, x, y, x + Math.abs(width), y + Math.abs(absHeight));
            // The Rect holds left, top, width and height rather than corners: corners [10, 20,
            // 110, 70] become left 10, top 20, right field 100 and bottom field 50. Both branches
            // below read right and bottom as sizes.
            layout = new Rect(layoutData[0], layoutData[1],
                    layoutData[2] - layoutData[0], layoutData[3] - layoutData[1]);
        }
        // With no parent there are no layout params to edit, so the frame is set directly: left 10
        // with width 100 gives setRight(110).
        if(null == view.getParent()) {
            if( -width == height) { // 正方形
                // Square case: a converted 300 by 280 becomes 280 by 280.
                if(layout.right < layout.bottom) {
                    layout.bottom = layout.right;
                }
                else {
                    layout.right = layout.bottom;
                }
            }
            view.setLeft(layout.left);
            view.setTop(layout.top);
            view.setRight(layout.left + layout.right);
            view.setBottom(layout.top + layout.bottom);
        }
        else {
            // The cast requires the parent to have generated RelativeLayout params.
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.leftMargin = layout.left;
            layoutParams.topMargin = layout.top;
            layoutParams.width = layout.right;
            layoutParams.height = layout.bottom;
            if( -width == height) { // 正方形
                if(layoutParams.width < layoutParams.height) {
                    layoutParams.height = layoutParams.width;
                }
                else {
                    layoutParams.width = layoutParams.height;
                }
            }
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Takes effect at the next getView; pages already bound keep their data.
     */
    public void setDataProvider(EntryListProvider provider) {
        this.dataProvider = provider;
    }

    @Override
    public int getCount() {
        return this.itemCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns the provider's entries for this position, or null when there is no provider.
        return null == this.dataProvider ? null : this.dataProvider.getEntries(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycled views are reused as they are, so they must come from this adapter's createPageView;
     * bindPage then overwrites their data on every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup pageView;

        if(null == convertView) {
            pageView = this.createPageView();
        }
        else {
            pageView = (ViewGroup) convertView;
        }
        // 绑定数据
        this.bindPage( pageView, position);

        return pageView;
    }
}
