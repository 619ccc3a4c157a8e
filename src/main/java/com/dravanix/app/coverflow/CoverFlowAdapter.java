/*
 * Supplies cover views for a cover-flow widget that seems endless: getCount reports
 * Integer.MAX_VALUE and every position is folded back into the bitmap array with a modulo.
 * createItemView reuses or builds a CoverFlowItemView and sets the cover bitmap. It then picks the
 * visibility of the download icon, progress bar, progress background and status text from the
 * ShelfItem at the same index. That choice turns on whether the item's shelf type matches an entry
 * in the application's main items (shown as waiting) or extra items (shown as in progress).
 * bitmaps and items are read in parallel, so items must be empty or at least as long as bitmaps.
 */
package com.dravanix.app.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.db.entity.RecordEntry;

import java.io.File;

/**
 * Adapter that shows an endlessly repeating list of bitmap covers.
 */
class CoverFlowAdapter extends CoverFlowBaseAdapter {
 
    /** Simple Bitmap array */
    private Bitmap[] bitmaps;
 
    /**
     * @param context parent context
     * @param bitmaps a set of bitmaps
     * @param items shelf items belonging to the bitmaps
     */
    public CoverFlowAdapter(Context context, Bitmap[] bitmaps, ShelfItem[] items) {
        this.bitmaps = bitmaps;
        this.items = items;
    }
 
    @Override
    public int getCount() {
        // The largest int lets the list scroll practically without end; every position handed back
        // is wrapped by the bitmap count.
        return Integer.MAX_VALUE;
    }
 
    @Override
    public Object getItem(int position) {
        // Returns the wrapped index as an Integer, not the bitmap at that index.
        return toPosition(position);
    }
 
    /**
     * Maps a position onto the bitmap array: with 5 bitmaps, position 12 gives 12 % 5 = 2, while
     * position 3 stays 3. The bitmap array must not be empty, since any position of 0 or more
     * would then be taken modulo zero.
     */
    public Integer toPosition(int position) {
        if (position >= bitmaps.length) {
            return position % bitmaps.length;
        }
 
        return position;
    }
 
    @Override
    public long getItemId(int position) {
        // Same wrap as toPosition, so ids repeat every bitmaps.length positions.
        if (position >= bitmaps.length) {
            return position % bitmaps.length;
        }
 
        return position;
    }

