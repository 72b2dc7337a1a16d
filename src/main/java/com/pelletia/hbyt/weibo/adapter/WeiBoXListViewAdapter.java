/*
 * Fills each row of a tweet list from one map in the shared list. Each row shows the author name
 * and avatar, text whose bracketed emoji codes become inline images, image grids for the post and
 * for a forwarded original, the date and source, and the forward, comment and like counts. The
 * adapter is also the Html.ImageGetter, so Html.fromHtml calls getDrawable for every emoji <img>
 * tag and gets an asset drawable sized to a twentieth of the screen width. reFlashZan repaints
 * only the like label of one visible row from the same map, so that map must already hold the new
 * zanstate and zancount when it is called.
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
import com.pelletia.hbyt.weibo.util.ContentAsyncImgLoader;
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

public class WeiBoXListViewAdapter extends BaseAdapter implements Html.ImageGetter  {
	private static final String TAG = "TweetImageSpan";
	protected static final int CONTENTPIC = 0;
	/**
	 * Rows in display order. getView calls toString on zfState, zanstate, username, content,
	 * userImg, ctime, source, transmit, comment and zancount, so each map needs all of them
	 * non-null; forwarded rows also need copycontent and orginname.
	 */
	public List<Map<String, Object>> list;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options; 
    private Context conts;
    /**
     * url, imgurl and copyimgurl are overwritten on every getView call, so they only ever hold the
     * values of the last row bound.
     */
    private String url;
    private String imgurl ;
    private String copyimgurl ;
    private ContentAsyncImgLoader asyncLoader = null;
    private XListView mlistView;
    /**
     * The display options show the bundled user photo when the avatar URI is empty, cache
     * downloads on disc and scale each image exactly to its target view.
     */
    public WeiBoXListViewAdapter(
            Context context, List<Map<String, Object>> list,XListView listview) {
    	this.list = list;
        this.conts = context;
        asyncLoader = new ContentAsyncImgLoader();//初始化异步图片加载类
        mlistView = listview;
        //默认用户头像，
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.userinfo_photo)
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
    }

    /**
     * Returns 0 for a null or empty list, otherwise the list size.
     */
    public int getCount() {
        if (list != null && list.size() > 0) {
            return list.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) 
    {
    	View view= null;
    	  if (view == null || convertView.findViewById(R.id.ivItemPortrait) == null) {//如果没有缓存的view
              LayoutInflater layout = LayoutInflater.from(conts);
              view = layout.inflate(R.layout.item_weibo_weibo, null);
          } else {
              view = convertView;
          }
          // A fresh holder is filled by findViewById on every bind and is not kept on the view, so
          // each call pays for all the lookups.
          final ViewHolder holder = new ViewHolder();
          holder.ivItemPortrait = (CircularImage)view.findViewById(R.id.ivItemPortrait);
  		  holder.tvItemName = (TextView) view.findViewById(R.id.tvItemName);
  		  holder.tvItemContent = (TextView) view.findViewById(R.id.tvItemContent);
  		  //NoScrollGridView 多图显示
  		  holder.picGridView = (NoScrollGridView) view.findViewById(R.id.picGridView);
  		  // The general and forwarded multi-image grids start hidden here and become visible only
  		  // when the map has images or copyimages.
  		  holder.picGridView.setVisibility(View.GONE);//默认设置为不可见
  		  //单独添加四张时 显示四个图片使用
  		  holder.picGridView_four = (NoScrollGridView) view.findViewById(R.id.picGridView_four);
  		  //转发时多张显示
  		  holder.picGridView_four_forward = (NoScrollGridView) view.findViewById(R.id.picGridView_four_forward);
  		  //转发时 多图显示
  		  holder.picGridView_forward = (NoScrollGridView) view.findViewById(R.id.picGridView_forward);
  		  holder.picGridView_forward.setVisibility(View.GONE);
  		  holder.copyContent =  (TextView)view
                  .findViewById(R.id.fovContent);
          holder.tvItemDate = (TextView) view.findViewById(R.id.tvItemDate);
          holder.tvItemWbFrom = (TextView) view.findViewById(R.id.tvItemWbFrom);
          holder.tvForward = (TextView) view.findViewById(R.id.tvForward);
          holder.tvComment = (TextView) view.findViewById(R.id.tvComment);
          holder.tvFav = (TextView) view.findViewById(R.id.tvFav);
          
          Map<String, Object> map =  list.get(position);
          final String zfState = map.get("zfState").toString();
          String zanstate = map.get("zanstate").toString();//是否赞过
          Resources resource = conts.getResources();   
          ColorStateList csl = resource.getColorStateList(R.color.weibo_orange);  
          ColorStateList cs2 = resource.getColorStateList(R.color.crop__button_text);
          // A zanstate of "1" paints the like label orange and "0" paints it crop__button_text;
          // any other value leaves the label's current color.
          if(csl!=null){
        	  if(zanstate.equals("1")){
        		  holder.tvFav.setTextColor(csl); 
        	  }else if(zanstate.equals("0")){
        		  holder.tvFav.setTextColor(cs2); 
        	  }
          }
          
          holder.tvItemName.setText(map.get("username").toString());
          String content = map.get("content").toString();
          /** text表情符识别 替换成SpannableString显示 */
  		  Matcher m = TweetImageSpan.EMOTION_PATTEN.matcher(TextUtils.htmlEncode(content).replace("\n", "<br>"));
  		  StringBuffer sb = new StringBuffer();
  		  // Only known codes are replaced. An unknown bracketed match is skipped here, and the
  		  // next appendReplacement or appendTail copies it through as plain text; for example
  		  // "hi[em_3]" becomes "hi<img src='3.gif' />".
  		  while (m.find()) {
  			  String key = m.group();
  			  if(TweetImageSpan.EMOTIONS.containsKey(key))
  				  m.appendReplacement(sb, "<img src='" + TweetImageSpan.EMOTIONS.get(key) + "' />");
  		  }
  		  m.appendTail(sb);
          // Passing this as the ImageGetter makes fromHtml call getDrawable with "3.gif" for such
          // a tag.
          holder.tvItemContent.setText(Html.fromHtml(sb.toString(),this,null));
          if(list.get(position).containsKey("images")){//有图片 处理多图
        	  imgurl = (String) list.get(position).get("images");
        	  // Image names come as a comma-separated string. Exactly four names, such as
        	  // "a.jpg,b.jpg,c.jpg,d.jpg", go to the four-picture grid, and any other count goes
        	  // to the general grid. A new PicGridAdapter is built on every bind.
        	  String[] stringArr = imgurl.split(",");
        	  if(stringArr.length == 4){
        		  holder.picGridView.setVisibility(View.GONE);//默认设置为不可见
        		  holder.picGridView_four.setVisibility(View.VISIBLE);//显示
        		  holder.picGridView_four.setAdapter(new PicGridAdapter(conts, imgurl));
          		  // A transparent selector keeps grid cells from showing a highlight when touched.
          		  holder.picGridView_four.setSelector(new ColorDrawable(Color.TRANSPARENT));
        	  }else{
        		  holder.picGridView_four.setVisibility(View.GONE);
        		  holder.picGridView.setVisibility(View.VISIBLE);
        		  holder.picGridView.setAdapter(new PicGridAdapter(conts, imgurl));
          		  holder.picGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        	  }
        	  
          }
          if(list.get(position).containsKey("copyimages")){//有图片 处理多图
        	  copyimgurl = (String) list.get(position).get("copyimages");
        	  // Applies the same four-or-other split to the forwarded original's copyimages,
        	  // choosing between the two forward grids.
        	  String[] stringArr = copyimgurl.split(",");
        	  if(stringArr.length == 4){
        		  holder.picGridView_forward.setVisibility(View.GONE);//默认设置为不可见
        		  holder.picGridView_four_forward.setVisibility(View.VISIBLE);//显示
        		  holder.picGridView_four_forward.setAdapter(new PicGridAdapter(conts, copyimgurl));
          		  holder.picGridView_four_forward.setSelector(new ColorDrawable(Color.TRANSPARENT));
        	  }else{
        		  holder.picGridView_forward.setVisibility(View.VISIBLE);//显示
        		  holder.picGridView_four_forward.setVisibility(View.GONE);//不可见
        		  holder.picGridView_forward.setAdapter(new PicGridAdapter(conts, copyimgurl));
          		  holder.picGridView_forward.setSelector(new ColorDrawable(Color.TRANSPARENT));
        	  }
        	  
          }
          
          // For a forward, the original author's name plus a colon is colored orange over its
          // whole length; for example "abc:" gets a span from 0 to 4. The original text follows,
          // with its emoji codes rendered the same way as the main content.
          if(zfState.equals("1")){//转发 显示原微博内容
        	  holder.copyContent.setVisibility(View.VISIBLE);
        	  String copyContent = map.get("copycontent").toString();
        	  /** text表情符识别 替换成SpannableString显示 */
        	  Matcher matcher = TweetImageSpan.EMOTION_PATTEN.matcher(TextUtils.htmlEncode(copyContent).replace("\n", "<br>"));
        	  StringBuffer stringBuffer = new StringBuffer();
        	  while (matcher.find()) {
        		  String key = matcher.group();
        		  if(TweetImageSpan.EMOTIONS.containsKey(key))
        			  matcher.appendReplacement(stringBuffer, "<img src='" + TweetImageSpan.EMOTIONS.get(key) + "' />");
        	  }
        	  matcher.appendTail(stringBuffer);
			  SpannableStringBuilder builder = new SpannableStringBuilder();
			  String orginname = map.get("orginname").toString()+":";
			  int len = orginname.length();   //设定长度
			  SpannableString SS = new SpannableString(orginname);   
			  //设定前景颜色
			  ForegroundColorSpan colSpan = new ForegroundColorSpan(conts.getResources().getColor(R.color.weibo_orange));
			  //设定范围
			  SS.setSpan(colSpan, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			  //添加至builder中
			  builder.append(SS).append(Html.fromHtml(stringBuffer.toString(),this,null)); 
        	  holder.copyContent.setText(builder);
          }
          // A zfState other than "1" or "0" leaves copyContent with whatever visibility the view
          // already had.
          if(zfState.equals("0")){//非转发 隐藏原微博内容
        	  holder.copyContent.setVisibility(View.GONE);
          }

          
          // The avatar path is appended to ConstantUtils.IMGEBASEPATH. An empty userImg shows the
          // bundled default photo instead of starting a load.
          url = ConstantUtils.IMGEBASEPATH+map.get("userImg");
          if(!map.get("userImg").toString().isEmpty()){//有头像则加载，否则显示默认头像
        	  imageLoader.displayImage(url,holder.ivItemPortrait,options);
          }else{
        	  holder.ivItemPortrait.setImageDrawable(conts.getResources().getDrawable(R.drawable.userinfo_photo));
          }      
          holder.tvItemDate.setText(map.get("ctime").toString());
          holder.tvItemWbFrom.setText(map.get("source").toString());
          // Counts follow fixed labels; for example a transmit value of 3 shows as "转发3".
          holder.tvForward.setText("转发"+map.get("transmit").toString());
          holder.tvComment.setText("评论"+map.get("comment").toString());
          holder.tvFav.setText("赞"+map.get("zancount").toString());
          return view;
    }
    
    /**
     * itemIndex is a position in list. pos adds one to its offset from the first visible position
     * before calling getChildAt, so with first visible 3 and itemIndex 5 the child at index 3 is
     * updated. A null child means the row is off screen and nothing changes; a row that scrolls
     * back in gets the new values through getView.
     */
    public void reFlashZan( int itemIndex){
    	
    	//首先获取当前可看到的首个item的位置
    	int visiblePosition = mlistView.getFirstVisiblePosition();
    	//在通过visiblePosition来获取到当前需要刷新的itemview
    	//要刷新的position - 首个可见的position就可以得到当前要刷新的itemView在listView中的位置啦
    	int pos = itemIndex - visiblePosition + 1;
    	//得到view
    	View view =  mlistView.getChildAt(pos);
    	//不在可见范围内时无需刷新
    	if (view == null) {
    		return;
    	}
    	
    	final ViewHolder holderOne = new ViewHolder();
    	holderOne.tvFav = (TextView) view.findViewById(R.id.tvFav);
    	
    	  Map<String, Object> map = list.get(itemIndex);
    	  String zanstate = map.get("zanstate").toString();//是否赞过
    	  String   zancount = map.get("zancount").toString();
    	  holderOne.tvFav.setText("赞"+zancount);//赞

    	  Resources resource = conts.getResources();   
    	  ColorStateList csl = resource.getColorStateList(R.color.weibo_orange);  
    	  ColorStateList cs2 = resource.getColorStateList(R.color.crop__button_text);
    	  if(csl!=null){
    		  if(zanstate.equals("1")){
    			  holderOne.tvFav.setTextColor(csl); 
    		  }else if(zanstate.equals("0")){
    			  holderOne.tvFav.setTextColor(cs2); 
    		  }
    	  }
    	
    }
  	@Override
  	public Drawable getDrawable(String source) {
  		Drawable drawable = null;
  		InputStream in = null;
  		try {
  			in = conts.getAssets().open(TweetImageSpan.EMOTIONS_DIR + source);
  			drawable = Drawable.createFromStream(in, null);
  		} catch (IOException e) {
  			Log.wtf(TAG, "error open assets: " + source, e);
  		} finally {
  			if (in != null) {
  				try {
  		        	in.close();
  		        } catch (IOException e) {
  		        	Log.wtf(TAG, "error close input stream!", e);
  		        }
  			}
  		}
  		if (drawable != null) {
  			DisplayMetrics dm = conts.getResources().getDisplayMetrics();
  			int screenW = dm.widthPixels;
  			drawable.setBounds(0, 0, screenW / 20, screenW / 20);
  		}
  		return drawable;
  	}

    
    /**
     * Holds the looked-up views of one row for a single call; reFlashZan builds its own instance
     * and fills only tvFav.
     */
    private static class ViewHolder{
    	CircularImage ivItemPortrait;
  		NoScrollGridView picGridView;
  		NoScrollGridView picGridView_four;
  		NoScrollGridView picGridView_forward;
  		NoScrollGridView picGridView_four_forward;
  		TextView tvItemName;
        TextView tvItemContent;
        TextView copyContent;
        TextView tvItemDate;
        TextView tvItemWbFrom;
        TextView tvForward;
        TextView tvComment;
        TextView tvFav;
    }
}
