/*
 * Shows one shelf of books as a CoverFlow carousel and opens or downloads a book when it is
 * tapped. onCreate reads the shelf type from the Intent and sizes the views. loadBitmaps then
 * fills the parallel items and bitmaps arrays from the book content provider and a password-opened
 * data file, and the adapter is built over those arrays. A tap reaches openItem: a book whose file
 * is missing is matched to a download record and queued, while a present file is test-opened
 * natively and launched as a module. The lifecycle callbacks share focusPending, needsRefresh and
 * the application's first-run flag to decide when to reload items, pause music and allow a launch.
 */
package com.dravanix.app.coverflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dravanix.BackgroundMusic;
import com.dravanix.DownloadFunWithIconActivity;
import com.dravanix.IntentActions;
import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.app.download.DownloadTask;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.utils.NetworkUtils;
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.db.StudyProvider;
import com.dravanix.db.entity.RecordEntry;
import com.dravanix.ui.GifImageView;
import com.dravanix.ui.MarqueeAnimator;
import com.dravanix.ui.ViewInflater;

import java.io.File;
import java.util.HashMap;

/**
 * 电子图书界面<br>
 */
public class CoverFlowActivity extends DownloadFunWithIconActivity {

    CoverFlow        coverFlow;
    String           shelfType; // 书架类别，由Intent传入

    Context          context;
    CoverFlowHandler messageHandler;

    private final boolean ready = true;

    int              index             = 0;

    Bitmap[]         bitmaps           = null;
    BitmapFactory.Options bitmapOptions;

    /**
     * items and bitmaps are indexed by carousel slot and replaced by loadItems. itemMap maps the
     * same slots to items and is what getItem reads, so an empty slot gives null.
     */
    ShelfItem[]      items;                      // 数据源
    private HashMap<Integer, ShelfItem> itemMap = new HashMap<Integer, ShelfItem>();
    HashMap<String, Integer>  nameIndex = new HashMap<String, Integer>();
    private MarqueeAnimator   flowAnimator;
    private GifImageView      hintPopup;
    ImageView        bottomImage;

    boolean          active             = false;
    private boolean  focusPending;              // 窗口聚焦效果，防止浏览完再回到本界面重新加载部分动画
    String lastAction           = null;
    BroadcastReceiver receiver;
    /**
     * Set in the constructor and in onResume; onPause pauses the background music only while it is
     * true.
     */
    private boolean   needsRefresh;
    /**
     * Runs the delayed InvalidateResetTask posted in onPause; onResume clears its queue.
     */
    private Handler   handler            = new Handler();

    public CoverFlowActivity() {
        // The receiver and message handler are created once per instance; onCreate registers the
        // receiver and onDestroy unregisters it.
        receiver = new CoverFlowReceiver(this);
        messageHandler = new CoverFlowHandler(this);
        focusPending = true;
        needsRefresh = true;
    }

    @Override
    public void onBackPressed() {
        playSound(R.raw.clickreturn, 0);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coverflow_activity);
        context = CoverFlowActivity.this;
        // 注册广播
        IntentFilter filter = new IntentFilter("ZhHuiPPPPP");
        // Only broadcasts whose action equals the filter string reach the receiver, which stays
        // registered until onDestroy.
        registerReceiver(receiver, filter);

        // 封面图
        shelfType = getIntent().getStringExtra("ShelfType");
        // 初始化平滑滚动视图
        initCoverFlow();
        // 初始化浮动窗口
        initFlowViews();
        initTitleViews();
        // 设置背景色
        findViewById(R.id.container).setBackground(resourceManager.getDrawable("bookloader_bg"));
        initBitmapOptions();
        // Must run before the adapter is built, because it creates the items and bitmaps arrays
        // that the adapter is given.
        loadBitmaps(shelfType);

