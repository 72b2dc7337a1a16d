/*
 * Publish screen that adds picture handling to the shared edit activity. Pictures reach the
 * inherited pictures list by two routes: the camera writes to a temporary file, or the user picks
 * one from the gallery. Both routes pass through onActivityResult into addBitmap, which
 * downsamples the image and refreshes the grid. The grid shows the chosen pictures plus a trailing
 * add cell; that cell and the picture button open the source popup unless nine pictures are
 * already chosen. On send, params encodes each picture as JPEG and then Base64, and joins them
 * into one string field.
 */
package com.pelletia.hbyt.weibo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelletia.hbyt.util.ConstantUtils;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.huabeiyt.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * 发布微博：文字（140字，可插入表情）和最多9张图片（拍照或从相册选择）
 */
public class PublishWeiBoActivity extends WeiBoEditActivity {
	/* 请求识别码 */
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1458; // 拍照
	/**
	 * The two codes must differ, because onActivityResult uses them to tell a gallery pick from a
	 * camera shot.
	 */
	private static final int REQUEST_PICK = 9162; // 相册选图
	// 最多9张图片
	private static final int MAX_PICTURES = 9;
	// 图片长边压缩到800像素以内再上传
	private static final int MAX_SIDE = 800;

	private GridView gridview_addpicture;
	private PictureAdapter pictureAdapter;
	// 拍照后原图的存储地址
	private String mCurrentPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_weibo_publishweibo, R.id.publish_layout, R.id.et_wb_content, R.id.remind_rest_publish,
				"发布微博", "发布", "请输入微博内容", ConstantUtils.REALEASEWB);
		initEmotions(R.id.imagebutton_emotion);
		//添加图片
		findViewById(R.id.imagebutton_picture).setOnClickListener(this);
		gridview_addpicture = (GridView) findViewById(R.id.gridview_addpicture);
		pictureAdapter = new PictureAdapter();
		gridview_addpicture.setAdapter(pictureAdapter);
		gridview_addpicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Taps on chosen pictures are ignored. At nine pictures the grid has no add cell, so
			// this branch cannot fire.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//最后一格是添加图片
				if (position == pictures.size()) {
					addPicture();
				}
			}
		});
	}

	private void addPicture() {
		// The limit is checked here as well because the picture button reaches this method without
		// going through the grid's add cell.
		if (pictures.size() >= MAX_PICTURES) {
			ToastUtil.makeText(this, "最多只能添加9张图片", 1000).show();
		} else {
			hideInputWindow(et_wb_content);
			// The constructor shows the popup itself, so no reference to it is kept.
			new PopupWindows(PublishWeiBoActivity.this, gridview_addpicture);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the picture button is handled here; send, cancel and emotion clicks fall through to
		// the parent.
		if (v.getId() == R.id.imagebutton_picture) {
			addPicture();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * 已选图片，后面跟一格添加图片（满9张时不显示）
	 */
	private class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Adds one cell for the add button while under nine; for example, 3 pictures give 4
			// cells. At nine it returns 9, so the add cell disappears.
			return pictures.size() < MAX_PICTURES ? pictures.size() + 1 : MAX_PICTURES;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(PublishWeiBoActivity.this, R.layout.item_weibo_published_grida, null);
			ImageView image = (ImageView) view.findViewById(R.id.item_grida_image);
			if (position == pictures.size()) {
				image.setImageResource(R.drawable.weibo_btn_addpic);
			} else {
				image.setImageBitmap(pictures.get(position));
			}
			return view;
		}
	}

	/**
	 * 弹出拍照/选图窗口
	 */
	public class PopupWindows extends PopupWindow {

		/**
		 * Builds, animates and shows the popup in one step. setBackgroundDrawable, together with
		 * setFocusable and setOutsideTouchable, lets a touch outside or Back dismiss the window,
		 * and each button dismisses the popup after starting its action.
		 */
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.pop_weibo_img_selectway, null);

			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.pop_select_way));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in));

			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button btn_camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button btn_photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button btn_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);

			// 拍照
			btn_camera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getImageFromCamera();
					PopupWindows.this.dismiss();
				}
			});
			// 选图片
			btn_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					photoPickerIntent.setType("image/*");
					startActivityForResult(photoPickerIntent, REQUEST_PICK);
					PopupWindows.this.dismiss();
				}
			});

			btn_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PopupWindows.this.dismiss();
				}
			});
		}
	}

	// 打开照像，照片暂存在发布微博的图片暂存目录
	protected void getImageFromCamera() {
		// The camera app writes the full image to the file given in EXTRA_OUTPUT. Its path is kept
		// in mCurrentPhotoPath for onActivityResult, and the millisecond time in the name keeps
		// successive shots apart.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File tempDir = new File(ConstantUtils.WEIBO_TEMPPHOTO);
		tempDir.mkdirs();
		File photoFile = new File(tempDir, "temp_camera" + System.currentTimeMillis() + ".jpg");
		mCurrentPhotoPath = photoFile.getPath();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
	}

	// 选图片拍照后都会返回结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		if (requestCode == REQUEST_PICK) {
			if (resultCode == RESULT_OK) {
				Uri uri = result.getData();
				if (uri != null) {
					addBitmap(uri);
				} else {
					ToastUtil.makeText(this, "没有得到相册图片",1000).show();
				}
			} else if (resultCode == RESULT_CANCELED) {
				ToastUtil.makeText(this, "取消选择图片",1000).show();
			} else {
				ToastUtil.makeText(this, "选择图片失败",1000).show();
			}
		} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
			if (resultCode == RESULT_OK) {
				// The path is null when getImageFromCamera has not run on this instance.
				if (mCurrentPhotoPath != null) {
					File photoFile = new File(mCurrentPhotoPath);
					addBitmap(Uri.fromFile(photoFile));
					// The temporary file is deleted once it has been read, so only the in-memory
					// bitmap remains.
					photoFile.delete();
				} else {
					ToastUtil.makeText(this, "没有得到拍照图片",1000).show();
				}
			} else if (resultCode == RESULT_CANCELED) {
				ToastUtil.makeText(this, "取消拍照",1000).show();
			} else {
				ToastUtil.makeText(this, "拍照失败",1000).show();
			}
		}
	}

	/**
	 * 读出图片（长边缩小到800像素以内）加入已选图片
	 */
	private void addBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			// The first decode read only the size. The sample size then doubles until the long
			// side divided by it is at most 800: 3000x2000 goes 3000, 1500, then 750, so
			// sampleSize is 4 and the result is about 750x500.
			int sampleSize = 1;
			while (Math.max(opts.outWidth, opts.outHeight) / sampleSize > MAX_SIDE) {
				sampleSize *= 2;
			}
			// A fresh Options with inJustDecodeBounds off and a new stream are needed, because the
			// bounds pass has already consumed the first stream.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sampleSize;
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception leaves bitmap null, so the failure toast below covers unreadable URIs as
		// well as undecodable images.
		if (bitmap != null) {
			pictures.add(bitmap);
			pictureAdapter.notifyDataSetChanged();
		} else {
			ToastUtil.makeText(this, "读取图片失败",1000).show();
		}
	}

	@Override
	protected String params(String content, List<Bitmap> images) {
		String laiyuan = "1";//laiyuan:来源 1:Android
		// 图片压成JPEG后Base64编码，多张用逗号分隔
		StringBuilder imagesStr = new StringBuilder();
		// NO_WRAP keeps each picture's text free of line breaks, and the Base64 alphabet has no
		// commas, so the field can be split on commas. An empty list leaves the field empty.
		for (Bitmap bitmap : images) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			if (imagesStr.length() > 0) {
				imagesStr.append(",");
			}
			imagesStr.append(Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP));
		}
		return "{\"userId\":"+"\""+userId+"\""+","+
				"\"content\":"+"\""+content+"\""+","+
				"\"images\":"+"\""+imagesStr+"\""+","+
				"\"laiyuan\":"+"\""+laiyuan+"\""+
				"}";
	}

	@Override
	protected void sent() {
		//回到微博首页（重新加载列表）
		backTo(WeiBoMainActivity.class);
	}
}
