/*
 * Feeds the activity's avatar list into the grid, one icon per resource id. Each view is inflated
 * once and then reused through a PhotoViewHolder kept in the view's tag. Every getView call
 * rebinds the image, the position tag, fresh focus and click listeners, and the background.
 * selectedIndex decides which icon gets the pressed background and focus; -1 matches none.
 */
package com.dravanix.app.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravanix.R;
import com.dravanix.ui.ViewInflater;
import com.dravanix.ui.sound.ClickSoundHelper;

class PhotoGridAdapter extends BaseAdapter{
	final SimpleProfileActivity activity;
	LayoutInflater inflater;
	Context context;
	/**
	 * Position drawn as selected; -1 highlights no icon, which is how the camera photo is shown as
	 * the avatar.
	 */
	int selectedIndex = 0;

	public PhotoGridAdapter(SimpleProfileActivity Theactivity, Context context) {
		super();
		activity = Theactivity;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	@Override
	public int getCount() {
		return activity.photoList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.photoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PhotoViewHolder holder;
		if (null == convertView) {
			holder = new PhotoViewHolder();
			convertView = ViewInflater.inflate2(context, R.layout.profile_photo_item);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			ClickSoundHelper.bindClickSound(holder.icon,R.raw.clickselect, activity);
			// The icon gets 147 by 147 through the activity's getRelativeLayoutParams and is
			// centered in its cell.
			RelativeLayout.LayoutParams rp = activity.getRelativeLayoutParams(147, 147, 0, 0);
			rp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			holder.icon.setLayoutParams(rp);

			convertView.setTag(holder);
		} else {
			holder = (PhotoViewHolder) convertView.getTag();
		}
		holder.icon.setImageResource(activity.photoList.get(position));
		holder.icon.setFocusable(true);
		// The click and focus listeners read this position tag to find the item.
		holder.icon.setTag(position);
		holder.icon.setOnFocusChangeListener(new PhotoFocusChangeListener(this));
		holder.icon.setOnClickListener(new PhotoClickListener(this, parent));
		if (selectedIndex == position) {
			holder.icon.setBackgroundResource(R.drawable.profile_photo_press);
			holder.icon.requestFocus();
		} else {
			holder.icon.setBackgroundResource(R.drawable.profile_photo);
		}
		return convertView;
	}
}