    @Override
    public View createItemView(int position, View reusableView, ViewGroup parent) {
        CoverFlowItemView v;
        if (reusableView != null) {
        	v = (CoverFlowItemView) reusableView;
        } else {
        	v = new CoverFlowItemView(parent.getContext());
        }
        
        // wrap negative positions into the bitmap range
        if (position < 0)
        	position = position + bitmaps.length;
        // With 5 bitmaps, position -2 first becomes 3 and position 12 becomes index 2; the same
        // index selects the bitmap, the shelf item and the tag set at the end.
        int index = position % bitmaps.length;
        v.getCoverImage().setImageBitmap(bitmaps[index]);
 
        // Items are read only when the array is non-empty, and then items[index] needs items to be
        // at least as long as bitmaps.
        if (items.length > 0) {
	        ShelfItem item = items[index];
	        if (item != null) {
	        	// The shelf type is both the status text's tag and the key matched against both
	        	// application lists below.
	        	v.getStatusText().setTag(item.getShelfType());
	        	// Type 1 items whose file exists hide all four status views when in neither list;
	        	// other items show the download icon instead.
	        	if (item.getType() == 1 && new File(item.getFilePath()).exists()) {
	        		// A match in the main items wins over one in the extra items when both hold.
	        		if (isInPendingList(item.getShelfType())) {
	        			v.getDownloadIcon().setVisibility(View.GONE);
	        			v.getProgressBar().setVisibility(View.VISIBLE);
	        			v.getProgressBackground().setVisibility(View.VISIBLE);
	        			v.getStatusText().setVisibility(View.VISIBLE);
	        			v.getStatusText().setText(R.string.coverflowitem_waitting);
	        		} else if (isInDoneList(item.getShelfType())) {
	        			v.getDownloadIcon().setVisibility(View.GONE);
	        			v.getProgressBar().setVisibility(View.VISIBLE);
	        			v.getProgressBackground().setVisibility(View.VISIBLE);
	        			v.getStatusText().setVisibility(View.VISIBLE);
	        		} else {
	        			v.getProgressBar().setVisibility(View.GONE);
	        			v.getDownloadIcon().setVisibility(View.GONE);
	        			v.getProgressBackground().setVisibility(View.GONE);
	        			v.getStatusText().setVisibility(View.GONE);
	        		}
	        	} else {
		        	if (isInPendingList(item.getShelfType())) {
		        		v.getDownloadIcon().setVisibility(View.GONE);
		        		v.getProgressBar().setVisibility(View.VISIBLE);
		        		v.getProgressBackground().setVisibility(View.VISIBLE);
		        		v.getStatusText().setVisibility(View.VISIBLE);
		        		v.getStatusText().setText(R.string.coverflowitem_waitting);
		        	} else if (isInDoneList(item.getShelfType())) {
		        		v.getDownloadIcon().setVisibility(View.GONE);
		        		v.getProgressBar().setVisibility(View.VISIBLE);
		        		v.getProgressBackground().setVisibility(View.VISIBLE);
		        		v.getStatusText().setVisibility(View.VISIBLE);
		        	} else {
		        		// INVISIBLE rather than GONE keeps the progress views' layout space while
		        		// only the download icon shows.
		        		v.getDownloadIcon().setVisibility(View.VISIBLE);
		        		v.getProgressBar().setVisibility(View.INVISIBLE);
		        		v.getProgressBackground().setVisibility(View.INVISIBLE);
		        		v.getStatusText().setVisibility(View.INVISIBLE);
		        	}
	        	}
	        } else {
	        	// A null shelf item hides every status view.
	        	v.getProgressBar().setVisibility(View.GONE);
        		v.getDownloadIcon().setVisibility(View.GONE);
        		v.getProgressBackground().setVisibility(View.GONE);
	        	v.getStatusText().setVisibility(View.GONE);
	        }
        }
        // The tag holds the wrapped index, which is always in range for both bitmaps and items.
        v.getCoverImage().setTag(Integer.valueOf(index));
        return v;
    }
 
    /**
     * Replaces the array as given; views already built keep their status until createItemView runs
     * for them again.
     */
    public void setItems(ShelfItem[] newItems) {
    	items = newItems;
    }
    
    private ShelfItem[] items;
    
	/**
	 * True on the first main item whose file name is filePrefix, with or without an extension; an
	 * empty list gives false.
	 */
	private boolean isInPendingList(String filePrefix) {
		boolean result = false;
		// The size is read once, while the list itself is fetched again from the application
		// singleton on each pass.
		int size = MyApplication.getInstance().getMainItems().size();
		for(int index = 0 ; index < size; index++) {
			String filename = MyApplication.getInstance().getMainItems().get(index).getValue();
            if (CoverFlowHandler.matchesTag(filename, filePrefix)) {
                result = true;
                break;
            }
		}
		return result;
	}	
	
	/**
	 * Same scan as isInPendingList but over the application's extra items: true on the first name
	 * matching filePrefix, false on an empty list.
	 */
	private boolean isInDoneList(String filePrefix) {
		boolean result = false;
		int size = MyApplication.getInstance().getExtraItems().size();
		for(int index = 0 ; index < size; index++) {
            String filename = MyApplication.getInstance().getExtraItems().get(index).getValue();
            if (CoverFlowHandler.matchesTag(filename, filePrefix)) {
                result = true;
                break;
            }
		}
		return result;
	}
}
