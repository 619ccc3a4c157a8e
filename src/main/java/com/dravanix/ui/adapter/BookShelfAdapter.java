/*
 * Builds the cells of one page of an app shelf grid: each cell's picture combines a fixed
 * background image, the app's icon scaled and rounded, and the app's name drawn underneath.
 * getView sizes each cell to a square derived from screen density and composes its bitmap through
 * composeCover, which uses scaleBitmap and roundCorners. It also tags the image with the entry's
 * label. The shared BookShelfTouchListener darkens a cell on release through setBrightness, and a
 * delayed runnable later restores the cell and calls launchApp with that tag as the package name.
 */
package com.dravanix.ui.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.db.entity.AppEntry;
import com.dravanix.ui.ViewInflater;

import java.util.ArrayList;
import java.util.List;

public class BookShelfAdapter extends BaseAdapter {

    /**
     * Read by BookShelfTouchListener, which casts it to StudyActivity, so the adapter must be
     * built with that activity as its context.
     */
    Context context;
    /** 当前页的应用条目 */
    private ArrayList<AppEntry> items;

    /** 解析图片用到的Resources，缓存之用以避免重复获取 */
    private Resources resources;

    /** 解析及缩放图片用到的Options，缓存之用以避免重复创建 */
    private BitmapFactory.Options options;

    public BookShelfAdapter(Context context, ArrayList<AppEntry> appItems, int pageNo) {
        items = new ArrayList<AppEntry>();
        this.context = context;

        final int pageSize = 8;
        // Keeps only page pageNo's slice of appItems, eight per page: with 20 entries, page 2
        // takes indices 16 to 19, and a page past the end stays empty.
        for (int i = pageNo * pageSize, j = (pageNo + 1) * pageSize; i < appItems.size()
                && i < j; i++) {
        	items.add(appItems.get(i));
        }

        // 解析图片需要使用到Options
        options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;

        resources = context.getResources();

        // Cell edge in pixels, 215 scaled by screen density: at density 2.0 each cell is 430 px
        // square.
        itemSize = (int) (ScreenUtils.getInstance(context).getDensity() * 215.0F);
	}

    /**
     * 获得当前Adapter所适配的ImageView的数目
     */
    public int getCount() {
        return items.size();
    }

    /** 获得ImageView在被适配的时候响应Item所使用的数据 */
    public Object getItem(int position) {
        return items.get(position);
    }

    /** 获得ImageView响应Item的id */
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * 启动程序
     * @param context 上下文
     * @param cmd 要启动的程序包名
     */
	void launchApp(Context context,
			String cmd) {
		// Looks the package up first, so an unknown name is logged and ends the call. It then
		// starts the first ACTION_MAIN activity found in that package, using the new-task flag so
		// startActivity works from any Context.
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(cmd, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// Restricting the MAIN intent to this package limits the query to that app's entry
		// activities; the first result decides which one starts.
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.setPackage(packageInfo.packageName);

		List<ResolveInfo> resolveinfoList = packageManager
				.queryIntentActivities(resolveIntent, 0);

		// A package with no ACTION_MAIN activity gives an empty list, and nothing is started.
		ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.get(0);
		if (resolveinfo != null) {
			String packageName = resolveinfo.activityInfo.packageName;
			String className = resolveinfo.activityInfo.name;
			ComponentName componentName = new ComponentName(packageName,
					className);

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(componentName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			
			// After a launch, the application-wide shelf name list is emptied and left holding
			// only this package.
			ArrayList<String> arras = MyApplication.getInstance().getShelfNames();
			arras.clear();
			arras.add(packageName);
		}

	}
	
	/** 调节明亮度 */
    void setBrightness (ImageView view, int brightness) {
        // Adds brightness to the red, green and blue offsets and leaves alpha alone, so -80
        // darkens each colour channel by 80 and 0 gives the identity filter that undoes it.
        ColorMatrix matrix = new ColorMatrix();
        matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0,
                0, 1, 0, brightness, 0, 0, 0, 1, 0 });
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
    
    /**
     * One listener instance serves every cell; it tells cells apart only by the view passed to
     * onTouch and that view's tag.
     */
    public View.OnTouchListener touchListener = new BookShelfTouchListener(this);

    /** 创建或复用条目视图 */
    public View getView(final int position, View view, ViewGroup parent) {
        CoverHolder vh = null;
        // Only new views are inflated and sized; a recycled view keeps its holder in its tag and
        // its square itemSize layout.
        if (null == view) {
            view = ViewInflater.inflate2(context, R.layout.data_item);
            RelativeLayout imgLay = (RelativeLayout) view.findViewById(R.id.imgContaint);
            
            ImageView img = null;
            vh = new CoverHolder(this);
            img = (ImageView) view.findViewById(R.id.imgdetail);
            // The container, the image and the grid cell all get the same itemSize square, so the
            // composed cover fills the cell.
            imgLay.setLayoutParams(new RelativeLayout.LayoutParams(itemSize, itemSize));
            
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    itemSize, itemSize);
            img.setLayoutParams(params);
            view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));

