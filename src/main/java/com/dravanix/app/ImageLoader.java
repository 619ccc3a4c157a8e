/*
 * Loads images for views on background threads and hands the results back through ImageCallback on
 * the loader's handler thread. display starts a thread running LoadTask, which waits on loadLock
 * while loading is disabled and then calls loadInto. loadInto serves a drawable from a
 * soft-reference cache or calls decodeDrawable, which reads the cache directory's tmp folder or
 * the image directory, downloading into the latter first, or reads straight from the network when
 * external storage is not mounted. Results go out as DisplayTask, LoadedTask or FailedTask posted
 * to mainHandler.
 */
package com.dravanix.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import com.dravanix.common.utils.AppConstants;
import com.dravanix.ui.ImageUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {
    public static String appFlag = "0";
    public static String appId = "YOUR_APP_ID";
    public static String channelName = "mingDianKK";
    public static String encodedTag = "%E8%94%B5%E9%AD%ED";
    private static final char[] hexDigits = "91258976455555550abcdef".toCharArray();
    /**
     * Used only for the tmp-folder decode: RGB_565 with inSampleSize 4, so a 400 x 400 image
     * decodes to 100 x 100 at two bytes per pixel.
     */
    private BitmapFactory.Options decodeOptions;
    /**
     * Cleared by disableLoading and set by enableLoading or wakeWaiters. LoadTask waits while it
     * is false, and DisplayTask and LoadedTask skip their callbacks while it is false.
     */
    boolean loadEnabled = true;
    /**
     * Monitor that LoadTask waits on and wakeWaiters notifies under.
     */
    Object loadLock = new Object();
    /**
     * Upper end, inclusive, of the position range set by setVisibleRange; LoadTask checks a view's
     * position against it.
     */
    int maxIndex = 0;
    /**
     * Lower end, inclusive, of that range; both ends start at 0.
     */
    int minIndex = 0;
    /**
     * Bound to the looper of the thread that constructs the loader, and that thread runs every
     * DisplayTask, LoadedTask and FailedTask.
     */
    final Handler mainHandler = new Handler();
    /**
     * Set and cleared together with loadEnabled by enable/disableLoading, but wakeWaiters leaves
     * it unchanged; LoadTask's first load needs both to be true.
     */
    boolean loadVisible = true;
    /**
     * Soft references let the GC reclaim cached drawables under memory pressure. A cleared entry
     * is decoded again. The loading threads share the map, so it is synchronized.
     */
    private Map<String, SoftReference<Drawable>> drawableCache = Collections.synchronizedMap(new HashMap<>());

    public ImageLoader() {
        initDecodeOptions();
    }

    /**
     * Runs on a LoadTask thread. A live cached drawable is posted as a DisplayTask. Otherwise the
     * image is decoded, cached only when non-null, and posted as a LoadedTask even when null. Any
     * IOException or RuntimeException is posted as a FailedTask, and a null view does nothing.
     */
    void loadInto(String url, ImageView view, ImageCallback callback, boolean loadAsync, int position) {
        Drawable cachedDrawable;
        if (view != null) {
            if (this.drawableCache.containsKey(url) && (cachedDrawable = this.drawableCache.get(url).get()) != null) {
                this.mainHandler.post(new DisplayTask(this, callback, view, cachedDrawable, position, url));
                return;
            }
            int key = -1;
            try {
                String tag = null;
                if (tag != null) {
                    String idTag = tag.substring(0, tag.indexOf("_"));
                    if (idTag != null) {
                        key = Integer.valueOf(idTag).intValue();
                    }
                }
                Drawable decodedDrawable = decodeDrawable(url, key, loadAsync);
                if (decodedDrawable != null) {
                    this.drawableCache.put(url, new SoftReference<>(decodedDrawable));
                }
                this.mainHandler.post(new LoadedTask(this, callback, view, decodedDrawable, position));
            } catch (IOException | RuntimeException e) {
                this.mainHandler.post(new FailedTask(this, callback, view, position));
                e.printStackTrace();
            }
        }
    }

    /**
     * Locates the image by the file name taken from the URL, URL-decoded and then encoded by
     * AppConstants. With storage mounted it reads the tmp folder of the cache path with
     * decodeOptions if the file is there, and otherwise reads the image directory, downloading
     * into it first. Without storage it reads the URL directly, cropping when loadAsync is true.
     */
    public Drawable decodeDrawable(String url, int key, boolean loadAsync) throws IOException {
        String fileName = URLDecoder.decode(ImageUtils.decodeUrlFileName(url));
        Drawable drawable = null;
        // "mounted" is Environment.MEDIA_MOUNTED, storage that can be read and written; any other
        // state skips both file locations.
        if (Environment.getExternalStorageState().equals("mounted")) {
            File tmpFile = new File(new StringBuilder(String.valueOf(AppConstants.getCachePath())).append("tmp/").append(AppConstants.encodeFileName(fileName)).toString());
            if (tmpFile.exists()) {
                FileInputStream fileInputStream = new FileInputStream(tmpFile);
                System.gc();
                drawable = Drawable.createFromResourceStream(null, null, fileInputStream, "", this.decodeOptions);
                fileInputStream.close();
            } else {
                File imgFile = new File(new StringBuilder(String.valueOf(AppConstants.imageDir)).append(AppConstants.encodeFileName(fileName)).toString());
                if (!imgFile.exists()) {
                    // Download next to the image directory's file and rename it when whole, then
                    // decode from the saved file. A broken download leaves no image file.
                    File partFile = new File(imgFile.getPath() + AppConstants.TEMP_SUFFIX);
                    InputStream inputStream = new URL(url).openStream();
                    DataInputStream dataInputStream = new DataInputStream(inputStream);
                    FileOutputStream fileOutputStream = new FileOutputStream(partFile);
                    byte[] buffer = new byte[1024];
                    // Copies the stream in 1 KB chunks until read returns -1 at end of stream.
                    while (true) {
                        int len = dataInputStream.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, len);
                    }
                    inputStream.close();
                    dataInputStream.close();
                    fileOutputStream.close();
                    partFile.renameTo(imgFile);
                    // Calls itself again so that the image file, now present, is decoded by the
                    // branch below.
                    return decodeDrawable(url, key, loadAsync);
                }
                FileInputStream fileInputStream2 = new FileInputStream(imgFile);
                if (loadAsync) {
                    drawable = Drawable.createFromStream(fileInputStream2, "");
                } else {
                    drawable = Drawable.createFromStream(fileInputStream2, "");
                }
                fileInputStream2.close();
            }
        } else if (loadAsync) {
            Bitmap bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
            // Crops 437 x 332 at (31, 28). createBitmap throws unless the image is at least 468 x
            // 360; loadInto reports that, or an undecodable image, as a failed load.
            drawable = new BitmapDrawable(Bitmap.createBitmap(bitmap, 31, 28, 437, 332));
        } else {
            // Without storage and without loadAsync, the image is decoded straight from the URL
            // stream, uncropped.
            drawable = Drawable.createFromStream(new URL(url).openStream(), "");
        }
        return drawable;
    }

    /**
     * Sets both flags but does not notify, so LoadTask threads already waiting on loadLock stay
     * blocked until wakeWaiters runs.
     */
    public void enableLoading() {
        this.loadEnabled = true;
        this.loadVisible = true;
    }

    /**
     * A min greater than max is ignored and the old range is kept. For example, (5, 2) changes
     * nothing, while (2, 5) admits positions 2 to 5.
     */
    public void setVisibleRange(int min, int max) {
        if (min <= max) {
            this.minIndex = min;
            this.maxIndex = max;
        }
    }

    /**
     * Starts one new thread per request and returns at once; the result arrives later through
     * callback on mainHandler's thread.
     */
    public void display(ImageView view, String url, ImageCallback callback, boolean loadAsync, int position) {
        Thread thread = new Thread(new LoadTask(this, url, view, callback, loadAsync, position));
        thread.start();
    }

    /**
     * After this, new LoadTask threads block on loadLock, and result tasks already posted drop
     * their callbacks until loading is enabled again.
     */
    public void disableLoading() {
        this.loadEnabled = false;
        this.loadVisible = false;
    }

    /**
     * Sets loadEnabled before notifying so that woken threads see it as true. loadVisible keeps
     * its value, so after disableLoading a woken LoadTask skips its first loadInto call.
     */
    public void wakeWaiters() {
        this.loadEnabled = true;
        synchronized (this.loadLock) {
            this.loadLock.notifyAll();
        }
    }

    /**
     * Called from the constructor. Zero densities with inScaled false keep the decoded size at the
     * sampled size instead of scaling it to a screen density.
     */
    public void initDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inTargetDensity = 0;
        options.inScaled = false;
        options.inDensity = 0;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = 4;
        this.decodeOptions = options;
    }
}
