/*
 * Builds one list row per received comment, showing who wrote it, when, what they wrote and, under
 * an orange prefix, the post or earlier comment of mine it answered, plus the first attached
 * picture if any. Entries are maps read by string key. getView inflates a fresh row on every call,
 * and both texts pass through the same emotion expansion, where known codes become img tags that
 * Html.fromHtml resolves through getDrawable. Fields such as content, wbcontent and textStr are
 * rewritten on each getView call and only mean something within that call.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelletia.hbyt.weibo.bean.TweetImageSpan;
import com.pelletia.hbyt.weibo.util.AsyncImageLoader;
import com.pelletia.huabeiyt.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/*
 *我收到的评论的列表
 */
public class ReceivePingLunAdapter extends BaseAdapter implements Html.ImageGetter{
	private static final String TAG = "ReceivePingLunAdapter";
	
	private AsyncImageLoader asyncLoader = null;
	
	private String imgurl,content,wbcontent,textStr;
	private String url;
	/**
	 * Rows read by getView; each map needs content, ctime, username, userImg and
	 * replycommentcontent, plus wbcontent when replycommentcontent is empty, because their values
	 * are dereferenced with toString.
	 */
	public List<Map<String,Object>> list;
	 private Context conts;
	 
	 static private class ViewHolder{
		 ImageView Portrait;
		 TextView Name;
		 TextView pinglun_Date;
		 TextView pinglun_myweibo_Content;
		 TextView myweibo_Content;
		 ImageView pinglun_myweibo_img;
		 LinearLayout forward_content;
		 
	 }
	 public ReceivePingLunAdapter(Context conts,List<Map<String,Object>> list){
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
            //每次都重新解析item_received_pinglun.xml文件，不复用convertView
            View statusView = LayoutInflater.from(conts).inflate(R.layout.item_received_pinglun, null);
            //绑定ViewHolder对象
            ViewHolder holder = new ViewHolder();
            holder.Portrait = (ImageView) statusView.findViewById(R.id.Portrait);
            holder.myweibo_Content = (TextView) statusView.findViewById(R.id.myweibo_Content);
            holder.pinglun_myweibo_Content = (TextView) statusView.findViewById(R.id.pinglun_myweibo_Content);
            holder.Name = (TextView) statusView.findViewById(R.id.Name);
            holder.pinglun_Date = (TextView) statusView.findViewById(R.id.pinglun_date);
            holder.pinglun_myweibo_img = (ImageView) statusView.findViewById(R.id.pinglun_myweibo_img);
            // Hidden first so that rows with no picture, or whose picture has not arrived yet,
            // leave no empty image slot.
            holder.pinglun_myweibo_img.setVisibility(View.GONE);
            holder.forward_content = (LinearLayout) statusView.findViewById(R.id.forward_content);
        Map<String,Object> map=list.get(position);
        // An empty replycommentcontent means the comment answered one of my posts, so the post
        // text is quoted; otherwise it answered one of my comments and that comment is quoted
        // instead.
        if(map.get("replycommentcontent").toString().isEmpty()){
        	wbcontent = map.get("wbcontent").toString();
        	textStr = "回复我的微博：";
        }else{
        	wbcontent = map.get("replycommentcontent").toString();
        	textStr = "回复我的评论：";
        }
        content =map.get("content").toString();
        String pinglun_Date=map.get("ctime").toString();
        holder.pinglun_Date.setText(pinglun_Date);
        //加载图片
        //图片不为空显示图片
        if (map.containsKey("images")&&!"".equals(map.get("images"))) {
        	//图片URL
	       imgurl = (String) list.get(position).get("images");
	       // images is a comma-separated list of which only the first entry is shown, so
	       // "a.jpg,b.jpg" requests IMGEBASEPATH + "a.jpg".
	       String[] stringArr = imgurl.split(",");
	       String wburl=ConstantUtils.IMGEBASEPATH + stringArr[0];
	       // A non-null return is shown at once below; the callback gets forward_content and looks
	       // the image view up inside it, so pinglun_myweibo_img has to stay a descendant of that
	       // layout.
	       Bitmap bmp = asyncLoader.loadBitmap(holder.forward_content, wburl,
	                       new AsyncImageLoader.ImageCallBack() {
	          public void imageLoad(LinearLayout rl, Bitmap bitmap) {
	              ImageView ivp = (ImageView) rl
	                      .findViewById(R.id.pinglun_myweibo_img);
	              ivp.setVisibility(View.VISIBLE);
	              ivp.setImageBitmap(bitmap);
	              
	          }
	      });
	      if (bmp != null) {
	    	  holder.pinglun_myweibo_img.setVisibility(View.VISIBLE);
	    	  holder.pinglun_myweibo_img.setImageBitmap(bmp);
	      } 
          }

      	    // Escaping first makes <, > and & typed by the user show literally, and newlines
      	    // become <br> because Html.fromHtml would otherwise fold them into spaces.
      	    Matcher matcher = TweetImageSpan.EMOTION_PATTEN.matcher(TextUtils.htmlEncode(content).replace("\n", "<br>"));
        	StringBuffer sb = new StringBuffer();
			while(matcher.find()){
				String key = matcher.group();
				// Only codes present in EMOTIONS become an img tag whose src is the map value; a
				// match not in the map is skipped and later copied unchanged by the next
				// appendReplacement or by appendTail.
				if(TweetImageSpan.EMOTIONS.containsKey(key)){
					//缩略图显示表情
					matcher.appendReplacement(sb, "<img src='"+TweetImageSpan.EMOTIONS.get(key)+"' />");
				}
			}
			matcher.appendTail(sb);
			
        	SpannableStringBuilder weiboContentem = new SpannableStringBuilder();
        	// Passing this as the ImageGetter routes every img src back through getDrawable.
        	weiboContentem.append(Html.fromHtml(sb.toString(), this, null));
        	holder.pinglun_myweibo_Content.setText(weiboContentem);

	    //被评论的内容也需要解析表情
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
            	SpannableStringBuilder weiboContent = new SpannableStringBuilder();
            	
            	// The prefix is coloured over its whole length, 0 to 7 for 回复我的微博：, and
            	// SPAN_EXCLUSIVE_EXCLUSIVE stops the colour from spreading over the quoted text
            	// appended after it.
            	int len = textStr.length();
            	SpannableString SS1 = new SpannableString(textStr);//相框内容
            		//设置字体颜色
            		ForegroundColorSpan colSpan1 = new ForegroundColorSpan(conts.getResources().getColor(R.color.weibo_orange));
            		SS1.setSpan(colSpan1, 0, len,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                	weiboContent.append(SS1).append(Html.fromHtml(sb1.toString(), this, null));
                	
    			holder.myweibo_Content.setText(weiboContent);
        	holder.Name.setText(map.get("username").toString());
        	url=ConstantUtils.IMGEBASEPATH+map.get("userImg");
  	      // When userImg is empty the bundled userinfo_photo is shown rather than loading the bare
  	      // base path.
  	      if(!map.get("userImg").toString().isEmpty()){
  	    	ImageLoader.getInstance().displayImage(url, holder.Portrait);
  	    }else{
  	    	holder.Portrait.setImageDrawable(conts.getResources().getDrawable(R.drawable.userinfo_photo));
  	    }

        return statusView;
		
	}
	/**
	 *解析内置表情
	 */
	@Override
	public Drawable getDrawable(String source) {
		
		// Called by Html.fromHtml for each img tag with a src taken from EMOTIONS; it opens that
		// name under EMOTIONS_DIR in the app assets and returns null when the asset cannot be
		// opened or decoded.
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
		
		// Html sizes the image by its bounds, so each emotion is set to a square a twentieth of
		// the screen width, 36 pixels on a screen 720 pixels wide.
		if(d != null){
			DisplayMetrics dm = conts.getResources().getDisplayMetrics();
			int width = dm.widthPixels;

			d.setBounds(0, 0, width/20, width/20);
		}
		
		return d;
	} 
		

}
