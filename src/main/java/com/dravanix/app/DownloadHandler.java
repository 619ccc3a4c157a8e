/*
 * Updates the download screen from messages, choosing the action by what. Most cases walk the
 * list's visible positions and find each row by the id that DownloadAdapter.getView sets to its
 * position. They match the row against msg.obj through the title view's tag or text. Then they set
 * the download button's text, background, tag and enabled state, and sometimes the progress bar;
 * only the first matching row is changed. Other cases refresh the adapter, attach it, reload the
 * classes, or show a network-inactive toast and finish the activity. The button tags written here
 * are the ones DownloadClickListener reads on the next press.
 */
package com.dravanix.app;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravanix.R;
import com.dravanix.db.entity.RecordEntry;
import com.dravanix.ui.ViewInflater;
import com.dravanix.ui.myControl.CustomToast;

class DownloadHandler extends Handler {
    final DownloadActivity activity;

    /**
     * Handler() binds to the Looper of the constructing thread, so messages run on that thread.
     */
    DownloadHandler(final DownloadActivity activity) {
        this.activity = activity;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1: {
                // Progress update for the visible row whose title tag matches the file name
                int firstItemPos = this.activity.detailListView.getFirstVisiblePosition();
                int lastItemPos = this.activity.detailListView.getLastVisiblePosition();
                String name = (String) msg.obj;
                // arg1 carries the progress as a percentage. The bar is only updated if the row is
                // on screen.
                int progress = msg.arg1;
                for (int i = firstItemPos; i <= lastItemPos; i++) {
                    View bookItem = this.activity.detailListView.findViewById(i);
                    if (bookItem != null
                            && name.equals((String) ((TextView) bookItem.findViewById(R.id.download_title)).getTag())) {
                        Button btn = (Button) bookItem.findViewById(R.id.download_btn_download);
                        // The button is enabled again here because binding or starting a download
                        // disables it while its status is pending.
                        btn.setEnabled(true);
                        btn.setText(R.string.download_status_stop);
                        btn.setBackgroundResource(R.drawable.download_status_cancle_shape);
                        btn.setTag("Stop");
                        ProgressBar progressBar = (ProgressBar) bookItem.findViewById(R.id.download_progress);
                        progressBar.setProgress(progress);
                        // At 100 the bar is hidden (GONE) and the button shows delete, while
                        // its tag stays "Stop".
                        if (progress == 100) {
                            progressBar.setVisibility(View.GONE);
                            btn.setText(R.string.download_status_delete);
                            btn.setBackgroundResource(R.drawable.download_status_delete_shape);
                        }
                        // This leaves the row loop after the first match. The outer break below
                        // leaves the switch.
                        break;
                    }
                }
                break;
            }
            case 11: {
                // A dialog may not exist yet when the network error arrives, so it is dismissed
                // only if set.
                if (this.activity.loadingDialog != null) {
                    this.activity.loadingDialog.dismiss();
                }
                CustomToast toast = new CustomToast(this.activity.context);
                View toastView = ViewInflater.inflate2(this.activity.context, R.layout.mytoast);
                ImageView image = (ImageView) toastView.findViewById(R.id.loadingAnimation);
                ((TextView) toastView.findViewById(R.id.loadingText)).setText(R.string.network_inactive);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inTargetDensity = 0;
                // With inScaled false and no densities set, the error image is decoded at its
                // native pixel size, without density scaling.
                options.inScaled = false;
                options.inDensity = 0;
                options.inPurgeable = true;
                options.inInputShareable = true;
                image.setImageBitmap(BitmapFactory.decodeResource(this.activity.context.getResources(), R.drawable.wifi_error,
                        options));
                toast.setContentView(toastView);
                toast.show();
                // The toast and the finish are posted on the image view for 1500 ms later, so the
                // message is seen before the screen closes.
                image.postDelayed(new DismissDialogAndFinish(this, toast), 1500L);
                break;
            }
            case 3: {
                int first = this.activity.detailListView.getFirstVisiblePosition();
                int last = this.activity.detailListView.getLastVisiblePosition();
                String name = (String) msg.obj;
                for (int i = first; i <= last; i++) {
                    View bookItem = this.activity.detailListView.findViewById(i);
                    if (bookItem != null
                            && name.equals((String) ((TextView) bookItem.findViewById(R.id.download_title)).getTag())) {
                        Button btn = (Button) bookItem.findViewById(R.id.download_btn_download);
                        // A finished book gets the "Delete" tag, and its row blocks focus on its
                        // children the way getView treats index 1 entries.
                        btn.setTag("Delete");
                        ((ProgressBar) bookItem.findViewById(R.id.download_progress)).setVisibility(View.GONE);
                        btn.setText(R.string.download_status_delete);
                        btn.setBackgroundResource(R.drawable.download_status_delete_shape);
                        ((LinearLayout) bookItem).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        break;
                    }
                }
                break;
            }
            case 4: {
                // This matches on containment, not equality, so every remoteBooks entry whose
                // value holds the name is dropped before the manager is told about the network
                // error.
                for (int k = 0; k < this.activity.remoteBooks.size(); k++) {
                    if (this.activity.remoteBooks.get(k).getValue().contains((String) msg.obj)) {
                        this.activity.remoteBooks.removeAt(k);
                    }
                }
                this.activity.downloadManager.onNetworkError();
                int first = this.activity.detailListView.getFirstVisiblePosition();
                int last = this.activity.detailListView.getLastVisiblePosition();
                String name = (String) msg.obj;
                for (int i = first; i <= last; i++) {
                    View bookItem = this.activity.detailListView.findViewById(i);
                    if (bookItem != null
                            && name.equals((String) ((TextView) bookItem.findViewById(R.id.download_title)).getTag())) {
                        Button btn = (Button) bookItem.findViewById(R.id.download_btn_download);
                        btn.setEnabled(true);
                        btn.setText(R.string.download_status_download);
                        btn.setBackgroundResource(R.drawable.download_status_download_shape);
                        // The row returns to a restartable state with empty progress.
                        btn.setTag("Restart");
                        ((ProgressBar) bookItem.findViewById(R.id.download_progress)).setProgress(0);
                        break;
                    }
                }
                break;
            }
            case 6: {
                int first = this.activity.detailListView.getFirstVisiblePosition();
                int last = this.activity.detailListView.getLastVisiblePosition();
                String name = (String) msg.obj;
                for (int i = first; i <= last; i++) {
                    View bookItem = this.activity.detailListView.findViewById(i);
                    if (bookItem != null
                            && name.contains((String) ((TextView) bookItem.findViewById(R.id.download_title)).getText())) {
                        Button btn = (Button) bookItem.findViewById(R.id.download_btn_download);
                        btn.setEnabled(true);
                        btn.setText(R.string.download_status_download);
                        btn.setBackgroundResource(R.drawable.download_status_download_shape);
                        btn.setTag("OK");
                        break;
                    }
                }
                break;
            }
            case 8: {
                // The status and downloaders are refreshed before the row is reset, so the adapter
                // state is current when the row changes.
                this.activity.refreshStatus();
                this.activity.downloadManager.refreshDownloaders();
                int first = this.activity.detailListView.getFirstVisiblePosition();
                int last = this.activity.detailListView.getLastVisiblePosition();
                String name = (String) msg.obj;
                for (int i = first; i <= last; i++) {
                    View bookItem = this.activity.detailListView.findViewById(i);
                    TextView nameTextView = bookItem == null ? null : (TextView) bookItem.findViewById(R.id.download_title);
                    // A missing row leaves the title view null, so one check covers both.
                    if (nameTextView != null && name.contains((String) nameTextView.getTag())) {
                        Button btn = (Button) bookItem.findViewById(R.id.download_btn_download);
                        btn.setText(R.string.download_status_download);
                        btn.setBackgroundResource(R.drawable.download_status_download_shape);
                        btn.setTag("Restart");
                        btn.setEnabled(true);
                        ((ProgressBar) bookItem.findViewById(R.id.download_progress)).setProgress(0);
                        break;
                    }
                }
                break;
            }
            case 9:
                this.activity.listAdapter.notifyDataSetChanged();
                break;
            case 10: {
                // The classes are refreshed first, and the loading dialog is dismissed afterwards.
                this.activity.refreshClasses();
                this.activity.loadingDialog.dismiss();
                break;
            }
            case 12: {
                int first = this.activity.detailListView.getFirstVisiblePosition();
                int last = this.activity.detailListView.getLastVisiblePosition();
                String name = (String) msg.obj;
                for (int i = first; i <= last; i++) {
                    View bookItem = this.activity.detailListView.findViewById(i);
                    if (bookItem != null
                            && name.equals((String) ((TextView) bookItem.findViewById(R.id.download_title)).getTag())) {
                        // The button moves to the stop state without touching progress, and is
                        // enabled so the user can stop.
                        Button btn = (Button) bookItem.findViewById(R.id.download_btn_download);
                        btn.setEnabled(true);
                        btn.setText(R.string.download_status_stop);
                        btn.setBackgroundResource(R.drawable.download_status_cancle_shape);
                        btn.setTag("Stop");
                        break;
                    }
                }
                break;
            }
            case 20:
                // The adapter is attached first, then the controller is allowed to load images for
                // the rows it builds.
                this.activity.detailListView.setAdapter(this.activity.listAdapter);
                this.activity.downloadController.enableLoading();
                break;
            case 21:
                this.activity.listAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}
