/*
 * Builds one row per comment in the comment list of a post, showing the commenter's portrait,
 * name, time and the comment text with emotion codes turned into small inline images. getView
 * inflates a fresh row each time and reads everything from a map per row; the emotion codes become
 * img tags that Html.fromHtml resolves through getDrawable, which loads them from the app assets.
 */
package com.pelletia.hbyt.weibo.adapter;

import com.pelletia.hbyt.util.ConstantUtils;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletia.hbyt.view.CircularImage;
import com.pelletia.hbyt.weibo.bean.TweetImageSpan;
import com.pelletia.huabeiyt.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class WeiBoPingLunDetailAdapter extends BaseAdapter  implements Html.ImageGetter{	
	private static final String TAG = "TweetImageSpan";
	 /**
	  * Each map must hold username, content, userImg and ctime, since getView calls toString on
	  * each of them.
	  */
	 public List<Map<String,Object>> list;
	 private Context conts;
	 private String content,url,flag_reply,name_reply;
	 private Date date;
	 private String time;
	 static private class ViewHolder{
		 CircularImage ivItemPortrait;
		 TextView tvItemName;
		 ImageView ivItemPic;
		 TextView tvItemDate;
		 TextView tvItemReply;
		 GridView contentPic;
		 ImageView ivItemV;
		 TextView tv_commentContent;
	 }
	 public WeiBoPingLunDetailAdapter(Context conts,List<Map<String,Object>> list){
		 this.list =list;
		 this.conts = conts;
	 }
	 @Override
    public int getCount() {
		//list可能为null，不能直接返回list.size()
        return (list!=null&&list.size()>0) ? list.size() :0;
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
        	//每次都重新解析item_weibo_pinglunlist.xml文件，不复用convertView
        	View statusView = LayoutInflater.from(conts).inflate(R.layout.item_weibo_pinglunlist, null);
            ViewHolder holder = new ViewHolder();
	        holder.ivItemPortrait = (CircularImage) statusView.findViewById(R.id.ivItemPortrait);
	        holder.tvItemName = (TextView) statusView.findViewById(R.id.tvItemName);
	        holder.tv_commentContent = (TextView) statusView.findViewById(R.id.tv_commentContent);
	        holder.tvItemDate = (TextView) statusView.findViewById(R.id.tvItemDate);
        
        Map<String,Object> map=list.get(position);
        holder.tvItemName.setText(map.get("username").toString());
        content =map.get("content").toString();
        //评论内容解析表情
        Matcher matcher = TweetImageSpan.EMOTION_PATTEN.matcher(TextUtils.htmlEncode(content).replace("\n", "<br>"));
    	StringBuffer sb = new StringBuffer();
		// The matched text is HTML-escaped first, with newlines as <br>, so user markup shows
		// literally and line breaks survive Html.fromHtml.
		while(matcher.find()){
			String key = matcher.group();
			// A code not in EMOTIONS is left in place, because the next appendReplacement or
			// appendTail copies it as written.
			if(TweetImageSpan.EMOTIONS.containsKey(key)){
				//缩略图显示表情
				matcher.appendReplacement(sb, "<img src='"+TweetImageSpan.EMOTIONS.get(key)+"' />");
			}
		}
		// Appends the text that follows the last match.
		matcher.appendTail(sb);
		// this serves as the ImageGetter, so every img src ends up in getDrawable.
		holder.tv_commentContent.setText(Html.fromHtml(sb.toString(),this, null));
        
        url=ConstantUtils.IMGEBASEPATH+map.get("userImg");
	      // An empty userImg falls back to the bundled userinfo_photo.
	      if(!map.get("userImg").toString().isEmpty()){
	    	ImageLoader.getInstance().displayImage(url, holder.ivItemPortrait);
	    }else{
	    	holder.ivItemPortrait.setImageDrawable(conts.getResources().getDrawable(R.drawable.userinfo_photo));
	    }
        holder.tvItemDate.setText(map.get("ctime").toString());
        
        return statusView;
		
	}
	/**
	 *解析内置表情
	 */
	@Override
	public Drawable getDrawable(String source) {
		
		// src is a file name under EMOTIONS_DIR in the app assets; the result is null when it
		// cannot be opened or decoded.
		Drawable d = null;
		InputStream is = null;
		try {
			is = conts.getAssets().open(TweetImageSpan.EMOTIONS_DIR+source);
			d = Drawable.createFromStream(is, null);
		} catch (IOException e) {
			Log.wtf(TAG, "error open assets: "+source, e);
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					Log.wtf(TAG, "error close input stream!", e);
				}
			}
		}
		
		if(d != null){
			DisplayMetrics dm = conts.getResources().getDisplayMetrics();
			int width = dm.widthPixels;

			// Emotions are squares a twentieth of the screen width wide, 72 pixels on a
			// 1440-pixel-wide screen; without bounds Html would have no size to draw them at.
			d.setBounds(0, 0, width/20, width/20);
		}
		
		return d;
	} 


}
