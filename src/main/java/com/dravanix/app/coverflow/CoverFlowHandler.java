/*
 * Turns download feedback messages into changes on the cover items currently shown by the
 * activity's CoverFlow. Each message carries a file name in obj, selects its action with what, and
 * carries a percentage in arg1 for progress updates. Each action walks the CoverFlow's attached
 * children and unwraps each one to its CoverFlowItemView. An item is changed only when the tag on
 * its status text matches the file name. The activity is held weakly, so a message that arrives
 * after the activity is gone changes nothing.
 */
package com.dravanix.app.coverflow;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravanix.R;

import java.lang.ref.WeakReference;

/**
 * Callback handler for feedback from download module. Parses and handles different callbacks.
 */
class CoverFlowHandler extends Handler {
	/**
	 * Read once per message; when get() returns null, every case skips its work.
	 */
	WeakReference<CoverFlowActivity> activityRef;
	
	CoverFlowHandler(CoverFlowActivity activity)
	{
		this.activityRef = new WeakReference<CoverFlowActivity>(activity);
	}
	
	/**
	 * Compares only the last path segment, either exactly or as the tag followed by a dot. For
	 * example "dl/b12.zip" gives "b12.zip", which matches tag "b12", but "b123.zip" does not match
	 * "b12" because the dot is required. With no '/', lastIndexOf gives -1 and the whole name is
	 * kept. fileName must not be null.
	 */
	static boolean matchesTag(String fileName, String tag)
	{
		String name = fileName.substring(fileName.lastIndexOf('/') + 1);
		return name.equals(tag) || name.startsWith(tag + ".");
	}
	
	@Override
    public void handleMessage(Message msg) {
		// Already stripped of its directory when the message was built from a broadcast; it is
		// null when the broadcast had no name.
		String targetFileName = (String)msg.obj;
		CoverFlowActivity activity = activityRef.get();
		CoverFlow coverFlow;
		
        switch (msg.what) {
        // The bitmaps and the adapter's items are reloaded before the visible views are touched,
        // so views the adapter rebuilds later also show the new state.
        case 3:
        	// An item has been downloaded completely.
        	
            if(null!=activity)
            {
				// get the bookList which has just downloaded, refresh the controls
				activity.loadBitmaps(activity.shelfType);
				((CoverFlowAdapter) activity.coverFlow.getAdapter()).setItems(activity.items);
				
				coverFlow = activity.coverFlow;
				if(coverFlow != null)
				{
					// Only children attached to the CoverFlow are visited; items scrolled out of
					// view are not updated here.
					for (int i = 0, n = coverFlow.getChildCount(); i < n; i++)
					{
						CoverFlowItemWrapper itemWrapper = (CoverFlowItemWrapper)coverFlow.getChildAt(i);
						if(itemWrapper == null)
						{
							continue;
						}
			            CoverFlowItemView itemView = (CoverFlowItemView)itemWrapper.getChildAt(0);
			            if(itemView == null)
			            {
			            	continue;
			            }
			            TextView tv = itemView.getStatusText();
			            if(tv == null)
			            {
			            	continue;
			            }
						// The tag holds the file key of the item. Items without a tag are skipped
						// in every case.
						String tag = (String)tv.getTag();
						if(tag != null)
						{
							// Matching is by file name. For example, the tag "b12" matches the
							// name "b12.zip".
							if(matchesTag(targetFileName, tag))
							{
								ProgressBar pb = itemView.getProgressBar();
								if(pb != null)
								{
									// Hides the bar, its background and the status text; the
									// download icon's visibility is left as it is.
									pb.setVisibility(View.GONE);
								}
								ImageView iv = itemView.getProgressBackground();
								if(iv != null)
								{
									iv.setVisibility(View.GONE);
								}
								tv.setVisibility(View.GONE);
							}
						}
						else
						{
							continue;
						}
					}
				}
            }
			break;
        // Puts the matched item back into its initial look after the item list and the downloaders
        // are refreshed.
        case 8:
        	if(null!=activity)
			{
				activity.refreshItems();
				activity.downloadManager.refreshDownloaders();
				// get all visible items and reset the one that failed to download
				coverFlow = activity.coverFlow;
				if(coverFlow != null)
				{
					for (int i = 0, n = coverFlow.getChildCount(); i < n; i++)
					{
						CoverFlowItemWrapper itemWrapper = (CoverFlowItemWrapper)coverFlow.getChildAt(i);
						if(itemWrapper == null)
						{
							continue;
						}
			            CoverFlowItemView itemView = (CoverFlowItemView)itemWrapper.getChildAt(0);
			            if(itemView == null)
			            {
			            	continue;
			            }
			            TextView tv = itemView.getStatusText();
			            if(tv == null)
			            {
			            	continue;
			            }
						String tag = (String)tv.getTag();
						if(tag != null)
						{
							// hide the progress and display the download icon again
							if(matchesTag(targetFileName, tag))
							{
								ProgressBar pb = itemView.getProgressBar();
								if(pb != null)
								{
									pb.setVisibility(View.GONE);
									// Resets the bar so a later download starts from an empty bar.
									pb.setProgress(0);
								}
								ImageView iv = itemView.getProgressBackground();
								if(iv != null)
								{
									iv.setVisibility(View.GONE);
								}
								if (tv != null) {
									// Restores the default label, so a restarted download does not
									// show a stale percentage or the waiting text.
									tv.setText(R.string.coverflowitem_downloading);
									tv.setVisibility(View.GONE);
								}
								iv = itemView.getDownloadIcon();
								if(iv != null)
								{
									iv.setVisibility(View.VISIBLE);
								}
							}
						}
						else
						{
							continue;
						}
					}
				}
				
			}
        	
        	break;
        // A progress update. It sets the bar and the text without changing visibility. For
        // example, arg1 = 42 gives a bar at 42 of its maximum of 100 and the text "42%".
        case 1:
            if(null!=activity)
            {
				coverFlow = activity.coverFlow;
				if(coverFlow != null)
				{
					for (int i = 0, n = coverFlow.getChildCount(); i < n; i++)
					{
						CoverFlowItemWrapper itemWrapper = (CoverFlowItemWrapper)coverFlow.getChildAt(i);
			            CoverFlowItemView itemView = (CoverFlowItemView)itemWrapper.getChildAt(0);
			            if(itemView == null)
			            {
			            	continue;
			            }
			            TextView tv = itemView.getStatusText();
			            if(tv == null)
			            {
			            	continue;
			            }
						String tag = (String)tv.getTag();
						if(tag != null)
						{
							if(matchesTag(targetFileName, tag))
							{
								ProgressBar pb = itemView.getProgressBar();
								if(pb != null)
								{
									// arg1 stays 0 when the broadcast carried no size, because
									// obtainMessage returns a cleared message.
									pb.setProgress(msg.arg1);
								}
								StringBuilder sb = new StringBuilder();
								sb.append(msg.arg1);
								sb.append("%");
								tv.setText(sb.toString());
							}
						}
						else
						{
							continue;
						}
					}
				}
            }
        	
        	break;
        default:
            break;
        }
    }
}
