package com.dravanix.app.coverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * This class provides basic algorithm for returning {@link View} to clients that
 * will be used to display the cover item/image. Clients can decide to create their
 * {@link View} separately and then use this algorithm to modify the view so that 
 * they display like a picture in CoverFlow.
 */
public abstract class CoverFlowBaseAdapter extends BaseAdapter {

    /**
     * This method is final so every item is wrapped. Subclasses supply only the inner view.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // The parent must be a CoverFlow, because reflection settings are read from it.
        CoverFlow coverFlow = (CoverFlow)parent;
        
        CoverFlowItemWrapper wrapper;
        View image = null;

        // A recycled wrapper's child is detached and passed to createItemView as convertView, so
        // the same view can be reused and added back.
        if (convertView != null) {
            wrapper = (CoverFlowItemWrapper) convertView;
            image = wrapper.getChildAt(0);
            wrapper.removeAllViews();
        }
        else {
            wrapper = new CoverFlowItemWrapper(parent.getContext());
        }

        // Delegate the responsibility of creating the item view to subclass
        // and pass the View used by the wrapper to createItemView
        View newImage = createItemView(position, image, parent);

        // A null item view fails at once rather than producing an empty wrapper.
        if (newImage == null) {
            throw new NullPointerException("getCoverFlowItem() was expected to return a view, but null was returned.");
        }
        
        boolean reflectionEnabled = coverFlow.isReflectionEnabled();
        
        wrapper.setReflectionEnabled(reflectionEnabled);

        // Gap and ratio are pushed only when reflection is on. Otherwise the wrapper keeps its
        // earlier values.
        if (reflectionEnabled) {
            wrapper.setReflectionGap(coverFlow.getReflectionGap());
            wrapper.setReflectionRatio(coverFlow.getReflectionRatio());
        }

        wrapper.addView(newImage);

        // The wrapper takes the inner view's layout params, so the Gallery sizes it like the item.
        wrapper.setLayoutParams(newImage.getLayoutParams());

        return wrapper;

    }

    /**
     * Clients should provide the view for the given position
     * in the displayed CoverFlow.<br/><br/>
     * <div>
     * <em><u>Note:</u></em>
     * <em>Clients should create the View object in this method if convertView is null</em>
     * <br/>
     * Example of usage: <br/><br/>
     * 
     * <code>if(convertView == null)<br/>
     *      convertView = new View(...);<br/>
     * View result = convertView;<br/>
     * // Perform any configuration of result here<br/>
     * return result; </code><br/><br/>
     * </div>
     * 
     * @param position The position that needs a view (image) created
     * @param convertView The view taken from a reused wrapper, or null.
     * So {@code convertView} can be reused and modified here.
     * @param parent The CoverFlow the view will be displayed in
     * @return The View object that will be displayed in the CoverFlow. Must not be null.
     */
    public abstract View createItemView(int position, View convertView, ViewGroup parent);
}
