/*
 * Renders the user's own posts. Each row is inflated fresh and filled from its map: author, text
 * with emotions, avatar, time, source, counts, a like colour, and image grids backed by
 * PicGridAdapter. Forwarded posts also get the original author's name in colour, followed by the
 * original content. Emotion codes in text become <img> tags that are passed to Html.fromHtml with
 * this adapter as the ImageGetter, so getDrawable loads each one from assets. reFlashZan repaints
 * the like count and colour of one on-screen row from the same list, without rebinding it.
 */
package com.pelletia.hbyt.weibo.adapter;

import com.pelletia.hbyt.util.ConstantUtils;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelletia.hbyt.view.CircularImage;
import com.pelletia.hbyt.view.XListView;
import com.pelletia.hbyt.weibo.bean.TweetImageSpan;
import com.pelletia.hbyt.weibo.util.AsyncImageLoader;
import com.pelletia.hbyt.weibo.view.NoScrollGridView;
import com.pelletia.huabeiyt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * 我的微博列表
 * List adapter for the user's own posts; also serves as the Html.ImageGetter that turns
 * emotion tags into drawables.
 * @文件名：MyWeiBoXLVAdapter.java
 */
public class MyWeiBoXLVAdapter extends BaseAdapter implements Html.ImageGetter {
	
	/**
	 * Used only as the log tag in getDrawable.
	 */
	private final static String TAG = "TweetImageSpan";
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private AsyncImageLoader asyncLoader = null;
	
	public List<Map<String, Object>> list;//集合数据
	private Context conts;
	/**
	 * Used only by reFlashZan to reach an on-screen row's view.
	 */
	private XListView mlistView;

	/**
	 * These three are scratch fields that each getView call overwrites.
	 */
	private String url;
	private String imgurl;
	private String copyimgurl;
	private DisplayImageOptions options;
	public MyWeiBoXLVAdapter(Context conts,List<Map<String, Object>> list,XListView mlistView){
		this.list=list;
		asyncLoader = new AsyncImageLoader();
		this.conts = conts;
		this.mlistView =  mlistView;
		// An empty URI falls back to the default avatar, and loaded images are cached on disc and
		// scaled exactly to the view.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.userinfo_photo)
				.cacheOnDisc().
				imageScaleType(ImageScaleType.EXACTLY).build();
	}

	@Override
	public int getCount() {
		return (list!=null&&list.size()>0)?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The ID is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
	    ViewHolder holder = null;
	    LayoutInflater inflaterDl;
	    View statusView;
	    // 每次都重新加载条目布局
	    inflaterDl = LayoutInflater.from(conts);
	    // convertView is ignored, so nothing from a previous row carries over and the GONE
	    // defaults set below apply to every row.
	    statusView = inflaterDl.inflate(R.layout.item_myweibo, null);
	    
	    holder=new ViewHolder();
	    holder.iv_myPhoto = (CircularImage)statusView.findViewById(R.id.item_iv_myphoto);
	    holder.tv_myName = (TextView)statusView.findViewById(R.id.item_tv_myname);
	    holder.tv_wbContent = (TextView)statusView.findViewById(R.id.item_tv_wbcontent);
	    holder.picGridView = (NoScrollGridView)statusView.findViewById(R.id.picGridView_mywb);
	    // Both nine-image grids start hidden and are shown only when the map has images or
	    // copyimages. The four-image grids keep the visibility set in the layout.
	    holder.picGridView.setVisibility(View.GONE);
	    holder.picGridView_four = (NoScrollGridView)statusView.findViewById(R.id.picGridView_four_mywb);
	    holder.picGridView_four_forward = (NoScrollGridView)statusView.findViewById(R.id.picGridView_four_mywb_forward);
	    holder.picGridView_forward = (NoScrollGridView)statusView.findViewById(R.id.picGridView_mywb_forward);
	    holder.picGridView_forward.setVisibility(View.GONE);
	    holder.tv_date = (TextView)statusView.findViewById(R.id.item_tv_date);
	    holder.tv_wbFrom = (TextView)statusView.findViewById(R.id.item_tv_wbfrom);
	    holder.copyContent = (TextView)statusView.findViewById(R.id.fovContent);
	    holder.fov_username=(TextView)statusView.findViewById(R.id.fov_username);
	    holder.tvForward=(TextView)statusView.findViewById(R.id.tv_Forward);
	    holder.tvComment=(TextView)statusView.findViewById(R.id.tv_Comment);
	    holder.tvFav=(TextView)statusView.findViewById(R.id.tv_Fav);
	    
	    Map<String, Object> map=list.get(position);
	    // 转发还是原创
	    String zfState = map.get("zfState").toString();
	    String zanstate =map.get("zanstate").toString();
	    holder.tv_myName.setText(map.get("username").toString());//名称
	    
	   //使用正则获取表情
	    String content = map.get("content").toString();
		// The text is HTML-escaped first so user characters stay literal, then newlines become
		// <br>. Each regex match found in EMOTIONS becomes an img tag naming its file, and matches
		// not in the map are left as text.
		Matcher m = TweetImageSpan.EMOTION_PATTEN.matcher(TextUtils.htmlEncode(content).replace("\n", "<br>"));
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String key = m.group();
			if (TweetImageSpan.EMOTIONS.containsKey(key)) {
				String expName = TweetImageSpan.EMOTIONS.get(key);
				m.appendReplacement(sb, "<img src='" + expName + "' />");
			}
		}
		// Without appendTail, all text after the last replaced emotion would be lost.
		m.appendTail(sb);
	    // Passing this as the ImageGetter routes each img src to getDrawable.
	    holder.tv_wbContent.setText(Html.fromHtml(sb.toString(), this, null));//微博内容

