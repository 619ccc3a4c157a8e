/*
 * Supplies one page of up to eight picture cells for a grid, taken from parallel arrays of image
 * resource ids and label string ids. getView decodes each picture unscaled into an itemSize
 * square, tags it with its label text, and attaches a shared GridTouchListener plus an
 * ItemClickListener. The touch listener uses setBrightness to darken and restore cells, and
 * hasRecord to check the book provider for a label before choosing which broadcast to send.
 */
package com.dravanix.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravanix.R;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.db.StudyProvider;
import com.dravanix.ui.ViewInflater;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {

    /**
     * Read by GridTouchListener, which also casts it to StudyActivity.
     */
    Context context;
    /** 装有图片资源id的ArrayList */
    private ArrayList<Integer> imageIds;

    private ArrayList<Integer> labelIds;

    private int[] resIds;

    private int[] textIds;

    /** 解析图片用到的Resources，缓存之用以避免重复获取 */
    private Resources resources;

    /** 解析及缩放图片用到的Options，缓存之用以避免重复创建 */
    private BitmapFactory.Options bitmapOptions;

    private int itemSize = 0;

    public ImageGridAdapter(Context context, int [] textIds, int [] resids, int pageNo) {
        this.context = context;
        this.resIds = resids;
        this.textIds = textIds;
        imageIds = new ArrayList<Integer>();
        labelIds = new ArrayList<Integer>();

        final int pageSize = 8;
        // Copies page pageNo's slice, eight per page, bounded only by resids.length, so textIds
        // must be at least as long: 10 ids and page 1 give indices 8 and 9.
        for (int i = pageNo * pageSize, j = (pageNo + 1) * pageSize; i < resids.length && i < j; i++) {
            imageIds.add(resids[i]);
            labelIds.add(textIds[i]);
        }

        // 解析图片需要使用到Options
        bitmapOptions = new BitmapFactory.Options();
        // inScaled false with zero densities decodes each picture at the resource file's own pixel
        // size, leaving FIT_XY to stretch it to the cell.
        bitmapOptions.inTargetDensity = 0;
        bitmapOptions.inScaled = false;
        bitmapOptions.inDensity = 0;
        bitmapOptions.inPurgeable = true;
        bitmapOptions.inInputShareable = true;

        resources = context.getResources();
        
        ScreenUtils.getInstance(context);
        // Cell edge in pixels, 215 times the screen density read from ScreenUtils: density 3.0
        // gives 645.
        itemSize = (int) (ScreenUtils.density * 215.0F);
    }

    /**
     * 获得当前Adapter所适配的ImageView的数目
     */
    public int getCount() {
        return imageIds.size();
    }

    /** 获得ImageView在被适配的时候响应Item所使用的数据 */
    public Object getItem(int position) {
        return imageIds.get(position);
    }

    /** 获得ImageView响应Item的id */
    public long getItemId(int position) {
        return position;
    }
    
    final void setBrightness (ImageView view, int brightness) {
        ColorMatrix matrix = new ColorMatrix();
        // Offsets red, green and blue by brightness with alpha untouched; 0 restores the original
        // colours.
        matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0,
                0, 1, 0, brightness, 0, 0, 0, 1, 0 });
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
    
    /**
     * Shared by every cell; GridTouchListener reads the touched view's tag to tell the cells
     * apart.
     */
    public View.OnTouchListener touchListener = new GridTouchListener(this);
    final boolean hasRecord(String tagStr) {
        boolean has = true;
        String typeStr = DbUtils.getValue("type", tagStr);
        String pathStr = DbUtils.getValueOrDefault("path",
                "");
        // The selection joins the type and path conditions with "and", and the group-by clause
        // travels inside the selection text.
        String selectStr = typeStr + " and " + pathStr + " group by " + "type";

        Cursor cursor = context.getContentResolver().query(
                StudyProvider.bookUri, new String[] { "type" },
                selectStr, null, null);

        // Any row means a record exists; the cursor is closed on both branches.
        if (cursor.getCount() > 0) {
            has = true;
            cursor.close();
        } else {
            has = false;
            cursor.close();
        }

        return has;
    }

    /** 创建或复用条目视图 */
    public View getView(final int position, View view, ViewGroup parent) {
        
        ImageViewHolder vh = null;
        // New views are inflated and sized to the itemSize square once; recycled views bring back
        // their holder from the tag.
        if (null == view) {
            view = ViewInflater.inflate2(context, R.layout.data_item);
            RelativeLayout imgLay = (RelativeLayout) view.findViewById(R.id.imgContaint);
            
            ImageView img = null;
            vh = new ImageViewHolder(this);
            img = (ImageView) view.findViewById(R.id.imgdetail);
            imgLay.setLayoutParams(new RelativeLayout.LayoutParams(itemSize, itemSize));
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    itemSize, itemSize);
            img.setLayoutParams(params);
            view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            vh.image = img;
            view.setTag(vh);
            
            
        } else {
            vh = (ImageViewHolder) view.getTag();
        }
        
        // The picture is decoded again on every bind, using the unscaled options set in the
        // constructor.
        Bitmap defaultBitmap = BitmapFactory.decodeResource(resources, imageIds.get(position),
                bitmapOptions);
        vh.image.setImageBitmap(defaultBitmap);

        // set tag
        vh.image.setTag(context.getResources().getString(labelIds.get(position)));
        vh.image.setOnTouchListener(touchListener);
        // A new ItemClickListener is set on each bind, replacing the one from the view's previous
        // position.
        vh.image.setOnClickListener(new ItemClickListener(this));

        return view;
    }

}
