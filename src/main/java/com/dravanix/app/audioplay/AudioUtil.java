/*
 * Static helpers for the audio player: they turn millisecond values into "MM:SS" text or seconds,
 * read a file's total time and lyrics through NativeMethodUtils after opening it with the
 * application's open-file password, and turn stored path strings into AudioItem titles and URLs.
 * buildAudioList makes the first page of at most maxItems + 1 items, and appendAudioItems adds the
 * rest of the same list starting right after it. To cover every path once, pass both the same path
 * list and call them in that order.
 */
package com.dravanix.app.audioplay;

import android.content.Context;
import android.util.Log;

import com.dravanix.MyApplication;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.NativeMethodUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AudioUtil {
    private static final char[] keyChars = "91258976455555550abcdef".toCharArray();
    public static String secretId = "YOUR_APP_ID";
    public static String defaultCode = "0";
    public static String keyName = "demoKeyName";
    public static String encodedName = "%E8%94%B5%E9%AD%ED";
    private static String logTag = "AudioUtil";
    /**
     * This is the last index buildAudioList adds before it stops. With 7 it returns up to 8 items
     * (indexes 0 to 7), and appendAudioItems starts at index 8.
     */
    private static int maxItems = 7;
    static List<String> pathList = new ArrayList();

    public static int getAudioDuration(String filePath) {
        // Opens the file through the native layer with the app's password and passes the returned
        // handle straight to the total-time call.
        return NativeMethodUtils.MusicGetTotoalTime(NativeMethodUtils.Musicfopen(filePath, MyApplication.getInstance().getOpenFilePassword()));
    }

    public static String formatTime(double timeMs) {
        // Minutes wrap at 60 and hours are dropped. For example, 125000 gives 125 s, which is 2
        // minutes and 5 seconds, so "02:05"; 3725000 gives 62 minutes and is also shown as
        // "02:05".
        double totalSeconds = timeMs / 1000.0D;
        double minutes = totalSeconds / 60.0D;
        int totalMinutes = (int)minutes;
        int displayMinutes = totalMinutes % 60;
        double remainingSeconds = totalSeconds % 60.0D;
        int displaySeconds = (int)remainingSeconds;
        return String.format("%02d:%02d", displayMinutes, displaySeconds);
    }

    /**
     * A path without the separator is used whole as the URL. Otherwise the text after the last
     * separator is the URL, and the name before the separator, without its folder and suffix, is
     * the title.
     */
    public static ArrayList<AudioItem> buildAudioList(Context context, List<String> filePaths) {
        ArrayList<AudioItem> audioList = new ArrayList();
        String title = null;
        String url = null;
        // Titles drop this many trailing characters, so each name is expected to end with
        // AppConstants.fileSuffix.
        int suffixLength = AppConstants.fileSuffix.length();
        int currentItem = 0;
        Iterator<String> iterator = filePaths.iterator();

        while(iterator.hasNext()) {
            String filePath = iterator.next();
            int separatorIndex = filePath.lastIndexOf(AudioSeparator.SEPARATOR);
            Log.i("getAudiosData", "info:" + filePath + " temp:" + separatorIndex);
            if (separatorIndex == -1) {
                // A bare path is also its own URL, so the item below takes its title from the file
                // name of the path itself.
                title = filePath.substring(0, filePath.length() - suffixLength);
                url = filePath;
            } else {
                // Takes only the file name between the last folder separator before the separator
                // and the separator itself; for "dir/name<suffix><sep>url" this is "name<suffix>".
                String intermediateString = filePath.substring(filePath.lastIndexOf(File.separator, separatorIndex) + 1, separatorIndex);
                title = intermediateString.substring(0, intermediateString.length() - suffixLength);
                url = filePath.substring(separatorIndex + 1, filePath.length());
            }

            AudioItem audioItem = new AudioItem();
            // A real URL names the item after its own file name, shown through toDisplayName. A
            // URL of "null" or empty falls back to the local title and to a server URL built from
            // the text before the separator.
            if (!url.equals("null") && !url.equals("")) {
                String fileName = AppConstants.toDisplayName(AppConstants.getFileName(url));
                fileName = fileName.substring(0, fileName.length() - suffixLength);
                audioItem.setTitle(fileName);
                audioItem.setUrl(url);
            } else {
                audioItem.setTitle(title);
                audioItem.setUrl(MyApplication.getInstance().getServerUrl() + filePath.substring(0, separatorIndex));
            }

            audioList.add(audioItem);
            // The check runs after the add, so the item at index maxItems is still included.
            if (currentItem == maxItems) {
                break;
            }

            ++currentItem;
        }

        return audioList;
    }

    public static void appendAudioItems(Context context, List<String> filePaths, ArrayList<AudioItem> audioList) {
        String title = null;
        String url = null;
        int suffixLength = AppConstants.fileSuffix.length();
        int currentItem = maxItems + 1;

        // Every path from index maxItems + 1 on must contain the separator, because this loop has
        // no branch for a path without one.
        for(int totalItems = filePaths.size(); currentItem < totalItems; ++currentItem) {
            String filePath = filePaths.get(currentItem);
            int separatorIndex = filePath.lastIndexOf(AudioSeparator.SEPARATOR);
            String intermediateString = filePath.substring(filePath.lastIndexOf(File.separator, separatorIndex) + 1, separatorIndex);
            title = intermediateString.substring(0, intermediateString.length() - suffixLength);
            url = filePath.substring(separatorIndex + 1, filePath.length());
            AudioItem audioItem = new AudioItem();
            if (!url.equals("null") && !url.equals("")) {
                String fileName = AppConstants.toDisplayName(AppConstants.getFileName(url));
                fileName = fileName.substring(0, fileName.length() - suffixLength);
                audioItem.setTitle(fileName);
                audioItem.setUrl(url);
            } else {
                audioItem.setTitle(title);
                audioItem.setUrl(MyApplication.getInstance().getServerUrl() + filePath.substring(0, separatorIndex));
            }

            audioList.add(audioItem);
        }

    }

    public static int getSeconds(double timeMs) {
        // Gives only the seconds within the minute; 125000 ms gives 5.
        return (int)(timeMs / 1000.0D % 60.0D);
    }

    public static String getLyricsText(String filePath) {
        return NativeMethodUtils.MusicGetTagLyrics(NativeMethodUtils.Musicfopen(filePath, MyApplication.getInstance().getOpenFilePassword()));
    }
}
