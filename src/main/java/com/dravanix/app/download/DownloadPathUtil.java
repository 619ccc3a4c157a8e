/*
 * Returns the shared AppConstants.downloadPath; the Context argument is not read.
 */
package com.dravanix.app.download;

import android.content.Context;

import com.dravanix.common.utils.AppConstants;

public class DownloadPathUtil {

    public static String getDownloadPath(Context ctx){
        return AppConstants.downloadPath;
    }
}