        url=ConstantUtils.IMGEBASEPATH+map.get("userImg");
		if(!map.get("userImg").toString().isEmpty()){
			imageLoader.displayImage(url,holder.iv_myPhoto,options);
		}else{
			Drawable resDrawable = conts.getResources().getDrawable(R.drawable.userinfo_photo);
		    holder.iv_myPhoto.setImageDrawable(resDrawable);
		}
	    
	    holder.tv_date.setText(map.get("ctime").toString()); //时间
	    holder.tv_wbFrom.setText(map.get("source").toString());//来自于
	    holder.tvForward.setText("转发"+map.get("transmit").toString());//转发数
	    holder.tvComment.setText("评论"+map.get("comment").toString());//评论数
	    holder.tvFav.setText("赞"+map.get("zancount").toString());//赞数
	    Resources resource = conts.getResources();   
	    ColorStateList csl = resource.getColorStateList(R.color.weibo_orange);   
	    ColorStateList cs2 = resource.getColorStateList(R.color.crop__button_text);  
	   
	    // zanstate "1" colours the like text with weibo_orange and "0" with crop__button_text. Any
	    // other value keeps the layout's colour.
	    if(csl !=null){
	    	if(zanstate.equals("1")){
	    		holder.tvFav.setTextColor(csl); 
	    	}else if(zanstate.equals("0")){
	    		holder.tvFav.setTextColor(cs2); 
	    	}
	    }
	    
	    /////图片部分
	    if (list.get(position).containsKey("images")) {
	    	imgurl = (String)list.get(position).get("images"); 
	    	// For example, "a.jpg,b.jpg,c.jpg,d.jpg" splits into 4 and uses the four-image grid,
	    	// while 1 to 3 or 5 and more pieces use the nine-image grid. An empty string splits
	    	// into one empty piece.
	    	String[] stringArr = imgurl.split(",");
	    	int imgLen = stringArr.length;
	    	if (imgLen==4)
	    	{
	    		holder.picGridView.setVisibility(View.GONE);
	    		holder.picGridView_four.setVisibility(View.VISIBLE);
				// Each bind builds a new PicGridAdapter over the whole comma-separated string.
				holder.picGridView_four.setAdapter(new PicGridAdapter(conts,imgurl));
				holder.picGridView_four.setSelector(new ColorDrawable(Color.TRANSPARENT));
	    	}
	    	else
	    	{
	    		holder.picGridView.setVisibility(View.VISIBLE);
				holder.picGridView.setAdapter(new PicGridAdapter(conts,imgurl));
				holder.picGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	    	}
			
			
		}
	    
	    // Forwarded images follow the same four versus other split, using the forward grids.
	    if (list.get(position).containsKey("copyimages")) {
	    	copyimgurl = (String)list.get(position).get("copyimages"); 
	    	String[] stringArr = copyimgurl.split(",");
	    	int imgLen = stringArr.length;
	    	if (imgLen==4)
	    	{
	    		holder.picGridView_forward.setVisibility(View.GONE);
	    		holder.picGridView_four_forward.setVisibility(View.VISIBLE);
	    		holder.picGridView_four_forward.setAdapter(new PicGridAdapter(conts,copyimgurl));
	    		holder.picGridView_four_forward.setSelector(new ColorDrawable(Color.TRANSPARENT));
	    	}
	    	else
	    	{
	    		holder.picGridView_forward.setVisibility(View.VISIBLE);
	    		holder.picGridView_forward.setAdapter(new PicGridAdapter(conts,copyimgurl));
	    		holder.picGridView_forward.setSelector(new ColorDrawable(Color.TRANSPARENT));
	    	}
			
			
		}
	    
