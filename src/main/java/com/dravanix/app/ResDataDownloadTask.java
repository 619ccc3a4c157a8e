/*
 * Background task that downloads a resource pack from the app's server into a file under the data
 * path and reports percentage progress to the startup activity's progress bar. On the main thread
 * it then records the outcome and schedules the next startup step on the activity's handler.
 * doInBackground, onProgressUpdate and onPostExecute each delegate to a matching helper. startTime
 * is set when the download begins and read by the result step, so its delays count from when the
 * work started. A non-200 reply and an I/O failure both post message 4 at once and end with result
 * "NG".
 */
package com.dravanix.app;

import android.os.AsyncTask;
import android.util.Log;

import com.dravanix.IntentActions;
import com.dravanix.MyApplication;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.HttpClientHolder;
import com.dravanix.common.utils.PrefsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

class ResDataDownloadTask extends AsyncTask<String, Integer, String> {
    private boolean logEnabled = true;
    private String logTag = "dowloadResDataTask";
    /**
     * Written by downloadResData and read by handleDownloadResult to work out the remaining delay.
     */
    long startTime = 0;

    final StartupActivity activity;

    ResDataDownloadTask(StartupActivity activity){
        this.activity = activity;
    }

    protected String downloadResData(String... params) {
        startTime = System.currentTimeMillis();
        String downloadResult = "NG";
        FileOutputStream fileOutput = null;
        InputStream inputStream = null;
        try {
            File tempFile = new File(IntentActions.dataFilePath + AppConstants.resDataFileName);
            fileOutput = new FileOutputStream(tempFile);
            String serverUrl = MyApplication.getInstance().getServerUrl();
            // The server URL is joined directly with the file name, so it must end with a slash.
            String downloadUrl = serverUrl + "ResData5.zpf";
            HttpGet request = new HttpGet(downloadUrl);
            HttpResponse response = HttpClientHolder.getClient().execute(request);
            // An error page is no pack: it goes the way of a failed download.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                // Consuming the body releases the connection held by the shared client before the
                // exception is thrown.
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
                throw new IOException(response.getStatusLine().toString());
            }
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();
            // getContentLength is negative when the server sends no length, and then no progress
            // is published.
            long totalSize = entity.getContentLength();
            int downloadedSize = 0;

            if (inputStream != null) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, len);
                    downloadedSize += len;
                    if (totalSize > 0) {
                        // Example: 512 of 2048 bytes gives 25. Adding an activity.progress offset
                        // of 50 shows 75 on the bar.
                        int progress = (int) ((downloadedSize / (float) totalSize) * 100);
                        publishProgress(progress + activity.progress);
                    }
                }
            }

            fileOutput.flush();
            if (fileOutput != null) {
                fileOutput.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }

            tempFile.renameTo(new File(IntentActions.dataFilePath));
            MyApplication.getInstance().setResourceUpdated(true);
            downloadResult = "OK";
        } catch (ClientProtocolException e) {
            activity.handler.sendEmptyMessage(4);
            if (logEnabled) {
                Log.i(logTag, "downloadCfg ClientProtocolException:" + e.getMessage());
            }
        } catch (IOException e) {
            activity.handler.sendEmptyMessage(4);
            if (logEnabled) {
                Log.i(logTag, "downloadCfg IOException:" + e.getMessage());
            }
        } finally {
            // closeQuietly ignores nulls and exceptions from closing, so this also covers paths
            // that threw before the explicit closes.
            IOUtils.closeQuietly(fileOutput);
            IOUtils.closeQuietly(inputStream);
        }

        return downloadResult;
    }

    /**
     * On "OK" it stores the success flag and the current resource version, clears the cfg-updated
     * flag, and posts message 1 after whatever remains of 5 seconds since startTime. Otherwise it
     * posts message 3 after whatever remains of 7 seconds. Example: a 2-second download posts
     * message 1 after 3 seconds. A download longer than 5 seconds gives a negative delay, which
     * Handler treats as zero.
     */
    protected void handleDownloadResult(String result) {
        super.onPostExecute(result);
        if (logEnabled) {
            Log.i(logTag, result);
        }
        // result is always "OK" or "NG", because downloadResData returns only those two values.
        if (result.equals("OK")) {
            PrefsUtils.putInt(activity.appContext, "download_res_succeed", 1);
            MyApplication.getInstance().setResourceUpdated(true);
            PrefsUtils.putInt(activity.appContext, PrefsUtils.resVersionKey,
                    MyApplication.getInstance().getResVersionCode());
            MyApplication.getInstance().setCfgUpdated(false);
            activity.handler.sendEmptyMessageDelayed(1, 5000 - (System.currentTimeMillis() - startTime));
        } else {
            activity.handler.sendEmptyMessageDelayed(3, 7000 - (System.currentTimeMillis() - startTime));
        }
    }

    protected void handleProgress(Integer... values) {
        super.onProgressUpdate(values);
        // Only the first value is read, because publishProgress in this task always passes a
        // single value.
        activity.progressBar.setProgress(values[0]);
    }

    @Override
    protected String doInBackground(String... params) {
        return downloadResData(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleDownloadResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        handleProgress(values);
    }
}
