/*
 * Lets the user pick an avatar from a row of built-in images or from a camera shot that is then
 * cropped. The activity holds the state that the package's listeners and adapter read and write
 * directly: photoList, selectedIndex, photoSource, avatarView, scrollView and photoAdapter.
 * onCreate sizes the layout, restores the saved choice from preferences and wires up the
 * listeners. Camera results go from capture (request 1) to crop (request 3), and the return button
 * persists the choice.
 */
package com.dravanix.app.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravanix.BaseActivity;
import com.dravanix.R;
import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.ui.ViewInflater;
import com.dravanix.ui.sound.ClickSoundHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * 简单的头像设置界面。
 *
 */
public class SimpleProfileActivity extends BaseActivity {
	boolean photoEnabled = true;
	boolean cropEnabled = true;
	/**
	 * When the saved source is the camera photo, onCreate leaves this at 0; ReturnClickListener
	 * saves it either way.
	 */
	int selectedIndex = 0; // 头像列表选择的某一行

	/**
	 * Fixed-size list backed by PhotoResources.photoIds, set in initPhotoList; the adapter, the
	 * listeners and onCreate index into it.
	 */
	List<Integer> photoList;
	private GridView gridView;
	HorizontalScrollView scrollView;//滚动条
	PhotoGridAdapter photoAdapter;
	ImageView avatarView = null; //头像图片

	/**
	 * Saved on return as profile_photo_method and read back in onCreate; it becomes 2 after a crop
	 * is written or when 2 is restored from preferences.
	 */
	int photoSource = 0; // 头像来源 1:本地选择的头像 2:从相机拍摄获取的头像 default:0 默认头像
	
	private void initPhotoList() {
		photoList= Arrays.asList(PhotoResources.photoIds);
	}
	