	    if(zfState.equals("1")){
	    	holder.copyContent.setVisibility(View.VISIBLE);
	    	String copyContents = map.get("copycontent").toString();
	    	// The original content gets the same escaping and emotion replacement as the main
	    	// text.
	    	Matcher ms = TweetImageSpan.EMOTION_PATTEN.matcher(TextUtils.htmlEncode(copyContents).replace("\n", "<br>"));
			StringBuffer buffer = new StringBuffer();
			while (ms.find()) {
				String key = ms.group();
				if (TweetImageSpan.EMOTIONS.containsKey(key)) {
					String expName = TweetImageSpan.EMOTIONS.get(key);
					ms.appendReplacement(buffer, "<img src='" + expName + "' />");
				}
			}
			ms.appendTail(buffer);
	    	SpannableStringBuilder builder = new SpannableStringBuilder(); 
	    	// The original author's name plus ":" is coloured across its full length. For example,
	    	// "abc:" has length 4, so the span covers 0 to 4.
	    	String oStr=map.get("orginname").toString()+":";
	    	int length =oStr.length();
	    	SpannableString copyFrom = new SpannableString(oStr);
	    	ForegroundColorSpan colSpan = new ForegroundColorSpan(conts.getResources().getColor(R.color.weibo_orange));
	    	// With EXCLUSIVE_EXCLUSIVE, text appended after the span does not take on the colour.
	    	copyFrom.setSpan(colSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	builder.append(copyFrom).append(Html.fromHtml(buffer.toString(), this, null));
	    	holder.copyContent.setText(builder);//内容
	    	
	    }
	    // A zfState other than "0" or "1" leaves copyContent as the layout set it.
	    if(zfState.equals("0")){
	    	holder.copyContent.setVisibility(View.GONE);
	    }

		return statusView;
	}
	
	
	/**
	 * Groups lookups only within one getView or reFlashZan call. It is never stored as a view tag.
	 */
	private static class ViewHolder {
		CircularImage iv_myPhoto;    //我的头像
		TextView tv_myName;		    //我的名字
		TextView tv_wbContent;		//微博内容
		NoScrollGridView picGridView;//微博九宫图
		NoScrollGridView picGridView_four;//微博四图
		
		TextView fov_username;     //原创用户名
		TextView copyContent;		//原创微博内容
		NoScrollGridView picGridView_forward;//转发九宫图
		NoScrollGridView picGridView_four_forward;//转发四图
		
		TextView tv_date;			//微博发表时间
		TextView tv_wbFrom;		    //来自于哪，

		TextView tvForward;			//转发
		TextView tvComment;			//评论
		TextView tvFav;				//点赞
	}	

	/**
	 * 刷新指定位置的点赞数和点赞状态
	 * 
	 * @param index
	 *            条目位置
	 */
	public void reFlashZan(final int index){
		
		// The caller must update zanstate and zancount in list before calling. The map is read
		// only when the row is on screen.
		int visiblePosition=mlistView.getFirstVisiblePosition();
		// The +1 offset skips the list's first child, e.g. with index 5 and first visible 3, child
		// 3 is read. An off-screen index gives a null view: getView draws that row from list later.
		View view = mlistView.getChildAt(index-visiblePosition+1); 
		if (view == null) {
			return;
		}
		
		// A throwaway holder is created just to carry the like TextView of that row.
		ViewHolder holderOne = new ViewHolder(); 
		holderOne.tvFav = (TextView)view.findViewById(R.id.tv_Fav);
		Map<String, Object> map=list.get(index);
		String zanstate = map.get("zanstate").toString();
		String zancount= map.get("zancount").toString();
		holderOne.tvFav.setText("赞"+zancount);//赞数
		Resources resource = conts.getResources();
		ColorStateList csl = resource.getColorStateList(R.color.weibo_orange);
		ColorStateList cs2 = resource.getColorStateList(R.color.crop__button_text);
		// Uses the same zanstate colour rule as getView.
		if(csl !=null){
	    	if(zanstate.equals("1")){
	    		holderOne.tvFav.setTextColor(csl); 
	    	}else if(zanstate.equals("0")){
	    		holderOne.tvFav.setTextColor(cs2); 
	    	}
	    }
    	return;
	}
	/**
	 * 读取指定的表情图片
	 * @param source 表情图片文件名
	 */
	@Override
	public Drawable getDrawable(final String source) {
		/**
		 * 获取表情图片
		 */
		InputStream is = null;
		// Stays null if the asset cannot be opened, in which case no bounds are set and null is
		// returned.
		Drawable d = null;
		try {
			is = conts.getAssets().open(TweetImageSpan.EMOTIONS_DIR + source);
			d = Drawable.createFromStream(is, null);
		} catch (IOException e) {
			Log.wtf(TAG, "error open assets: " + source, e);
		} finally {
			// The stream is closed whether decoding worked or not, and a failure to close is only
			// logged.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.wtf(TAG, "error close input stream!", e);
				}
			}
		}
		if (d != null) {
			DisplayMetrics dm = conts.getResources().getDisplayMetrics();
			// Emotions are square at a twentieth of the screen width; for example, 1080 px gives
			// 54 by 54 bounds.
			int size = dm.widthPixels / 20;
			d.setBounds(0, 0, size, size);
		}
		return d;
	}
}
