/*
 * Full-screen viewer for one post's pictures. onCreate splits the comma-separated relative paths
 * from the intent, opens the pager on the tapped index and keeps a current/total counter updated
 * as pages change. Each page is a MatrixImageView created on demand. Its image is loaded through
 * AsyncImageLoader from the base path plus the relative path, with memory and disk caching, and a
 * tap on it closes the screen.
 */
package com.pelletia.hbyt.weibo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.util.ConstantUtils;
import com.pelletia.hbyt.weibo.util.AsyncImageLoader;
import com.pelletia.hbyt.weibo.view.MatrixImageView;
import com.pelletia.huabeiyt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 微博图片大图浏览：左右滑动切换，两指缩放，单击关闭
 */
public class WeiBoDetailPhotoActivity extends BaseActivity {
	private ViewPager viewpager_weibodetail;
	private TextView pagenum;
	private String[] stringArr;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private AsyncImageLoader asyncLoader = new AsyncImageLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibodetail_photo);
		Intent intent = getIntent();
		//点击的第几张图片及该微博全部图片的相对路径（逗号分隔）
		int id = intent.getIntExtra("ID", 0);
		// For example, "a.jpg,b.jpg" gives two pages, with the counter showing 1/2 or 2/2.
		stringArr = intent.getStringExtra("imgurl").split(",");
		// RGB_565 stores two bytes per pixel instead of four, halving the memory used by large
		// pictures.
		options = new DisplayImageOptions.Builder()
				.cacheOnDisc()
				.cacheInMemory()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		pagenum = (TextView) findViewById(R.id.pagenum);
		viewpager_weibodetail = (ViewPager) findViewById(R.id.viewpager_weibodetail);
		viewpager_weibodetail.setAdapter(new PhotoPagerAdapter());
		viewpager_weibodetail.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pagenum.setText((position + 1) + "/" + stringArr.length);
			}
		});
		// The counter is also set directly, since no page change is reported when id is already
		// the current page, for example id 0.
		viewpager_weibodetail.setCurrentItem(id);
		pagenum.setText((id + 1) + "/" + stringArr.length);
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return stringArr.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the key object, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			MatrixImageView imageView = new MatrixImageView(WeiBoDetailPhotoActivity.this);
			//单击图片关闭
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			asyncLoader.loadImage(ConstantUtils.IMGEBASEPATH + stringArr[position], imageView,
					imageLoader, options, new AsyncImageLoader.MatrixImageCallBack() {
						@Override
						public void imageLoad(MatrixImageView iv, Bitmap bmp) {
							iv.setImageBitmap(bmp);
						}
					});
			// The page must be attached to the container before it is returned, and destroyItem
			// removes that same object.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
