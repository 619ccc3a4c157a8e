/*
 * Binds the activity's filteredBooks list to list rows. Each row is inflated and sized once, then
 * reused through a DownloadItemViewHolder kept as the view's tag. For each position, getView
 * re-reads the entry's progress and looks up any download task by file name. It also asks the
 * activity's downloadController for a cover image. It then sets the download button's text,
 * background, tag and enabled state from the entry's download state, index and order, and from
 * whether the book is local or remote. The row id is set to the position and the title is tagged
 * with the display name. DownloadHandler and onImageLoaded use these to find a visible row, and
 * DownloadClickListener reads the button tags to pick its action.
 */
package com.dravanix.app;

import android.content.ContentValues;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravanix.R;
import com.dravanix.app.download.DownloadTask;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.common.utils.SizeUtils;
import com.dravanix.db.StudyProvider;
import com.dravanix.db.entity.RecordEntry;
import com.dravanix.ui.ImageUtils;
import com.dravanix.ui.ViewInflater;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Also serves as the image callback: getView passes the row position to display, and that same
 * position comes back in onImageLoaded.
 */
class DownloadAdapter extends BaseAdapter implements ImageCallback {
    final DownloadActivity activity;

    DownloadAdapter(DownloadActivity activity) {
        this.activity = activity;
    }

    /**
     * Sets isupdata and isfinished to 0 on every download row whose title equals the given name.
     * For example, x"y.pdf gives the selection title="x""y.pdf". A null name becomes the text
     * "null" through String.valueOf.
     */
    final void resetDownloadState(String filepathname) {
        ContentValues cv = new ContentValues();
        // Quotes inside the title are doubled so the selection stays one quoted value
        filepathname = "title=\"" + String.valueOf(filepathname).replace("\"", "\"\"") + "\"";
        cv.put("isupdata", (Integer) 0);
        cv.put("isfinished", (Integer) 0);
        DbUtils.update(this.activity.context, StudyProvider.downloadUri, cv, filepathname);
    }

    /**
     * A loaded cover goes to the row that shows its position now (rows carry their position as
     * id); a cover that can't be had leaves the default image.
     */
    @Override
    public void onImageLoaded(ImageView imageView, Drawable drawable, int position) {
        // The lookup works because getView sets each row's id to its position. If the row has
        // scrolled away, nothing is found and the loaded image is dropped.
        View row = this.activity.detailListView.findViewById(position);
        if (drawable != null && row != null) {
            ((ImageView) row.findViewById(R.id.download_img)).setImageDrawable(drawable);
        }
    }