        CoverFlowAdapter coverAdapter = new CoverFlowAdapter(this, bitmaps, items);
        coverFlow.setAdapter(coverAdapter);
        // Starting at count / 2 centers the carousel. With 5 slots this is slot 2, where loadItems
        // places the first row; with the minimum of 3 slots it is slot 1, which holds the second
        // row.
        coverFlow.setSelection(coverAdapter.getCount() / 2);
        coverFlow.setOnItemClickListener(new ItemClickListener(this));
    }

    /**
     * Called with a tapped slot. An empty slot only brings up the network dialog, and only when
     * offline.
     */
    void openItem(int position, CoverFlowItemView itemView) {
        Intent intent = new Intent();
        ShelfItem item = getItem(position);

        if (item == null) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                showNetworkDialog();
            }
        } else {
            String modId = item.getBookId();
            // Takes the download path when the file path is null or names a file that does not
            // exist.
            if ((item.getFilePath() == null)
                    || ((item.getFilePath() != null) && (!new File(item
                    .getFilePath()).exists()))) {
                String taskID = null;
                // 遍历任务队列中的任务
                RecordEntry record = null;
                // Uses the first record, in list order, whose value contains the book id. That
                // value becomes the task id, which isInTaskList and hasLocalItem then compare
                // exactly.
                for (int i = 0, size = recordList.size(); i < size; i++) {
                    RecordEntry candidate = recordList.get(i);
                    if (candidate.getValue().contains(modId)) {
                        record = candidate;
                        taskID = candidate.getValue();
                        break;
                    }
                }

                // 检测当前NetWork状态，如果为没网络链接状态弹出网络失效对话框
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    showNetworkDialog();
                    return;
                }

                // 任务既不在队列中也不在本地列表中时，显示进度并开始下载
                if ((taskID != null) && !isInTaskList(taskID)
                        && !hasLocalItem(taskID)) {
                    // A download starts only when a record was found and it is neither queued nor
                    // local; otherwise the tap does nothing more after the network check. The item
                    // shows its progress views, and the status reads as waiting when other tasks
                    // are already queued.
                    itemView.getDownloadIcon().setVisibility(View.GONE);
                    itemView.getProgressBar().setVisibility(View.VISIBLE);
                    itemView.getProgressBackground().setVisibility(View.VISIBLE);
                    itemView.getStatusText().setVisibility(View.VISIBLE);
                    if (((DownloadFunWithIconActivity) context).taskQueue.size() > 0) {
                        itemView.getStatusText().setText(R.string.coverflowitem_waitting);
                    }
                    // The record's index is set to 0 before the record is inserted; the task is
                    // started only if the manager returns one under that name.
                    record.setIndex(0);
                    downloadManager.insertTask(record);
                    DownloadTask downloadTask = downloadManager.findDownloaderByName(taskID);
                    if (downloadTask != null) {
                        downloadTask.start();
                    }
                    ((DownloadFunWithIconActivity) context).playSound(R.raw.clickenter, 0);
                }
                return;
            } else {
                // A non-zero handle means the file opens with the application's file password. The
                // handle is closed at once and serves only as this check, and a zero handle leaves
                // the tap without effect.
                int fileHandle = NativeMethodUtils.Generalfopen(item.getFilePath(), MyApplication.getInstance().getOpenFilePassword());
                if (fileHandle != 0) {
                    NativeMethodUtils.Generalfclose(fileHandle);
                    intent.putExtra("modID", item.getModuleId());
                    intent.putExtra("FileName", item.getFilePath());
                    // ShelfType here is the item's file name without its extension, as set in
                    // loadItems, not the shelf type from the Intent.
                    intent.putExtra("ShelfType", item.getShelfType());
                    // An unset module id (-1) gives no action; startModule does nothing when the
                    // action is null.
                    intent.setAction(IntentActions.storybookAction(item.getModuleId()));
                    playSound(R.raw.clickentermoudle, 0);
                    // Launches only while the first-run flag allows it.
                    startModule(intent);
                }
            }
        }
    }

    private void reloadItems(String level) {
        // Rebuilds items and itemMap only; no bitmaps are decoded again.
        loadItems(level);
    }

    private void initCoverFlow() {
        // 获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;

        coverFlow = (CoverFlow) findViewById(R.id.fancyCoverFlow);
        RelativeLayout.LayoutParams rlp = getRelativeLayoutParams(1280, 424, 0, -20);
        // 居中放置
        rlp.topMargin += ((screenHeight - rlp.height) / 2);
        rlp.leftMargin = ((screenWidth - rlp.width) / 2);

        coverFlow.setLayoutParams(rlp);
    }

    private void loadItems(String level) {
        itemMap.clear();
        String selection = DbUtils.buildCondition("type", level)
                + " and (" + "class" + "=" + 0 + ")";
        // Selects rows whose type matches the shelf level and whose class is 0; the columns are
        // read back by index in the order listed.
        Cursor cursor = getContentResolver().query(StudyProvider.bookUri,
                new String[] { "name", "path", "openmethod", "isdownload",
                        "isupdata", "modID" }, selection, null, null);

        if (cursor != null) {
            int count = cursor.getCount(); // 应用集合
            // At least 3 slots are always created, so a shelf with 0 to 2 books still has 3 slots,
            // with the missing ones left null.
            if (count < 3) {
                count = 3;
            }
            items = new ShelfItem[count];
            bitmaps = new Bitmap[count]; // 同上
            int i = 0;
            int left = 0;
            int right = 0;
            while (cursor.moveToNext()) {
                // The name column passes through AppConstants.getFileName and then loses its last
                // extension only when the dot is past the first character. For example, story.dat
                // gives story, while .dat stays as is. This name later keys the cover image.
                String name = AppConstants.getFileName(cursor.getString(0));
                int index = name.lastIndexOf(".");
                if (index > 0) {
                    name = name.substring(0, index);
                }
                ShelfItem item = new ShelfItem();
                item.setShelfType(name);
                // Column mapping: bookId from name, filePath from path, progress from openmethod,
                // type from isdownload, status from isupdata, and moduleId from modID.
                item.setBookId(cursor.getString(0));
                item.setFilePath(cursor.getString(1));
                item.setProgress(cursor.getInt(2));
                item.setType(cursor.getInt(3));
                item.setStatus(cursor.getInt(4));
                item.setModuleId(cursor.getInt(5));
                if (i > count - 1) { // 防止界面级与ui不对应的情况
                    break;
                }

                // With 3 or fewer slots, rows fill the slots in order from 0, so the first row
                // sits left of the centered slot 1.
                if (count <= 3) { // 该层级下应用小于等于3时的排列方式
                    items[i] = item;
                    bitmaps[i] = null;
                    itemMap.put(i, item);
                } else { // 层级下应用个数大于3时的排列方式：先从中间往右排，再从最左边往右排
                    // Worked example with 5 rows: half is 2, so rows 0 to 2 go to slots 2, 3 and
                    // 4. curIndex then passes the end, so rows 3 and 4 go to slots 0 and 1,
                    // leaving the first row centered. right keeps counting in the else branch so
                    // that curIndex stays out of range.
                    int half = count / 2;
                    int curIndex = right + half;
                    if (curIndex < count) {
                        items[curIndex] = item;
                        bitmaps[curIndex] = null;
                        itemMap.put(curIndex, item);
                        right = right + 1;
                    } else {
                        int curIndex2 = left;
                        items[curIndex2] = item;
                        bitmaps[curIndex2] = null;
                        itemMap.put(curIndex2, item);
                        left = left + 1;
                        right = right + 1;
                    }
                }
                i++;
            }
            cursor.close();
        }
    }

    private void initBitmapOptions() {
        bitmapOptions = new BitmapFactory.Options();
        // inScaled false together with zero densities asks BitmapFactory to decode without density
        // scaling.
        bitmapOptions.inTargetDensity = 0;
        bitmapOptions.inScaled = false;
        bitmapOptions.inDensity = 0;
        bitmapOptions.inPurgeable = true;
    }

    final void loadBitmaps(String level) {
        loadItems(level);
        byte[] data;

        // One handle to the data file serves every lookup in the loop and is closed after it.
        int classFile = NativeMethodUtils.Generalfopen(IntentActions.dataFilePath, MyApplication.getInstance().getOpenFilePassword());

        for (int i = 0, len = bitmaps.length; i < len; i++) { // 条好加载图片
            // Each slot's image is looked up by the item's name, or by bookloader_nobook for an
            // empty slot. A null result leaves that bitmap null.
            data = NativeMethodUtils.GeneralGetImageData(classFile, items[i] == null ? "bookloader_nobook" : items[i].getShelfType(), "");

            if (data != null) {
                bitmaps[i] = BitmapUtils.decode(data);
            }
        }
        NativeMethodUtils.Generalfclose(classFile);
    }

    ShelfItem getItem(int index) {
        return itemMap.get(index);
    }

    /**
     * Compares exactly against the values in localTasks, unlike the substring search over
     * recordList.
     */
    boolean hasLocalItem(String taskId) {
        int size = localTasks.size();
        for (int i = 0; i < size; i++) {
            if (localTasks.get(i).getValue().equals(taskId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares exactly against the values of the queued tasks.
     */
    final boolean isInTaskList(String name) {
        int size = taskQueue.size();
        for (int i = 0; i < size; i++) {
            if (taskQueue.get(i).getValue().equals(name)) { // 内存级
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when a record whose value contains itemID exists and that record is queued or
     * local. A null itemID, or no matching record, gives false.
     */
    final boolean isItemReady(String itemID) {
        if (itemID != null) {
            // 遍历任务队列中的任务
            String taskID = null;
            for (int i = 0, size = recordList.size(); i < size; i++) {
                String value = recordList.get(i).getValue();
                if (value.contains(itemID)) {
                    taskID = value;
                    break;
                }
            }
            return (taskID == null) ? false : (isInTaskList(taskID) || hasLocalItem(taskID));
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver); // 取消广播监听
    }

    private void initTitleViews() {
        ImageView backTitle = (ImageView) findViewById(R.id.title);
        RelativeLayout.LayoutParams rl = getRelativeLayoutParams(97, 97, 60, 40);

        backTitle.setLayoutParams(rl);
        backTitle.setBackground(resourceManager.getSelectorDrawable("fanhui"));

        // Set click event listener for back button
        backTitle.setOnClickListener(new FinishClickListener(this));

        // 文字提示
        bottomImage = (ImageView) findViewById(R.id.buttomimg);

        rl = getRelativeLayoutParams(200, 300, 60, 500);
        bottomImage.setLayoutParams(rl);

        ImageView rightTitle = (ImageView) findViewById(R.id.righttitle);
        rightTitle.setVisibility(View.GONE);
        if (rightTitle.getVisibility() == View.VISIBLE) {
            // 右上角图标，将被隐藏
            rl = getRelativeLayoutParams(186, 144, 1050, 15);
            rightTitle.setLayoutParams(rl);
            rightTitle.setBackground(resourceManager.getDrawable("bookloader_bg_right_icon"));
        }
    }

    private void initFlowViews() {
        final ImageView flowCloud1 = (ImageView) findViewById(R.id.flowC1);
        RelativeLayout.LayoutParams rl = getRelativeLayoutParams(202, 96, 0, 40);
        flowCloud1.setLayoutParams(rl);

        final ImageView flowCloud2 = (ImageView) findViewById(R.id.flowC2);
        rl = getRelativeLayoutParams(202, 96, 0, 180);
        flowCloud2.setLayoutParams(rl);

        // 设置浮动云层一
        flowCloud1.setBackground(resourceManager.getDrawable("submenuufo1"));
        // 设置浮动云层二
        flowCloud2.setBackground(resourceManager.getDrawable("submenuufo2"));
        if (flowAnimator == null) {
            // The first cloud is added with half the screen width and the second with 0. On a
            // repeat call the animator is cleared first, so the clouds are not added twice.
            flowAnimator = new MarqueeAnimator(flowCloud1, (ScreenUtils.screenWidth / 2));
        } else {
            flowAnimator.clear().addView(flowCloud1, (ScreenUtils.screenWidth / 2));
        }
        flowAnimator.addView(flowCloud2, 0);

    }

    private void showHintPopup() {

        // Does nothing until resourceManager, context and bottomImage all exist. The popup is
        // created once and reused until onPause releases it.
        if ((resourceManager != null) && (context != null) && (bottomImage != null)) {
            if (hintPopup == null) {
                hintPopup = new GifImageView(context, resourceManager, "xuehanzi");
            }
            hintPopup.setTargetView(bottomImage);
            hintPopup.start();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only the first focus gain in the activity's life sends message 100 to messageHandler and
        // sets result code 1. Clearing focusPending also lets onResume reload items from then on.
        if (hasFocus && focusPending) {
            Message message = messageHandler.obtainMessage();
            message.what = 100;
            message.sendToTarget();
            focusPending = false;// 只执行一次，Activity生命期内
            final Intent intent = new Intent();
            setResult(1, intent);
        }
    }

    @Override
    protected void onResume() {
        // Re-enables per-draw invalidation of the carousel children each time the activity
        // returns.
        coverFlow.setInvalidate(true);
        super.onResume();
        flowAnimator.start();
        // The first resume skips the reload because onCreate has just loaded the items.
        if (!focusPending) {
            reloadItems(shelfType);
        }
        showHintPopup();
        //背景音乐*
        BackgroundMusic.getInstance(context).resume();
        needsRefresh = true;

        // Cancels the InvalidateResetTask that onPause posted, if the activity returns within 2
        // seconds, along with any other pending callbacks on this handler.
        handler.removeCallbacksAndMessages(null);
        // Setting the first-run flag again re-arms startModule after a launched module returns.
        MyApplication.getInstance().setFirstRun(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        flowAnimator.stop();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The popup is released and dropped only while it is playing; showHintPopup builds a new
        // one on the next resume.
        if ((hintPopup != null) && hintPopup.isPlaying()) {
            hintPopup.pause();
            hintPopup.release();
            hintPopup = null;
        }
        // 暂停背景音乐
        if (needsRefresh) {
            BackgroundMusic.getInstance(context).pause();
        }
        flowAnimator.stop();
        // InvalidateResetTask runs 2000 ms later unless onResume removes it first.
        handler.postDelayed(new InvalidateResetTask(this), 2000);
    }

    void startModule(Intent intent) {
        // A launch needs the first-run flag to be true and a non-null action. resetAppState then
        // clears the flag, so further taps do nothing until onResume sets it again.
        if (isAppReady() && (intent.getAction() != null)) {
            startActivity(intent);
            resetAppState();
        }
    }

    private void resetAppState() {
        MyApplication.getInstance().setFirstRun(false);
    }

    private boolean isAppReady() {
        return MyApplication.getInstance().isFirstRun();
    }

    void showUpdateDialog(final int position, final ShelfItem item,
            final CoverFlowItemView itemView) {
        // Builds a full-screen, focusable popup with confirm and cancel buttons; with a null item
        // nothing is shown.
        if (item != null) {

            View contentView = ViewInflater
                    .inflate2(context,
                            R.layout.coverflow_update_prompt_dialog);
            // 创建一个PopuWidow对象
            final PopupWindow popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);

            LinearLayout rly = (LinearLayout) contentView.findViewById(R.id.cancletask);
            rly.setLayoutParams(createLinearLayoutParams(686, 405, 0, 0));

            LinearLayout mImageView1 = (LinearLayout) contentView.findViewById(R.id.part1);
            LinearLayout.LayoutParams barIconParamsIM = ((DownloadFunWithIconActivity) context).createLinearLayoutParams(175, 50, 20, 15);
            barIconParamsIM.gravity = Gravity.CENTER_VERTICAL;
            mImageView1.setLayoutParams(barIconParamsIM);

            LinearLayout mImageView2 = (LinearLayout) contentView.findViewById(R.id.part2);
            LinearLayout.LayoutParams barIconParamsIM1 = ((DownloadFunWithIconActivity) context).createLinearLayoutParams(373, 43, 0, 90);
            barIconParamsIM1.gravity = Gravity.CENTER_HORIZONTAL;
            mImageView2.setLayoutParams(barIconParamsIM1);

            LinearLayout mImageView4 = (LinearLayout) contentView.findViewById(R.id.part4);
            LinearLayout.LayoutParams barIconParamsIM3 = ((DownloadFunWithIconActivity) context).createLinearLayoutParams(336, 86, 0, 75);
            barIconParamsIM3.gravity = Gravity.CENTER_HORIZONTAL;
            mImageView4.setLayoutParams(barIconParamsIM3);

            //初始化“确定”按钮
            Button bokpc = (Button) contentView.findViewById(R.id.bokpc);
            LinearLayout.LayoutParams params = createLinearLayoutParams(128, 67, 0, 0);
            bokpc.setLayoutParams(params);

            //初始化“取消”按钮
            Button canclepc = (Button) contentView.findViewById(R.id.bcanclepc);
            LinearLayout.LayoutParams paramscanclepc = createLinearLayoutParams(128, 67, 65, 0);
            canclepc.setLayoutParams(paramscanclepc);
            // 需要设置一下此参数，点击外边可消失
            popupWindow.setOutsideTouchable(true);
            popupWindow.update(); //刷新状态
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true); //设置PopupWindow可获得焦点
            // 在屏幕中央显示popupWindow
            popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
            // 使内容视图可获得焦点，以便接收按键事件
            contentView.setFocusableInTouchMode(true);

            // Key events reach this listener because the content view was made focusable just
            // above; the listener is given the popup it works on.
            contentView.setOnKeyListener(new KeyDismissListener(this, popupWindow));

            // The book id is passed to DownloadClickListener as the task id for the confirm
            // button.
            final String taskID = item.getBookId();
            // 确定按钮监听
            bokpc.setOnClickListener(new DownloadClickListener(
                    this, taskID, itemView, popupWindow));

            // 取消按钮的监听
            canclepc.setOnClickListener(new ReturnClickListener(this, item, popupWindow));
        }
    }

}
