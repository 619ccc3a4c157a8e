/*
 * List adapter that shows one image cell for each SettingsMenuItem of an ItemListFragment. getView
 * inflates a cell only when no recycled view is passed in. It sizes the cell from a 196 by 98 base
 * multiplied by the screen scale, keeps its ImageView in an ItemViewHolder stored as the view tag,
 * and binds a click sound to it. On every call it sets the image background: the item's own icon,
 * or the fragment's highlighted icon for the selectedIndex row. setSelectedIndex only stores the
 * value, so the highlight moves when getView next runs for the affected rows.
 */
package com.dravanix.app;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravanix.R;
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.menu.SettingsMenuItem;
import com.dravanix.ui.ImageUtils;
import com.dravanix.ui.sound.ClickSoundHelper;

import java.util.List;

public class ItemListAdapter extends BaseAdapter {
    /**
     * Row drawn with the highlighted icon. It starts at 0, so the first row is highlighted until
     * this is changed.
     */
    private int selectedIndex = 0;
    private List<SettingsMenuItem> items;
    private int imageViewId;
    private int layoutResId;

    final ItemListFragment fragment;

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * The list is stored as given, without copying, so later changes to it show up in getCount and
     * getItem. Each element must be a SettingsMenuItem, or the cast in getView fails.
     */
    public ItemListAdapter(ItemListFragment fragment, int layout_id,
                           int image_id, List objects) {
        this.fragment = fragment;
        this.layoutResId = layout_id;
        this.imageViewId = image_id;
        this.items = objects;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        float scale = ScreenUtils.getInstance(fragment.getActivity()).getScale();
        ItemViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
            view = inflater.inflate(this.layoutResId, null);
            holder = new ItemViewHolder(fragment);
            holder.image = ((ImageView) view.findViewById(this.imageViewId));
            // Example: with scale 1.5 the cell is 294 by 147 pixels. The int cast drops any
            // fraction.
            int width = (int) (196.0F * scale);
            int height = (int) (98.0F * scale);
            view.setLayoutParams(new AbsListView.LayoutParams(width, height));
            view.setTag(holder);
            // The sound is bound only when a cell is inflated, so recycled views keep their
            // earlier binding. The cast requires the fragment to be hosted by an ItemListActivity.
            ClickSoundHelper.bindClickSound(view, R.raw.clickselect, (ItemListActivity) fragment.getActivity());
        } else {
            holder = (ItemViewHolder) view.getTag();
        }
        SettingsMenuItem item = (SettingsMenuItem) getItem(position);
        // Both branches set the background on every bind, so a recycled view never keeps the
        // previous row's image.
        if (position == this.selectedIndex) {
            Drawable drawable = ImageUtils.decodeRawDrawableFull(fragment.getActivity(), fragment.getItemIcon(
                    position, true));
            holder.image.setBackgroundDrawable(drawable);
        } else {
            Drawable drawable = ImageUtils.decodeRawDrawableFull(fragment.getActivity(), item.iconRes);
            holder.image.setBackgroundDrawable(drawable);
        }
        return view;
    }
}
