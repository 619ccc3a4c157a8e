/*
 * Builds the rows of an audio playlist: each row shows a cover icon loaded from the server, the
 * song title and a delete button, sized from a 752x1280 reference screen. The constructor computes
 * the text scale and three layout-param objects once, and getView reuses them for every row.
 * getView then binds the icon, title, button visibility and highlight for the current position. A
 * row is highlighted when its position equals selectedPosition or its title equals selectedName,
 * so either match is enough.
 */
package com.dravanix.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.app.ImageCallback;
import com.dravanix.app.ImageLoader;
import com.dravanix.app.audioplay.AudioItem;
import com.dravanix.app.audioplay.LayoutUtil;
import com.dravanix.app.audioplay.PlayerControl;
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.ui.ImageUtils;
import com.dravanix.ui.ViewInflater;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PlaylistAdapter extends BaseAdapter {
	private Context context;
	private List<AudioItem> songs;
	/**
	 * -1 matches no position, so only selectedName can highlight a row until a position is set.
	 */
	private int selectedPosition = -1;
	private String selectedName = "";
	private Drawable selectedBackground;
	private float scale;
	private ScreenUtils screen;
	public PlayerControl audioPlayer;
	private String imageBaseUrl = null;
	private String imageDir;
	private ImageLoader imageLoader = null;
	private FrameLayout.LayoutParams coverParams, titleParams, deleteParams;

	public String getSelectedName() {
		return selectedName;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public void setSelectedName(String selectedName) {
		this.selectedName = selectedName;
	}

	/**
	 * Replaces the list without notifying the adapter, so the list view shows the new songs only
	 * after the caller calls notifyDataSetChanged.
	 */
	public void setSongs(ArrayList<AudioItem> songs) {
		this.songs = songs;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public PlaylistAdapter(Context context, ArrayList<AudioItem> songs, String imageDir,ImageLoader imageLoader) {
		this.context = context;
		this.songs = songs;
		this.imageLoader = imageLoader ;
		screen = ScreenUtils.getInstance(context);
		// The ratio is taken against a 752x1280 reference, using the smaller of the two axes and
		// dividing by density. For example, 1504x2560 at density 2 gives min(2, 2) / 2 = 1, so
		// titles keep their pixel size.
		float xScale = screen.getWidth() * 1.0f / 752;
		float yScale = screen.getHeight() * 1.0f / 1280;
		scale = Math.min(xScale, yScale) / screen.getDensity();
		imageBaseUrl = MyApplication.getInstance().getServerUrl();
		this.imageDir = imageDir;
		selectedBackground = ImageUtils.decodeRawDrawable(context, R.drawable.song_selected_bg);
		// Each of these objects is shared by the matching view in every row, so changing one
		// changes all rows. The cover's bottom margin is set afterwards.
		coverParams = LayoutUtil.createWidthScaledParams(70, 70, 10, 6, context);
		coverParams.bottomMargin = (int) screen.dpToPx(6);
		titleParams = LayoutUtil.createWidthScaledParams(198, 70, 100, 6, context);
		deleteParams = LayoutUtil.createWidthScaledParams(64, 46, 295, 18, context);
	}

	@Override
	public int getCount() {
		return songs.size();
	}

	@Override
	public Object getItem(int position) {
		return songs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppHolder holder;
		if (convertView == null) {
			// Inflation, lookups, text scaling and layout params run only for a new row. A
			// recycled row gets its holder back from the tag.
			convertView = ViewInflater.inflate2(context, R.layout.audio_play_listview_item);
			holder = new AppHolder(this);
			holder.iconView = (ImageView) convertView.findViewById(R.id.imageView1_icon);
			
			holder.iconView.setLayoutParams(coverParams);
			holder.titleView = (TextView) convertView.findViewById(R.id.textView2_title);
			float textSize = holder.titleView.getTextSize();
			textSize = textSize * scale;
			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			holder.titleView.setTextColor(Color.BLACK);

			holder.titleView.setLayoutParams(titleParams);
			holder.checkButton = (ImageButton) convertView.findViewById(R.id.imageButton_delete);
			holder.checkButton.setLayoutParams(deleteParams);
			holder.checkButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
			convertView.setTag(holder);
		} else {
			holder = (AppHolder) convertView.getTag();
		}
		AudioItem item = songs.get(position);
		String title = item.getTitle();

		String url = null;
		try {
			// The folder and the title are encoded apart, so the "/" between them stays. If encoding
			// throws, the raw path is kept.
			url = this.imageDir + "/" + title + ".png";
			url = URLEncoder.encode(this.imageDir, "UTF-8") + "/" + URLEncoder.encode(title, "UTF-8") + ".png";
			// URLEncoder turns spaces into '+', which is not a space in a URL path, so they become
			// %20. For example, the title "My Song" gives "My%20Song.png".
			url = url.replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The full URL is the server base followed by the encoded folder and title. The position
		// goes to the loader along with the callback.
		imageLoader.display(holder.iconView, imageBaseUrl + url, loadCallback, true, position);
		holder.titleView.setText(title);
		// The delete button shows only for items whose URL contains the server URL. Other items
		// use GONE, so the button takes no space.
		if (item.getUrl().contains(imageBaseUrl)) {
			holder.checkButton.setVisibility(View.VISIBLE);
		} else {
			holder.checkButton.setVisibility(View.GONE);
		}
		// The title is stored on the button so the song it belongs to can be read back from the
		// view.
		holder.checkButton.setTag(title);
		if (selectedPosition == position || selectedName.equals(title)) {
			convertView.setBackgroundDrawable(selectedBackground);
		} else {
			// Resource 0 clears the background, so a recycled row does not keep an earlier
			// highlight.
			convertView.setBackgroundResource(0);
		}
		return convertView;
	}

	/**
	 * Callback for the icon image loader
	 */
	ImageCallback loadCallback = new PlaylistImageCallback(this);
}