    /**
     * Nothing to undo: getView already set the default cover before it asked for the image.
     */
    @Override
    public void onImageFailed(ImageView imageView, int position) {
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.activity.filteredBooks.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return this.activity.filteredBooks.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        // Every row reports id 0. Rows are told apart by the view id that getView sets, not by
        // this value.
        return 0L;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordEntry entry = this.activity.filteredBooks.get(position);
        String filepathname = entry.getValue();
        // Progress is read from the activity on every bind, so the branches below test the latest
        // value against 100.
        entry.setProgress(this.activity.queryProgress(filepathname));
        // The task is null when the manager has no downloader for this name. Several branches
        // below depend on that.
        DownloadTask task = this.activity.downloadManager.findDownloaderByName(filepathname);
        String displayName = ImageUtils.stripDirectory(filepathname);
        View itemView;
        DownloadItemViewHolder holder;
        if (convertView == null) {
            // A new row is sized and scaled here only. A recycled row keeps the layout it got when
            // it was first built.
            itemView = ViewInflater.inflate2(this.activity, R.layout.download_right_listview_item);
            holder = new DownloadItemViewHolder(this.activity);
            holder.title = (TextView) itemView.findViewById(R.id.download_title);
            holder.size = (TextView) itemView.findViewById(R.id.download_size);
            holder.downloadButton = (Button) itemView.findViewById(R.id.download_btn_download);
            holder.updateButton = (Button) itemView.findViewById(R.id.download_btn_update);
            holder.progressBar = (ProgressBar) itemView.findViewById(R.id.download_progress);
            holder.image = (ImageView) itemView.findViewById(R.id.download_img);
            holder.downloadButton.setFocusable(true);
            holder.image.setLayoutParams(this.activity.rowImageParams);
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.title.setLayoutParams(this.activity.rowTitleParams);
            holder.size.setLayoutParams(this.activity.rowSizeParams);
            // Scaling happens only on inflation, so a recycled row is never scaled twice.
            float textSize = holder.title.getTextSize() * this.activity.scaleRatio;
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.size.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            float buttonTextSize = holder.downloadButton.getTextSize() * this.activity.scaleRatio;
            holder.updateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            holder.downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            // The activity's shared button params get the cover's height before each use, so both
            // buttons match the image height on every row.
            this.activity.rowDownloadButtonParams.height = holder.image.getLayoutParams().height;
            holder.downloadButton.setLayoutParams(this.activity.rowDownloadButtonParams);
            this.activity.rowUpdateButtonParams.height = holder.image.getLayoutParams().height;
            holder.updateButton.setLayoutParams(this.activity.rowUpdateButtonParams);
            // -1 is the ARGB int with all bits set, which is opaque white.
            holder.updateButton.setTextColor(-1);
            holder.downloadButton.setTextColor(-1);
            ((LinearLayout) itemView.findViewById(R.id.dpcontaint)).setLayoutParams(this.activity.rowProgressContainerParams);
            holder.progressBar.setLayoutParams(this.activity.rowProgressBarParams);
            // The holder is stored as the tag so the else branch can get it back from a recycled
            // view.
            itemView.setTag(holder);
        } else {
            holder = (DownloadItemViewHolder) convertView.getTag();
            itemView = convertView;
        }
        // Cover image name: file name without its extension, URL-encoded with %20 for spaces
        String imageName = null;
        try {
            // The whole value, directories included, loses its last EXT_LENGTH characters and gets
            // .png added. It is then form-encoded, so a '/' becomes %2F.
            imageName = URLEncoder.encode(filepathname.substring(0,
                    filepathname.length() - AppConstants.EXT_LENGTH) + ".png", "UTF-8");
            // URLEncoder writes spaces as '+', which in a URL path is not a space.
            imageName = imageName.replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        boolean marked = filepathname.contains(AppConstants.MARKER);
        // The default cover is set before the request, so a recycled row never shows the previous
        // book's cover while the new one loads.
        holder.image.setImageResource(R.drawable.download_cover);
        this.activity.downloadController.display(holder.image, this.activity.imageBaseUrl + imageName,
                this, marked, position);
        holder.progressBar.setVisibility(View.VISIBLE);
        // The position goes on the progress bar's tag. DownloadClickListener reads an Integer
        // position tag from the row to find the entry in filteredBooks.
        holder.progressBar.setTag(Integer.valueOf(position));
        // The full path is kept on the size view's tag.
        holder.size.setTag(filepathname);
        holder.title.setText(displayName.substring(0, displayName.length() - AppConstants.EXT_LENGTH));
        // The title tag holds the display name with its extension. DownloadHandler compares
        // msg.obj against it to find this row.
        holder.title.setTag(displayName);
        float sizeMb = entry.getSize() * 1.0F / SizeUtils.BYTES_PER_MB;
        // A size that rounds to exactly 0 MB is shown as 1. For example, an entry of 0 bytes gives
        // 0.0, so it is formatted as 1.0.
        String sizeText = SizeUtils.format(Float.compare(sizeMb, 0.0F) == 0 ? 1.0F : sizeMb, SizeUtils.SIZE_PATTERN);
        holder.size.setText(sizeText + SizeUtils.UNIT_SUFFIX);
        // Index 1 entries block focus on their children. Others let the row take focus before its
        // children.
        if (entry.getIndex() == 1) {
            // This first pass sets the bar and the background only. The chain from the
            // download-state check onward may change both again.
            if (this.activity.hasLocalBook(entry.getValue())) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.downloadButton.setBackgroundResource(R.drawable.download_status_wait_shape);
            } else if (this.activity.hasRemoteBook(entry.getValue())) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.downloadButton.setBackgroundResource(R.drawable.download_status_cancle_shape);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.downloadButton.setText(R.string.download_status_delete);
                holder.downloadButton.setBackgroundResource(R.drawable.download_status_delete_shape);
            }
            ((LinearLayout) itemView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        } else {
            ((LinearLayout) itemView).setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            // A finished non-index-1 entry shows an empty bar rather than a full one.
            if (entry.getProgress() == 100) {
                holder.progressBar.setProgress(0);
            } else {
                holder.progressBar.setProgress(entry.getProgress());
            }
        }
        holder.updateButton.setText(R.string.download_status_update);
        // Starts invisible. It is shown only for index 1 entries with order 1 that are neither
        // local nor remote books.
        holder.updateButton.setVisibility(View.INVISIBLE);
        holder.updateButton.setBackgroundResource(R.drawable.download_status_update_shape);
        // An entry in download state 1 with a live task takes precedence over the index and
        // local/remote checks. If the task's status is 1, the button is disabled until a
        // DownloadHandler progress or stop message enables it again.
        if (entry.getDownloadState() == 1 && task != null) {
            if (task.getStatus() == 1) {
                holder.downloadButton.setText(R.string.download_status_stop);
                holder.downloadButton.setBackgroundResource(R.drawable.download_status_cancle_shape);
                holder.downloadButton.setTag("Stop");
                holder.downloadButton.setEnabled(false);
            } else if (entry.getProgress() == 100) {
                holder.downloadButton.setText(R.string.download_status_delete);
                holder.downloadButton.setTag("Delete");
                holder.downloadButton.setBackgroundResource(R.drawable.download_status_delete_shape);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.downloadButton.setText(R.string.download_status_download);
                holder.downloadButton.setTag("Restart");
                holder.downloadButton.setBackgroundResource(R.drawable.download_status_download_shape);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(entry.getProgress());
            }
        } else if (entry.getIndex() == 1) {
            if (this.activity.hasLocalBook(entry.getValue())) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.updateButton.setVisibility(View.GONE);
                holder.downloadButton.setText(R.string.download_status_wait);
                holder.downloadButton.setTag("Wait");
            } else {
                holder.downloadButton.setText(R.string.download_status_delete);
                holder.downloadButton.setBackgroundResource(R.drawable.download_status_delete_shape);
                holder.downloadButton.setEnabled(true);
                // The book that is currently open cannot be deleted. The open path is reduced to
                // its display name and compared with this row's name.
                if (this.activity.openBookPath != null
                        && AppConstants.toDisplayName(AppConstants.getFileName(this.activity.openBookPath)).equals(displayName)) {
                    holder.downloadButton.setEnabled(false);
                }
                holder.progressBar.setVisibility(View.GONE);
                // This branch is only reached when hasLocalBook is false, so whether the update
                // button shows here depends only on hasRemoteBook.
                if (entry.getOrder() == 1) {
                    if (!this.activity.hasLocalBook(entry.getValue()) && !this.activity.hasRemoteBook(entry.getValue())) {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.updateButton.setVisibility(View.VISIBLE);
                        holder.updateButton.setBackgroundResource(R.drawable.download_status_update_shape);
                    } else {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.updateButton.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            if (DownloadActivity.DEBUG) {
                Log.i(DownloadActivity.TAG, "--waiting--");
            }
            // Reached for entries with index other than 1 that are not in download state 1 with a
            // task. A task that exists but is not running offers a restart.
            if (task != null) {
                holder.downloadButton.setText(R.string.download_status_download);
                holder.downloadButton.setTag("Restart");
                holder.downloadButton.setBackgroundResource(R.drawable.download_status_download_shape);
            } else if (this.activity.hasLocalBook(entry.getValue())) {
                holder.downloadButton.setText(R.string.download_status_wait);
                holder.downloadButton.setTag("Wait");
                holder.downloadButton.setBackgroundResource(R.drawable.download_status_wait_shape);
                holder.updateButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.downloadButton.setText(R.string.download_status_download);
                holder.downloadButton.setBackgroundResource(R.drawable.download_status_download_shape);
                // A null tag means a fresh start. DownloadClickListener checks for null before
                // comparing it with "Wait".
                holder.downloadButton.setTag(null);
                holder.downloadButton.setEnabled(true);
            }
        }
        // New listeners are attached on every bind, so a recycled row acts on the current task,
        // entry and holder, never on those of an earlier position.
        holder.downloadButton.setOnClickListener(new DownloadClickListener(this, task, entry, holder));
        holder.updateButton.setOnClickListener(new UpdateClickListener(this, entry, holder));
        // The progress bar and the update button never show together
        if (holder.progressBar.getVisibility() == View.VISIBLE) {
            holder.updateButton.setVisibility(View.GONE);
        }
        if (holder.updateButton.getVisibility() == View.VISIBLE) {
            holder.progressBar.setVisibility(View.GONE);
        }
        // The row id is its position so the handler can find visible rows
        itemView.setId(position);
        return itemView;
    }
}
