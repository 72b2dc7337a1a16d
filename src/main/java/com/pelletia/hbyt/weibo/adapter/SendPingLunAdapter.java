/*
 * Builds one list row per comment the user has sent, with their name, portrait, time and comment
 * text, followed by an orange prefix naming whose post or comment was answered, that answered text
 * and the first attached picture if any. Entries are maps read by string key. getView inflates a
 * new row on every call, and the comment and the quoted text both go through emotion expansion,
 * where known codes become img tags that Html.fromHtml turns into images through getDrawable.
 * Fields such as content, wbcontent and replyname are overwritten per getView call.
 */
package com.pelletia.hbyt.weibo.adapter;

import com.pelletia.hbyt.util.ConstantUtils;
import android.content.Context;
import android.graphics.Bitmap;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelletia.hbyt.view.CircularImage;
import com.pelletia.hbyt.weibo.bean.TweetImageSpan;
import com.pelletia.hbyt.weibo.util.AsyncImageLoader;
import com.pelletia.huabeiyt.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class SendPingLunAdapter extends BaseAdapter implements Html.ImageGetter{
	private static final String TAG = "TweetImageSpan";
	private AsyncImageLoader asyncLoader = null;
	private String imgurl,content,wbcontent;
	private String time;
	private String url;
	/**
	 * Each map needs content, ctime, username, userImg, replyname and replycommentcontent, plus
	 * wbcontent when replycommentcontent is empty, since getView calls toString on their values.
	 */
	public List<Map<String,Object>> list;
	 private Context conts;
	 private Date date;
	 private String replyname;

	
	 
	 static private class ViewHolder{
		 CircularImage myPortrait;
		 TextView myName;
		 ImageView ivItemPic;
		 TextView myplDate;
		 TextView myplFrom;
		 GridView contentPic;
		 TextView mypl;
		 TextView mypinglun_Content;
		 TextView orgin_Content;
		 TextView orgin_username;
		 ImageView pinglun_orginweibo_img;
		 LinearLayout forward_content;
		 
		 
	 }
	 public SendPingLunAdapter(Context conts,List<Map<String,Object>> list){
		 this.list =list;
		 this.conts = conts;
		 asyncLoader = new AsyncImageLoader();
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
            //每次都重新解析item_send_pinglun.xml文件，不复用convertView
            View statusView = LayoutInflater.from(conts).inflate(R.layout.item_send_pinglun, null);
            //绑定ViewHolder对象
            ViewHolder holder = new ViewHolder();
            holder.myPortrait = (CircularImage) statusView.findViewById(R.id.myPortrait);
            holder.myName = (TextView) statusView.findViewById(R.id.myName);
            holder.myplDate = (TextView) statusView.findViewById(R.id.mypinglun_date);
            holder.orgin_Content = (TextView) statusView.findViewById(R.id.orgin_Content);
            holder.mypinglun_Content = (TextView) statusView.findViewById(R.id.mypinglun_Content);
            holder.forward_content = (LinearLayout) statusView.findViewById(R.id.forward_content);
            holder.pinglun_orginweibo_img = (ImageView) statusView.findViewById(R.id.pinglun_orginweibo_img);
            // Starts hidden and is only made visible once a picture bitmap is available.
            holder.pinglun_orginweibo_img.setVisibility(View.GONE);
        Map<String,Object> map=list.get(position);
        // An empty replycommentcontent means the comment was made on a post, so the post text is
        // quoted; otherwise the answered comment is quoted and the prefix says 评论 instead of 微博.
        if(map.get("replycommentcontent").toString().isEmpty()){
        	wbcontent = map.get("wbcontent").toString();
        	replyname = "回复"+map.get("replyname").toString()+"的微博:";
        }else{
        	wbcontent = map.get("replycommentcontent").toString();
        	replyname = "回复"+map.get("replyname").toString()+"的评论:";
        }
        content =map.get("content").toString();
        String date=map.get("ctime").toString();
        String myname=map.get("username").toString();
        holder.myplDate.setText(date);//评论时间
        holder.myName.setText(myname);
       //加载图片
        //图片不为空显示图片
        if(map.containsKey("images")&&!"".equals(map.get("images"))){
        	//图片URL
	       imgurl = (String) list.get(position).get("images");
	       // Only the first of the comma-separated names is used, so "x.png,y.png" loads
	       // IMGEBASEPATH + "x.png".
	       String[] stringArr = imgurl.split(",");
	       String wburl=ConstantUtils.IMGEBASEPATH + stringArr[0];
	       // A non-null bitmap is set straight away below; the callback receives forward_content
	       // and finds pinglun_orginweibo_img inside it, so that image view has to stay inside
	       // this layout.
	       Bitmap bmp = asyncLoader.loadBitmap(holder.forward_content, wburl,
	                       new AsyncImageLoader.ImageCallBack() {
	          public void imageLoad(LinearLayout rl, Bitmap bitmap) {
	              ImageView ivp = (ImageView) rl
	                      .findViewById(R.id.pinglun_orginweibo_img);
	              ivp.setVisibility(View.VISIBLE);
	              ivp.setImageBitmap(bitmap);
	              
	          }
	      });
	      if (bmp != null) {
	    	  holder.pinglun_orginweibo_img.setVisibility(View.VISIBLE);
	    	  holder.pinglun_orginweibo_img.setImageBitmap(bmp);
	      } 
        }
        //解析评论内容表情
        Matcher matcher = TweetImageSpan.EMOTION_PATTEN.matcher(TextUtils.htmlEncode(content).replace("\n", "<br>"));
    	StringBuffer sb = new StringBuffer();
		// The matcher scans the escaped text, where <, > and & are entities and newlines are <br>,
		// so user markup shows as plain characters and line breaks survive Html.fromHtml.
		while(matcher.find()){
			String key = matcher.group();
			// Codes missing from EMOTIONS get no appendReplacement call and stay in the output as
			// typed, because the next append copies them along with the surrounding text.
			if(TweetImageSpan.EMOTIONS.containsKey(key)){
				//缩略图显示表情
				matcher.appendReplacement(sb, "<img src='"+TweetImageSpan.EMOTIONS.get(key)+"' />");
			}
		}
		// Without appendTail the text after the last emotion would be lost.
		matcher.appendTail(sb);
		// this acts as the ImageGetter, so each img src is resolved by getDrawable.
		holder.mypinglun_Content.setText(Html.fromHtml(sb.toString(),this, null));
		
		 //被评论内容的表情解析
		 Matcher matcher1 = TweetImageSpan.EMOTION_PATTEN.matcher(TextUtils.htmlEncode(wbcontent).replace("\n", "<br>"));
	        StringBuffer sb1 = new StringBuffer();
			while(matcher1.find()){
				String key1 = matcher1.group();
				if(TweetImageSpan.EMOTIONS.containsKey(key1)){
					//缩略图显示表情
					matcher1.appendReplacement(sb1, "<img src='"+TweetImageSpan.EMOTIONS.get(key1)+"' />");
				}
			}
			matcher1.appendTail(sb1);
			// The colour span covers the whole prefix: for a replyname of abc on a post the prefix
			// is 回复abc的微博: and spans 0 to 9, and being exclusive at both ends it does not extend
			// over the appended text.
			int len1 =replyname.length();
			SpannableStringBuilder content_received = new SpannableStringBuilder();
			SpannableString SS1 = new SpannableString(replyname);//回复的评论或者微博
				//设置字体颜色
				ForegroundColorSpan colSpan1 = new ForegroundColorSpan(conts.getResources().getColor(R.color.weibo_orange));
				SS1.setSpan(colSpan1, 0, len1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			content_received.append(SS1).append(Html.fromHtml(sb1.toString(), this, null));
       
 	        
        
         holder.orgin_Content.setText(content_received);
        url=ConstantUtils.IMGEBASEPATH+map.get("userImg");
	      // An empty userImg shows the bundled userinfo_photo instead of loading from the base
	      // path alone.
	      if(!map.get("userImg").toString().isEmpty()){
	    	ImageLoader.getInstance().displayImage(url, holder.myPortrait);
	    }else{
	    	holder.myPortrait.setImageDrawable(conts.getResources().getDrawable(R.drawable.userinfo_photo));
	    }

        return statusView;
		
	}
	/**
	 *解析内置表情
	 */
	@Override
	public Drawable getDrawable(String source) {
		
		// Html.fromHtml calls this once per img tag; the src names a file under EMOTIONS_DIR in
		// the app assets, and null is returned if it cannot be opened or decoded.
		Drawable d = null;
		InputStream is = null;
		try {
			is = conts.getAssets().open(TweetImageSpan.EMOTIONS_DIR+source);
			d = Drawable.createFromStream(is, null);
		} catch (IOException e) {
			Log.wtf(TAG, "error open assets: "+source, e);
		}finally{
			// Closing in finally releases the stream on both the success and the failure path.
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

			// The emotion is a square of width/20 pixels, e.g. 54 for a screen 1080 pixels wide.
			d.setBounds(0, 0, width/20, width/20);
		}
		
		return d;
	} 

}
