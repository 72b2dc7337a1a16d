package com.pelletia.hbyt.weibo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ConstantUtils;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.weibo.adapter.EmotionsAdapter;
import com.pelletia.hbyt.weibo.bean.TweetImageSpan;
import com.pelletia.hbyt.weibo.util.CatnutUtils;
import com.pelletia.huabeiyt.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发布微博：文字（140字，可插入表情）和最多9张图片（拍照或从相册选择）
 */
public class PublishWeiBoActivity extends BaseActivity implements View.OnClickListener,NetworkListener.EventHandler,TextWatcher{
	private static PublishWeiBoActivity instance;
	/* 请求识别码 */
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1458; // 拍照
	private static final int REQUEST_PICK = 9162; // 相册选图
	// 最多9张图片
	private static final int MAX_PICTURES = 9;
	// 图片长边压缩到800像素以内再上传
	private static final int MAX_SIDE = 800;

	private LinearLayout focus_layout;
	private RelativeLayout publish_layout;
	private TextView top_title_text;
	private TextView tv_btn_cancel;
	private TextView tv_btn_send;
	private TextView remind_rest_publish;
	private EditText et_wb_content;
	private LinearLayout image_ll;
	private ImageButton imagebutton_emotion;
	private ImageButton imagebutton_picture;
	private GridView gridview_addpicture;
	private PictureAdapter pictureAdapter;
	// 已选的图片
	private List<Bitmap> pictures = new ArrayList<Bitmap>();
	// 拍照后原图的存储地址
	private String mCurrentPhotoPath;
	private String userId;
	private PublishWb publishWb;
	private UserInfoSharedPreferences mSPUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_weibo_publishweibo);
		instance.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		NetworkListener.mListeners.add(this);
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		userId = mSPUtil.getMemberId();
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		focus_layout.requestFocus();
	}

	public void init() {
		focus_layout = (LinearLayout) findViewById(R.id.focus_layout);
		publish_layout = (RelativeLayout) findViewById(R.id.publish_layout);
		image_ll = (LinearLayout) findViewById(R.id.image_ll);
		et_wb_content = (EditText) findViewById(R.id.et_wb_content);
		//表情布局的高度设为40dp加屏幕宽度的2/5
		DisplayMetrics dm = instance.getResources().getDisplayMetrics();
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) image_ll.getLayoutParams();
		linearParams.height = Dp2Px(instance, 40) + dm.widthPixels*2/5;

		setupUI(publish_layout);

		View.OnTouchListener closeEmotions = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(image_ll.getVisibility() == View.VISIBLE){
					image_ll.setVisibility(View.GONE);
				}
				return false;
			}
		};
		publish_layout.setOnTouchListener(closeEmotions);
		et_wb_content.setOnTouchListener(closeEmotions);
		tv_btn_cancel = (TextView) findViewById(R.id.tv_btn_cancel);
		tv_btn_cancel.setText("取消");
		tv_btn_cancel.setOnClickListener(this);
		remind_rest_publish = (TextView) findViewById(R.id.remind_rest_publish);
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		top_title_text.setText("发布微博");
		tv_btn_send = (TextView) findViewById(R.id.tv_btn_send);
		tv_btn_send.setText("发送");
		tv_btn_send.setOnClickListener(this);
		//表情键盘
		imagebutton_emotion = (ImageButton) findViewById(R.id.imagebutton_emotion);
		imagebutton_emotion.setOnClickListener(this);
		//添加图片
		imagebutton_picture = (ImageButton) findViewById(R.id.imagebutton_picture);
		imagebutton_picture.setOnClickListener(this);
		gridview_addpicture = (GridView) findViewById(R.id.gridview_addpicture);
		pictureAdapter = new PictureAdapter();
		gridview_addpicture.setAdapter(pictureAdapter);
		gridview_addpicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//最后一格是添加图片
				if (position == pictures.size()) {
					addPicture();
				}
			}
		});
		et_wb_content.addTextChangedListener(this);
	}

	private void addPicture() {
		if (pictures.size() >= MAX_PICTURES) {
			ToastUtil.makeText(this, "最多只能添加9张图片", 1000).show();
		} else {
			hideSoftInput();
			new PopupWindows(PublishWeiBoActivity.this, gridview_addpicture);
		}
	}

	private void publish() {
		if (HuabeiYTApplication.mNetWorkState) {
			publishWb = new PublishWb(instance);
			publishWb.execute();
		} else {
			ToastUtil.makeText(this, "当前网络不可用,请检查网络设置", 1000).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn_cancel:
			this.onBackPressed();
			break;
		case R.id.tv_btn_send:
			if(et_wb_content.getText().toString().trim().length() == 0 && pictures.isEmpty()){
				ToastUtil.makeText(this,"请输入微博内容",1000).show();
			}else if(et_wb_content.getText().length()>140){
				ToastUtil.makeText(this,"不能超过140个字",1000).show();
			}else{
				publish();
			}
			break;
		case R.id.imagebutton_picture:
			addPicture();
			break;
		case R.id.imagebutton_emotion://点击表情键盘图标
			image_ll.setVisibility(View.VISIBLE);
			GridView emotions = (GridView) findViewById(R.id.emotions_gridview);
			emotions.setAdapter(new EmotionsAdapter(this));
			emotions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					//表情插入到光标处
					int cursor = et_wb_content.getSelectionStart();
					et_wb_content.getText().insert(
							cursor,
							CatnutUtils.text2Emotion(PublishWeiBoActivity.this,
									TweetImageSpan.EMOTION_KEYS[position]));
					et_wb_content.requestFocus();
				}

			});
			hideSoftInput();
			break;
		}
	}

	/**
	 * 隐藏输入法
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_wb_content.getWindowToken(), 0);
	}

	/**
	 * 已选图片，后面跟一格添加图片（满9张时不显示）
	 */
	private class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
				if (mCurrentPhotoPath != null) {
					File photoFile = new File(mCurrentPhotoPath);
					addBitmap(Uri.fromFile(photoFile));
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
			int sampleSize = 1;
			while (Math.max(opts.outWidth, opts.outHeight) / sampleSize > MAX_SIDE) {
				sampleSize *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sampleSize;
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			pictures.add(bitmap);
			pictureAdapter.notifyDataSetChanged();
		} else {
			ToastUtil.makeText(this, "读取图片失败",1000).show();
		}
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState = false;
			if (publishWb != null
					&& publishWb.getStatus() == AsyncTask.Status.RUNNING) {
				publishWb.cancel(true);
			}
		}
		else{
			Log.e("NetWorkListener", "连接上了----true???"+isNetConnected);
		}
	}

	public class PublishWb extends AsyncTask<String, Void, Boolean> {
		String params="";
		String resultString="";
		String methodName="";
		private Context taskContext;
		String laiyuan = "1";//laiyuan:来源 1:Android
		String content = et_wb_content.getText().toString();
		List<Bitmap> images = new ArrayList<Bitmap>(pictures);

		public PublishWb(Context context) {
			taskContext = context;
		}
		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				content = URLEncoder.encode(content, "UTF-8");
				content = content.replace("+", "%20");
				// 图片压成JPEG后Base64编码，多张用逗号分隔
				StringBuilder imagesStr = new StringBuilder();
				for (Bitmap bitmap : images) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
					if (imagesStr.length() > 0) {
						imagesStr.append(",");
					}
					imagesStr.append(Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP));
				}
				params="{\"userId\":"+"\""+userId+"\""+","+
										"\"content\":"+"\""+content+"\""+","+
										"\"images\":"+"\""+imagesStr+"\""+","+
										"\"laiyuan\":"+"\""+laiyuan+"\""+
										"}";
				methodName=ConstantUtils.REALEASEWB;
				resultString = CallService.queryRemoteInfor(methodName, params, mSPUtil, context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					JSONObject object = new JSONObject(resultString);
					String responseTip = object.getString("responseTip");
					if (responseTip.equals("0000")) {
						//回到微博首页（重新加载列表）
						Intent intent = new Intent(PublishWeiBoActivity.this,WeiBoMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						ToastUtil.makeTextWithImg(PublishWeiBoActivity.this,R.drawable.app_request_success, "发布成功",1000).show();
					} else if (responseTip.equals("0001")){
						ToastUtil.makeText(PublishWeiBoActivity.this,"发布失败，请稍后再试",1000).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//从130个字起显示剩余字数
		if (et_wb_content.getText().length() >= 130) {
			int rest_length = 140 - et_wb_content.getText().length();
			remind_rest_publish.setText(rest_length+"");
		} else {
			remind_rest_publish.setText("");
		}
	}
}
