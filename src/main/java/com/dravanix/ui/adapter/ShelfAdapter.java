/*
 * Shows one page of up to eight shelf items as square icons and opens the matching screen when one
 * is tapped. Icons are read by item name from a resource data file and decoded with shared
 * options, and the name is kept as the image's tag for the click and touch listeners. On a tap,
 * queryItemInfo fetches the type, open method and module IDs from the content provider, and
 * openItem turns them into an intent. A missing typeID is first refilled by syncTypeIds from a
 * cached list, and if it is still missing, a download broadcast is sent instead. launchIntent
 * starts an activity only while the application's first-run flag is set, and clears the flag
 * afterwards.
 */
package com.dravanix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravanix.IntentActions;
import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.app.StudyActivity;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.BroadcastUtils;
import com.dravanix.common.utils.CacheStore;
import com.dravanix.common.utils.CryptoKeys;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.common.zhenum.MODULE_ID;
import com.dravanix.common.zhenum.RES_MOD;
import com.dravanix.db.StudyDatabaseHelper;
import com.dravanix.db.StudyProvider;
import com.dravanix.ui.ViewInflater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShelfAdapter extends BaseAdapter {
    Context context;
    private int itemSize = 0;
    private BitmapFactory.Options decodeOptions;
    private ArrayList<String> items;
    private String fileName = null;
    private String netUrl;

    /**
     * A single instance is shared by every inflated image, while a new focus listener and click
     * listener are created for each view.
     */
    public View.OnTouchListener touchListener = new ShelfTouchListener(this);
    boolean selectable = false;

    public ShelfAdapter(Context context, ArrayList<String> allItems, int page, boolean selectable) {
        this.context = context;
        this.items = new ArrayList();

        this.selectable = selectable;
        // Page p takes indices 8p to 8p+7. For example, page 2 takes 16..23, page 2 of a 20-item
        // list takes 16..19, and a page past the end leaves the adapter empty.
        int startIndex = page * 8;
        int endIndex = (page + 1) * 8;
        for (int i = startIndex; (i < allItems.size()) && (i < endIndex); i++) {
            items.add(allItems.get(i));
        }
        // 解码参数
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inTargetDensity = 0;
        decodeOptions.inScaled = true;
        // The screen density is cast to int, so a fractional density such as 1.5 becomes 1.
        decodeOptions.inDensity = (int) ScreenUtils.getInstance(context).getDensity();
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        // 图片大小
        ScreenUtils.getInstance(context);
        float ratio = ScreenUtils.scaleRatio;// 比例
        // Side of each square cell in pixels. For example, ratio 1.5 gives 322 (322.5 truncated).
        itemSize = (int) (215.0F * ratio);
    }

    /**
     * Clears the first-run flag that isReady checks, so launchIntent refuses later launches until
     * something sets the flag again.
     */
    private void resetPlayingState() {
        MyApplication.getInstance().setFirstRun(false);
    }

    /**
     * Starts the activity only while the first-run flag is set, then clears it. When several opens
     * run in a row, only the first one launches.
     */
    private void launchIntent(Intent intent) {
        if (isReady()) {
            context.startActivity(intent);
            resetPlayingState();
        }
    }

    /**
     * The offset column of the 4x5 matrix adds param to red, green and blue and leaves alpha
     * unchanged. With -80 the image darkens; with 0 the matrix is the identity, which removes the
     * dim.
     */
    final void applyDimFilter(ImageView img, int param) {
        float array[] = { 1.0F, 0.0F, 0.0F, 0.0F, param, 0.0F, 1.0F, 0.0F, 0.0F, param, 0.0F, 0.0F, 1.0F, 0.0F, param,
                0.0F, 0.0F, 0.0F, 1.0F, 0.0F };
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(array);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        img.setColorFilter(colorFilter);
    }

    /**
     * infos holds typeID, open method and module ID from queryItemInfo and is updated in place. A
     * typeID of -1 triggers syncTypeIds and a fresh lookup. If that still gives -1, a download
     * broadcast for the item is sent and nothing opens.
     */
    void openItem(int infos[], String strValue, boolean newTask) {
        if (infos[0] == -1) {
            syncTypeIds();
            infos[0] = queryTypeId(strValue);
            if (infos[0] == -1) {
                BroadcastUtils.sendIntentAction(context, "android.intent.action.DRAVANIX.DOWNLOAD", false, strValue);
                return;
            }
        }
        // A null action for this typeID means the item opens through an audio action chosen by
        // open method. ControlType is 1 for methods 0, 4, 5 and 6, is 2 for method 2, and is not
        // set for any other method.
        String str = IntentActions.coverFlowActions[infos[0]];
        Intent intent = new Intent();
        if (str == null) {
            int openmethod = infos[1];
            str = IntentActions.audioActions[openmethod];
            switch(openmethod){
            case 0:case 5:case 6:
                intent.putExtra("ControlType", 1);
                break;
            case 2:
                intent.putExtra("ControlType", 2);
                break;
            case 4:
                intent.putExtra("ControlType", 1);
                break;
            }

            // For the online-video module, the action comes from storybookActions and is indexed
            // by module ID rather than by open method.
            if (infos[2] == MODULE_ID.MODID_VideoOnLine.getIntVlue())
            {
                str = IntentActions.storybookActions[infos[2]];
            }
            intent.putExtra("ModID", infos[2]);
            ((StudyActivity) context).setSoundActive(true);
        } else if (str.equals("android.intent.action.DRAVANIX.SHELF")
                || str.equals("com.dravanix.action.CoverFlow2")) {
            ((StudyActivity) context).setSoundActive(false);
        } else {
            ((StudyActivity) context).setSoundActive(true);
        }
        intent.setAction(str);
        // str is null here only when the audio or storybook lookup gave null, and then no activity
        // starts.
        if (str != null) {
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // netUrl and fileName come from the last queryItemInfo call that saw typeID 0, so they
            // can belong to an earlier item.
            intent.putExtra("netURL", this.netUrl);
            intent.putExtra("ShelfType", strValue);
            intent.putExtra("FileName", fileName);
            launchIntent(intent);
        }
    }

    /**
     * A LIMIT 0 query returns no rows but still carries the column names, so the column is found
     * from the cursor's metadata. Any exception is logged and reported as false.
     */
    private boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        String sql = "SELECT * FROM " + tableName + " LIMIT 0";
        boolean flag = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if ((cursor != null) && cursor.getColumnIndex(columnName) != -1) {
                flag = true;
            }
        } catch (Exception e) {
            Log.i("checkColumnExist", e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return flag;
    }

    /*
     * Looks up typeID, open method and module ID of the given type
     */
    int[] queryItemInfo(String itemName) {
        // Rows are grouped by type, and the loop keeps the last row's values. A typeID of 0 also
        // sets the open method, fileName from path, and netUrl from the name column. For any other
        // typeID, infos[1] stays 0 and the two fields keep their earlier values. With no matching
        // row the array is all zeros, so the typeID reads as 0, not -1.
        String condition = DbUtils.buildCondition("type", itemName);
        DbUtils.buildConditionOrDefault("path", "");
        String selection = condition + " group by " + "type";
        Cursor cursor = context.getContentResolver().query(StudyProvider.bookUri, new String[] { "typeID",
                "openmethod", "path", "modID", "name" },
                selection, null, null);

        int[] infos = new int[3];
        while (cursor.moveToNext()) {
            infos[0] = cursor.getInt(0);
            if (infos[0] == 0) {
                infos[1] = cursor.getInt(1);
                fileName = cursor.getString(2);
                netUrl = cursor.getString(4);
            }
            infos[2] = cursor.getInt(3);
        }
        cursor.close();

        return infos;
    }

    /**
     * Same type filter as queryItemInfo plus the path condition. Returns the last matching row's
     * typeID, or -1 when nothing matches.
     */
    private int queryTypeId(String name) {
        String selection = DbUtils.buildCondition("type", name)
        + " and " + DbUtils.buildConditionOrDefault("path", "")
                + " group by " + "type";
        Cursor cursor = context.getContentResolver().query(StudyProvider.bookUri, new String[] { "typeID" }, selection,
                null, null);

        int typeId = -1;
        while (cursor.moveToNext()) {
            typeId = cursor.getInt(0);
        }
        cursor.close();
        return typeId;
    }

    private boolean isReady() {
        return MyApplication.getInstance().isFirstRun();
    }

    /**
     * Fills in typeIDs still stored as -1 from a cached list that is decoded with a key. Nothing
     * happens if the cached bytes or the decoded text are null.
     */
    private void syncTypeIds() {
        byte[] bytes = CacheStore.getInstance().loadBytes(context, AppConstants.cacheKey);
        if (bytes != null) {
            StringBuilder names = CacheStore.getInstance().decodeText(bytes, CryptoKeys.cipherKey);
            if (names != null) {
                Map<String, Integer> map = new HashMap<String, Integer>();
                Cursor cursor = context.getContentResolver().query(StudyProvider.bookUri,
                        new String[] { "type", "typeID" }, "typeID=-1  group by type", null, null);
                while (cursor.moveToNext()) {
                    int typeId = cursor.getInt(1);
                    map.put(cursor.getString(0), typeId);
                }
                cursor.close();
                // Records are split on '@'. Within a record, the type sits between the first and
                // second '|', and the typeID is the field after the seventh '|'.
                String name[] = names.toString().split("@");
                List<Integer> templist = new ArrayList<Integer>();
                for (String item : name) {
                    templist.clear();
                    int length = item.length();
                    for (int i = 0; i < length; ++i) {
                        if (item.charAt(i) == '|') {
                            templist.add(i);
                        }
                    }
                    // For example, "a|song|x|y|z|w|3|17|q" gives type "song", then "3|17|q" after
                    // the sixth '|', then typeID 17. A record with fewer than two '|' makes
                    // templist.get throw, and a non-numeric typeID makes Integer.valueOf throw.
                    String type = item.substring(templist.get(0) + 1, templist.get(1));
                    // Only types the database still holds as -1 are changed. If no '|' follows the
                    // open method, the type stays -1.
                    if (map.containsKey(type) && map.get(type) == -1) {
                        String openmethod = item.substring(templist.get(5) + 1, item.length());
                        int index = openmethod.indexOf("|");
                        int Typeid = -1;
                        if (index != -1) {
                            String temp = openmethod.substring(index + 1, openmethod.length());
                            int index2 = temp.indexOf("|");
                            if (index2 != -1) {
                                String typeId = temp.substring(0, index2);
                                Typeid = Integer.valueOf(typeId);
                            } else {
                                Typeid = Integer.valueOf(temp);
                            }

                        }
                        map.put(type, Typeid);
                    }
                }

                SQLiteDatabase db = StudyDatabaseHelper.getInstance(context).getWritableDatabase();
                // All updates run in one transaction, reusing one compiled statement for each
                // type, and entries still at -1 are written back unchanged. The update is skipped
                // when the book table has no typeID column.
                if (map.size() > 0 && columnExists(db, "book", "typeID")) {
                    SQLiteStatement stmt = db.compileStatement("update book set typeID=? where type=?");
                    db.beginTransaction();
                    try {
                        for (Map.Entry<String, Integer> n : map.entrySet()) {
                            stmt.bindLong(1, n.getValue());
                            stmt.bindString(2, n.getKey());
                            stmt.executeUpdateDelete();
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                        stmt.close();
                    }
                }
                db.close();
            }
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int index) {
        return items.get(index);
    }

    public long getItemId(int index) {
        return index;
    }

    public View getView(int index, View view, ViewGroup group) {

        ShelfViewHolder shelfHolder;
        // Listeners are bound only when a view is inflated. Image and tag are bound for every
        // position, so a recycled view shows its new item.
        if (view == null) {
            // Inflating without a parent drops the XML root params, so the cell, its container and
            // its image are each set to an itemSize square here.
            view = ViewInflater.inflate2(context, R.layout.data_item);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.imgContaint);
            shelfHolder = new ShelfViewHolder(this);
            shelfHolder.image = (ImageView) view.findViewById(R.id.imgdetail);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemSize,
                    itemSize);
            layout.setLayoutParams(layoutParams);
            shelfHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            layoutParams = new RelativeLayout.LayoutParams(itemSize,
                    itemSize);
            shelfHolder.image.setLayoutParams(layoutParams);
            // The system click sound is off because ShelfClickListener plays its own sound.
            shelfHolder.image.setSoundEffectsEnabled(false);

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemSize, itemSize);
            view.setLayoutParams(params);
            view.setTag(shelfHolder);
            shelfHolder.image.setOnFocusChangeListener(new ShelfFocusListener(this));
            shelfHolder.image.setOnTouchListener(touchListener);
            shelfHolder.image.setOnClickListener(new ShelfClickListener(this));
        } else {
            shelfHolder = (ShelfViewHolder) view.getTag();
        }
        /* 获取内容 */
        byte[] bs = NativeMethodUtils.zpfGetResData(IntentActions.dataFilePath, MyApplication.getInstance()
                .getOpenFilePassword(), items.get(index), RES_MOD.RESDATA_ICON_DESK.getIntVlue());
        // Icon bytes are read by item name in icon mode. When there are none, the image is cleared
        // so a recycled cell does not show the previous item's icon.
        if (bs != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length, decodeOptions);
            shelfHolder.image.setImageBitmap(bitmap);
        } else {
            shelfHolder.image.setImageBitmap(null);
        }
        // The click and touch listeners read this item name back to look up and open the item.
        shelfHolder.image.setTag(items.get(index));
        return view;
    }
}