	/**
	 * Asks for a 1:1 crop returned inline as a 64 by 64 bitmap under the data extra, using request
	 * 3 so onActivityResult stores it.
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result is ignored for every request code.
		if (resultCode != RESULT_CANCELED) {
			// Request 1 comes from CameraClickListener; the photo is taken from the file the
			// camera wrote, not from data.
			if (requestCode == 1) {
				File tempFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/" + "photo.jpg");//获取指定目录下的临时文件 
				cropImage(Uri.fromFile(tempFile)); 
			}
			if (data != null) {
				// Request 2 carries an image Uri in data and is cropped the same way.
				if (requestCode == 2) {
					Uri uri = data.getData();
					cropImage(uri);
				}
				if (requestCode == 3) {
					Bundle extras = data.getExtras();
					// Without a bitmap under data, the avatar and photoSource stay unchanged.
					if (extras != null && extras.getParcelable("data") != null) {
						Bitmap bmp = (Bitmap) extras.getParcelable("data");
						// The crop takes the place of the camera's photo.jpg, which the desk shows.
						try {
							FileOutputStream photo = new FileOutputStream(new File(
									getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo.jpg"));
							// Stored as a JPEG at quality 75; if opening or closing the file
							// throws IOException, the preview and photoSource keep their old
							// values.
							bmp.compress(Bitmap.CompressFormat.JPEG, 75, photo);
							photo.close();
							avatarView.setImageBitmap(bmp);
							photoSource = 2;//保存相机拍摄的头像
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// super is reached only for a result that is not cancelled and has non-null data.
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Posts a second finish 400 ms later; unlike the return button, back saves no preferences.
		gridView.postDelayed(new FinishActivityRunnable(this), 400);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_setting);
		LinearLayout title = (LinearLayout) findViewById(R.id.title);
		LinearLayout.LayoutParams lp = createLinearLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1, 0, 1);
		// The height is overridden with 101 dp after the helper builds the params.
		lp.height = (int) screenUtils.dpToPx(101);
		title.setLayoutParams(lp);
		findViewById(R.id.profile_bg).setBackgroundDrawable(new BitmapDrawable(BitmapUtils.loadBitmap(this,R.drawable.profile_bg)));
		((ImageView) findViewById(R.id.btnswitchtitle)).setLayoutParams(createLinearLayoutParams(346, 79, 470, 15));

		LinearLayout switchll = (LinearLayout) findViewById(R.id.switchll);
		LinearLayout.LayoutParams liln = createLinearLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1, 0, 1);
		liln.topMargin = (int) screenUtils.dpToPx(30);
		liln.height = (int) screenUtils.dpToPx(77);
		switchll.setLayoutParams(liln);
		((LinearLayout) findViewById(R.id.ivphoto)).setLayoutParams(createLinearLayoutParams(216, 70, 140, 0));

		Button bphoto = (Button) findViewById(R.id.btnphoto);
		LinearLayout.LayoutParams llBphoto = createLinearLayoutParams(115, 38, 0, 0);
		llBphoto.gravity = Gravity.BOTTOM;
		bphoto.setLayoutParams(llBphoto);
		// The photo button keeps its layout space while invisible, and it still gets a click sound
		// below.
		bphoto.setVisibility(View.INVISIBLE);

		LinearLayout contain = (LinearLayout) findViewById(R.id.contain);
		LinearLayout.LayoutParams layoutParam = createLinearLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1, 0, 0);
		layoutParam.height = (int) screenUtils.dpToPx(445);
		contain.setLayoutParams(layoutParam);
		((LinearLayout) findViewById(R.id.btns)).setLayoutParams(createLinearLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 87, 0, 0));

		//隐藏保存按钮
		ImageView bsave = (ImageView) findViewById(R.id.bsave);
		bsave.setVisibility(View.GONE);
		ImageView breturn = (ImageView) findViewById(R.id.breturn);
		breturn.setLayoutParams(createLinearLayoutParams(177, 94, 1017, 0));
		breturn.setFocusable(true);
		breturn.setOnClickListener(new ReturnClickListener(this));
		// The inflated profile_switch_layout2 content replaces whatever contain held from the
		// layout file.
		contain.removeAllViews();
		View contentLayout = ViewInflater.inflate2(this, R.layout.profile_switch_layout2);
		LinearLayout localLayout = (LinearLayout) contentLayout.findViewById(R.id.layout);
		((LinearLayout) localLayout.findViewById(R.id.actioncontaint1)).setLayoutParams(createLinearLayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 545, 0));
		LinearLayout acLeft = (LinearLayout) localLayout.findViewById(R.id.acleft);
		acLeft.setLayoutParams(createLinearLayoutParams(280, 261, 0, 0));
		avatarView = (ImageView) localLayout.findViewById(R.id.sv1);
		avatarView.setLayoutParams(createLinearLayoutParams(189, 189, 53, 41));
		avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
		avatarView.setFocusable(true);
		ImageView camera = (ImageView) localLayout.findViewById(R.id.camera);//拍摄按钮
		LinearLayout.LayoutParams cameraParam = createLinearLayoutParams(165, 120, 150, 0);
		cameraParam.gravity = Gravity.TOP;
		camera.setLayoutParams(cameraParam);
		camera.setFocusable(true);

		LinearLayout.LayoutParams lp2 = createLinearLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 458, 0, 0);
		contain.addView(localLayout, lp2);
		contain.setFocusable(true);
		// photoList must exist before the saved index is used to pick the avatar image below.
		initPhotoList();

		//组装头像选择列表
		photoSource = PrefsUtils.getInt(this, "profile_photo_method");
		if(photoSource == 2){//显示从相机拍摄的头像
			//头像选择
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inPreferredConfig = Bitmap.Config.RGB_565;
			option.inPurgeable = true;
			option.inInputShareable = true;
			// A sample size of 4 decodes at a quarter of the width and height, so a 64 by 64 crop
			// becomes 16 by 16. RGB_565 uses two bytes per pixel.
			option.inSampleSize = 4;
			Bitmap Globlebitmap = BitmapFactory.decodeFile(
					getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/" + "photo.jpg", option);
			// A missing or undecodable file makes decodeFile return null, and the layout's default
			// image stays.
			if (Globlebitmap != null) {
				avatarView.setImageBitmap(Globlebitmap);
			}
		}else{//显示系统头像
			//头像选择
			int methodLocalIndex = PrefsUtils.getInt(this, "Photo_method_local_index");
			selectedIndex = methodLocalIndex;

			// The saved index must fall within the six entries, or get throws
			// IndexOutOfBoundsException.
			avatarView.setImageResource(photoList.get(methodLocalIndex));
		}

		gridView = (GridView) findViewById(R.id.mGridView);
		scrollView = (HorizontalScrollView) findViewById(R.id.mScrollView);
		scrollView.setHorizontalScrollBarEnabled(false);

		int height = (int) screenUtils.dpToPx(176);
		float ratio = screenUtils.getDensity();

		int containerH = contain.getLayoutParams().height;
		int contenLayH = acLeft.getLayoutParams().height;
		int scrollViewH = height;
		// The gap left for the strip; for example, 890 - 522 - 352 = 16 is kept, while anything
		// under 15 becomes 0.
		int offy = containerH - contenLayH - scrollViewH;
		if (offy < 15) {
			offy = 0;
		}
		LinearLayout.LayoutParams scrollParam = createLinearLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height, 0, 1);
		scrollParam.topMargin = offy;
		// The strip grows by the same offy that it uses as its top margin.
		scrollParam.height = height + offy;
		scrollView.setLayoutParams(scrollParam);

		//上边距与滚动条一致
		lp2.height += offy;
		localLayout.setLayoutParams(lp2);
		LinearLayout ll = (LinearLayout) findViewById(R.id.ac2);

		FrameLayout.LayoutParams layoutParams = createFrameParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, 38, 16);
		// The density is cast to int before multiplying, so density 1.5 subtracts 16, not 24. The
		// result is added only when it exceeds the current top margin.
		int topmargin = (int) screenUtils.dpToPx(16) - (int) ratio * 16;
		if(topmargin > layoutParams.topMargin){
			layoutParams.topMargin = topmargin + layoutParams.topMargin;
		}

		ll.setLayoutParams(layoutParams);

		photoAdapter = new PhotoGridAdapter(this,this);
		gridView.setFocusable(false);
		gridView.setAdapter(photoAdapter);

		//去掉选中item的点击声音
		gridView.setSoundEffectsEnabled(false);
		//显示选中状态的Item
		if(photoSource==2){ //显示从相机拍摄的头像
			// -1 keeps every grid icon un-highlighted while the camera photo is the avatar.
			photoAdapter.setSelectedIndex(-1);
		}else{ //显示系统头像
			photoAdapter.setSelectedIndex(PrefsUtils.getInt(this, "Photo_method_local_index"));
		}

		//动态设置选项的宽高
		final int columnWidth = (int)(151 * ratio);
		final int horizontalSpace = (int)(62 * ratio);
		// Gaps appear only between columns; at density 1.0 with six photos, 6 × (151 + 62) − 62 =
		// 1216 px.
		int totalWidth = photoAdapter.getCount()*(columnWidth+horizontalSpace)-horizontalSpace;
		LinearLayout.LayoutParams layparam = new LinearLayout.LayoutParams(totalWidth,columnWidth);
		// Centers the grid; for example, a 1280 px screen gives (1280 − 1216) / 2 = 32, and a grid
		// wider than the screen gives a negative margin.
		int xMargn=(screenUtils.getScreenWidth()-layparam.width)/2;
		layoutParams.leftMargin=xMargn;
		ll.setLayoutParams(layoutParams);
		gridView.setLayoutParams(layparam);
		gridView.setColumnWidth (columnWidth);
		gridView.setHorizontalSpacing(horizontalSpace);
		gridView.setStretchMode(GridView.NO_STRETCH);
		// One column per photo lays the grid out as a single row inside the horizontal scroll
		// view.
		gridView.setNumColumns(photoAdapter.getCount());
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//去掉点击时的黄色背影
		gridView.setOnItemClickListener(new GridItemClickListener(this));
		//拍照动作监视
		final View btncamera = findViewById(R.id.camera);
		btncamera.setOnClickListener(new CameraClickListener(this));

		// 设置选框声音
		ClickSoundHelper.bindClickSound(btncamera, R.raw.clickenter,this);
		ClickSoundHelper.bindClickSound(bphoto,R.raw.clickpop,this);
		ClickSoundHelper.bindClickSound(breturn,R.raw.clickreturn,this);
	}
}