            vh.image = img;
            view.setTag(vh);
        } else {
            vh = (CoverHolder) view.getTag();
        }
        // A reused view gets this position's picture too.
        ImageView img = vh.image;
        // The entry's icon must be a BitmapDrawable, or this cast throws ClassCastException.
        Bitmap appIcon = ((BitmapDrawable) items.get(position).icon).getBitmap();
        // The background is decoded again on every bind and read back through the ImageView's
        // drawable, whose intrinsic width sets the margin below; a mutable ARGB_8888 copy becomes
        // the cover.
        Bitmap defaultBitmap = BitmapFactory.decodeResource(resources, R.drawable.luncher_c1,
        		options);
        img.setImageBitmap(defaultBitmap);
        
        Drawable backGround = img.getDrawable();
        defaultBitmap = ((BitmapDrawable) backGround).getBitmap();
        Bitmap localBitmap = defaultBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Spare width between cell and background, clamped at zero: itemSize 430 and a 400 px wide
        // background give 30, so composeCover offsets everything by 15.
        int startX = itemSize - backGround.getIntrinsicWidth();
        if (startX <= 0) {
            startX = 0;
        }

        Bitmap preBitmap = composeCover(localBitmap, appIcon,
                items.get(position).name, startX);
        img.setImageBitmap(preBitmap);
        
        // The label becomes the image's tag, which ShelfTouchResetRunnable later passes to
        // launchApp as the package name, while the cover text shows the entry's name.
        vh.image.setTag(items.get(position).label);
        vh.image.setOnTouchListener(touchListener);
        // A new DelayedClickListener is attached on every bind, replacing the one left from the
        // view's previous position.
        vh.image.setOnClickListener(new DelayedClickListener(this));

        return view;
    }

    /**
     * 缩放bitmap并转换为圆角
     * @param bitMap 图片
     * @param newWidth 设定缩放后图片的宽
     * @param newHeight 设定缩放后的高
     */
    public Bitmap scaleBitmap(Bitmap bitMap, int newWidth,
            int newHeight) {
        // 获得图片的宽，高
        int width = bitMap.getWidth();
        int height = bitMap.getHeight();

        // 设置想要的大小
        int newWidth1 = newWidth;
        int newHeight1 = newHeight;

        // 计算缩放比例
        float scaleWidth = ((float) newWidth1) / width;
        float scaleHeight = ((float) newHeight1) / height;

        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // Each axis gets its own ratio, so the aspect ratio is not kept: a 96x96 icon asked for
        // 326x309 scales by about 3.40 and 3.22.
        matrix.postScale(scaleWidth, scaleHeight);

        // 得到新的图片
        bitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true);

        //转换为圆角的bitmap
        bitMap = roundCorners(bitMap);

        return bitMap;
    }

    /**
     * 转换为圆角bitmap
     * 
     * @param bitmap
     *            原bitmap
     * @return 圆角bitmap
     */
    private Bitmap roundCorners(Bitmap bitmap) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // The output matches the input size and starts fully transparent.
        Bitmap output = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        paint.setColor(Color.WHITE);
        final RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final float roundX = CORNER_RADIUS;
        final float roundY = CORNER_RADIUS;
        // The white rounded rectangle, with a fixed 40 px radius that does not scale with density,
        // serves as the mask.
        canvas.drawRoundRect(rectF, roundX, roundY, paint);

        // With SRC_IN the bitmap is kept only where the mask was painted, so its corners outside
        // the rounded rectangle end up transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, 0, 0, paint);

        return output;
    }

    private int itemSize = 0;

    /**
     * Raw pixel radius that roundCorners applies to every icon, whatever the screen density.
     */
    private static final float CORNER_RADIUS = 40;
    
    /**
     * 将缩放后的应用图标、封面底图和应用名称绘制到一张新的bitmap上
     */
    private Bitmap composeCover(Bitmap cover, Bitmap icon, String label, int startX) {
        if (cover == null) {
            return null;
        }

        int bW = cover.getWidth();
        int bH = cover.getHeight();

        // When the cell is wider than the background, the canvas becomes an itemSize square;
        // otherwise it takes the background's own size.
        if (itemSize > bW) {
            bW = itemSize;
            bH = itemSize;
        }

        // Half the spare width is added to every x and y drawn below, shifting the background and
        // icon together: startX 30 gives a 15 px border.
        int border = startX / 2;

        ScreenUtils screenUtils = ScreenUtils.getInstance(context);

        // We create a bitmap of the right size
        final Bitmap dstBitmap = Bitmap.createBitmap(bW, bH, Bitmap.Config.ARGB_8888);

        // Prepare to draw on the top of the temporary bitmap
        final Canvas canvas = new Canvas(dstBitmap);

        int iconWidth = icon.getWidth();
        int iconHeight = icon.getHeight();

        // An icon narrower than half the canvas, or at least as wide as it, is stretched to 76
        // percent of the canvas width; widths in between are kept.
        if (icon.getWidth() >= bW || icon.getWidth() < bW / 2) {
            iconWidth = (int) ((bW * 7.6) / 10);
        }

        // Heights under half the canvas, or at four-fifths and above, become 72 percent of it: on
        // a 430 px canvas a 96 px icon becomes (430*7.2)/10 = 309.6, truncated to 309, with width
        // 326.
        if (icon.getHeight() >= bH || icon.getHeight() < bH / 2
                || icon.getHeight() >= bH * 4 / 5) {
            iconHeight = (int) ((bH * 7.2) / 10);
        }

        icon = scaleBitmap(icon, iconWidth, iconHeight);

        // The cast applies to density before the multiplication, so density 1.5 gives 20 and
        // density 2.0 gives 40.
        int adjustX = (int) screenUtils.getDensity() * 20;
        // The icon is centred horizontally and shifted left by adjustX only when the centred gap
        // exceeds twice adjustX: canvas 430, icon 326 and density 2 give gap 52 and offset 12,
        // which is not above 40, so iconX stays 52.
        int iconX = (bW - icon.getWidth()) / 2 - adjustX;
        int iconY = (bW - icon.getHeight()) / 2 - adjustX;

        if (iconX < 0) {
            iconX = (bW - icon.getWidth()) / 2;
        } else if (iconX > adjustX) {
            iconX = (bW - icon.getWidth()) / 2 - adjustX;
        } else {
            iconX = (bW - icon.getWidth()) / 2;
        }

        // The vertical position is the density-scaled 15 unless the estimate computed from bW is
        // negative, in which case the icon starts at the top; density 2 gives 30.
        if (iconY < 0) {
            iconY = 0;
        } else if (iconY > adjustX) {
            iconY = (int) (screenUtils.getDensity() * 15);
        } else {
            iconY = (int) (screenUtils.getDensity() * 15);
        }

        iconX += border;
        iconY += border;
        // The icon is painted first and the background over it, so the icon shows only where the
        // background is transparent.
        canvas.drawBitmap(icon, iconX, iconY, null);
        canvas.drawBitmap(cover, border, border, null);

        float screenWidth = screenUtils.getWidth();
        float screenHeight = screenUtils.getHeight();
        
        // scal is the smaller of width/752 and height/1280: a 1504x2560 screen gives 2.0 for both,
        // while 1080x1920 gives about 1.436 and 1.5, so 1.436.
        double metrix = screenWidth * 1.0f/ 752;
        double rawScal = screenHeight * 1.0f/1280;

        float scal = (float) rawScal;
        if (rawScal > metrix) {
            scal = (float) metrix;
        }
        int rowHeight = (int) screenUtils.getRowHeight();
        // rowHeight3 is the monitor_time drawable's height divided by 23 and rounded up, decoded
        // here on every call.
        int rowHeight3 = (int) Math.ceil(BitmapFactory.decodeResource(context.getResources(), R.drawable.monitor_time).getHeight() / 23f);
        
        float textUnitSize = scal /rowHeight3;
        
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);

        int textSize = (int) Math.ceil(32 );
        // textHeight is the font height at the largest size up to 32 whose height fits in 32 px;
        // together with the ascent-descent span below, it sets the baseline.
        int textHeight = measureTextHeight(textSize, textPaint);
        
        // Both branches give rowHeight times 32 as the starting size, since rowHeight3 is used
        // only when it equals rowHeight.
        if (rowHeight3 != rowHeight) {
            textSize = (int) Math.ceil(rowHeight * 32 );
            textUnitSize = scal /rowHeight;
        } else {
            textSize = (int) Math.ceil(rowHeight3 * 32 );
            textUnitSize = scal /rowHeight3;
        }
        
        // Bottom padding is 25*scal unless width/752 is exactly 1, in which case it is 20*scal;
        // scal 2.0 gives 50 px.
        int texPadding2 = metrix != 1.0f ? (int) (25*scal) :(int) (20*scal ) ;
        
        // 按行高调整字号
        textSize = fitTextSize(textSize, textPaint);

        // fitTextSize already left the paint at this size; FILL_AND_STROKE with width 1 then
        // thickens the glyphs a little.
        textPaint.setTextSize(textSize);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1);

        // 计算文字边界  
        Rect bounds = new Rect();
        textPaint.getTextBounds(label, 0, label.length(), bounds);
      
        // Centres the measured text across the canvas, subtracting bounds.left so the first
        // glyph's side bearing does not shift it.
        int textX = (int) (canvas.getWidth() - textPaint.measureText(label)) / 2 - bounds.left;
      
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int expHeight = (int) Math.ceil(fm.descent - fm.ascent);
        
        // The baseline simplifies to height - expHeight - padding + |bounds.top|, so the tallest
        // glyph's top lands at height - expHeight - padding: height 430, expHeight 38 and padding
        // 50 put it at 342.
        canvas.drawText(label,textX, canvas.getHeight() - textHeight - (expHeight - textHeight) - texPadding2 + Math.abs(bounds.top), textPaint);
        
        canvas.save(Canvas.ALL_SAVE_FLAG);

        return dstBitmap;
    }
    
    /** 逐步减小字号，直到字体高度不超过初始字号，返回最终字号 */
    private int fitTextSize(int rawSize, Paint textPaint) {
        // Works on the caller's paint and leaves it at the returned size: with rawSize 32 and a
        // font whose span at size s is about 1.17*s, sizes 32 to 28 are too tall and 27 is
        // returned.
        textPaint.setTextSize(rawSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int fontHeight = (int) Math.ceil(fm.descent - fm.ascent);
        int size = rawSize;
        while (fontHeight > rawSize) {
            size--;
            textPaint.setTextSize(size);
            fm = textPaint.getFontMetrics();
            fontHeight = (int) Math.ceil(fm.descent - fm.ascent);
        }
        
        return size;
    }
    
    /** 逐步减小字号，直到字体高度不超过初始字号，返回最终字体高度 */
    private int measureTextHeight(int rawSize, Paint textPaint) {
        // Runs the same loop as fitTextSize but returns the height reached, 32 for the 1.17 font
        // above, and leaves the paint at the reduced size.
        textPaint.setTextSize(rawSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int fontHeight = (int) Math.ceil(fm.descent - fm.ascent);
        int size = rawSize;
        while (fontHeight > rawSize) {
            size--;
            textPaint.setTextSize(size);
            fm = textPaint.getFontMetrics();
            fontHeight = (int) Math.ceil(fm.descent - fm.ascent);
        }
        return fontHeight;
    }
}
