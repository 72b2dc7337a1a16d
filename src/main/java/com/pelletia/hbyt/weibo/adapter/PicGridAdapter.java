/*
 * Shows one post's images in a grid built from a comma-separated string of relative paths. Each
 * piece is prefixed with ConstantUtils.IMGEBASEPATH and loaded through the shared ImageLoader,
 * with disc and memory caching. Tapping a cell opens WeiBoDetailPhotoActivity with the tapped
 * index and the whole path string.
 */
package com.pelletia.hbyt.weibo.adapter;

import com.pelletia.hbyt.util.ConstantUtils;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelletia.hbyt.weibo.activity.WeiBoDetailPhotoActivity;
import com.pelletia.hbyt.weibo.util.ContentAsyncImgLoader;
import com.pelletia.huabeiyt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 微博GridView适配器
 * Grid adapter for one post's images, built from a comma-separated list of relative paths.
 */
public class PicGridAdapter extends BaseAdapter {

	private Context context;
	private String imgurl;
	private ContentAsyncImgLoader asyncLoader = null;
	/**
	 * Re-split from imgurl in getCount and getView, so the count and the cells always match the
	 * current string.
	 */
	private String[] stringArr;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	public PicGridAdapter (Context context,String imgurl){
		this.context =context;
		this.imgurl=imgurl;
		asyncLoader = new ContentAsyncImgLoader();
		// String.split drops trailing empty pieces: "a.jpg,b.jpg," gives 2, and "" gives one empty
		// piece.
		stringArr= imgurl.split(",");
		// RGB_565 stores 2 bytes per pixel, and an empty URI shows the default content picture.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.weibo_piccontent_default)    
				.cacheOnDisc()
				.cacheInMemory()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}
	@Override
	public int getCount() {
		stringArr= imgurl.split(",");
		return stringArr.length;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every cell is inflated fresh.
		View view = View.inflate(context, R.layout.item_picgridview, null);
		ViewHolder holder = new ViewHolder();  
	    holder.imageView = (ImageView)view.findViewById(R.id.item_grida_pic);
	    stringArr= imgurl.split(",");
	    // For example, with "a.jpg,b.jpg", position 1 loads IMGEBASEPATH plus "b.jpg".
	    String imgUrl = ConstantUtils.IMGEBASEPATH+stringArr[position];
	    imageLoader.displayImage(imgUrl, holder.imageView,options);
		
		holder.imageView.setOnClickListener(new View.OnClickListener() {          
			    @Override
			    public void onClick(View v) {  

			        Intent intent = new Intent(context, WeiBoDetailPhotoActivity.class);  
			        // ID is the zero-based index of the tapped piece, and imgurl is the full
			        // unsplit string, so the receiver can split it the same way.
			        intent.putExtra("ID", position);  
			        intent.putExtra("imgurl", imgurl);
			        // With CLEAR_TOP, if the photo activity is already in the task, the activities
			        // above it are closed rather than a new copy being stacked.
			        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        context.startActivity(intent); 
			    } 
			});
		return view;
	}
	private static class ViewHolder {
		ImageView imageView;
	}
 
}
