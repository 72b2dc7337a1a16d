/*
 * Shows post search results: avatar, name, text with emoticon codes swapped for inline images,
 * grids for the post's own and forwarded images, the forwarded text after the orange original
 * author name, then date, source and counts. Emoticon images come back through getDrawable, which
 * Html.fromHtml calls for each img tag because the adapter is passed as the ImageGetter.
 * reFlashZan redraws only the like label of one on-screen row from the map already updated in
 * list, using mlistView to find that row.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletia.hbyt.view.XListView;
import com.pelletia.hbyt.weibo.bean.TweetImageSpan;
import com.pelletia.hbyt.weibo.util.AsyncImageLoader;
import com.pelletia.hbyt.weibo.view.NoScrollGridView;
import com.pelletia.huabeiyt.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class WeiBoSearchWeiboAdapter extends BaseAdapter implements Html.ImageGetter {
	/**
	 * Each map needs "zfState", "zanstate", "username", "content", "userImg", "ctime", "source",
	 * "transmit", "comment" and "zancount", plus "copycontent" and "orginname" when zfState is
	 * "1"; a missing key throws NullPointerException at its toString.
	 */
	public List<Map<String, Object>> list;
	private AsyncImageLoader asyncLoader = null;
	private final static String TAG = "WeiBoSearchWeiboAdapter";
	private String url;
	private Context conts;
	private String imgurl;
	/**
	 * Used only by reFlashZan, to reach the row views that are on screen.
	 */
	private XListView mlistView;
	private String copyimgurl;

	/**
	 * A fresh holder is built on every getView and never stored as a tag, so it only groups
	 * lookups for one call.
	 */
	private static class ViewHolder {
		ImageView ivItemPortrait;
		ImageView ivItemV;
		TextView tvItemName;
		TextView tvItemContent;
		NoScrollGridView picGridView;
		NoScrollGridView picGridView_forward;
		NoScrollGridView picGridView_four;
		NoScrollGridView picGridView_four_forward;
		TextView tvItemDate;
		TextView tvItemWbFrom;
		TextView tvForward;
		TextView tvComment;
		TextView tvFav;
		ImageView ivItemPic;
		TextView copyContent;
	}

	public WeiBoSearchWeiboAdapter(Context conts,
			List<Map<String, Object>> list, XListView mlistView) {
		this.list = list;
		this.conts = conts;
		asyncLoader = new AsyncImageLoader();
		this.mlistView = mlistView;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (list == null || list.size() <= 0) {
			count = 0;
		} else {
			count = list.size();
		}
		return count;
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
		// Because the condition starts with false, convertView is never dereferenced, so a null
		// convertView is harmless.
		View view = null;
		// 复用已关闭，每次都重新加载布局
		if (false && convertView.findViewById(R.id.ivItemPortrait) != null) {
			view = convertView;
		} else {
			view = LayoutInflater.from(conts).inflate(R.layout.item_weibo_weibo, null);
		}
		ViewHolder holder = new ViewHolder();
		holder.ivItemPortrait = (ImageView) view.findViewById(R.id.ivItemPortrait);
		holder.tvItemName = (TextView) view.findViewById(R.id.tvItemName);
		holder.tvItemContent = (TextView) view.findViewById(R.id.tvItemContent);
		//一共是4种情况布局，一二种是1到3张的，三四种是四张的样式
		holder.picGridView = (NoScrollGridView) view.findViewById(R.id.picGridView);//1到3张图
		// Both small grids start hidden, and only an "images" or "copyimages" entry shows one; the
		// four-image grids keep the visibility the layout gives them.
		holder.picGridView.setVisibility(View.GONE);
		holder.picGridView_forward = (NoScrollGridView) view.findViewById(R.id.picGridView_forward);//1到3张图转发
		holder.picGridView_forward.setVisibility(View.GONE);
		holder.picGridView_four = (NoScrollGridView) view.findViewById(R.id.picGridView_four);//四张图
		holder.picGridView_four_forward = (NoScrollGridView) view.findViewById(R.id.picGridView_four_forward);//四张图转发
		holder.copyContent = (TextView) view.findViewById(R.id.fovContent);//转发的文字
		holder.tvItemDate = (TextView) view.findViewById(R.id.tvItemDate);
		holder.tvItemWbFrom = (TextView) view.findViewById(R.id.tvItemWbFrom);
		holder.tvForward = (TextView) view.findViewById(R.id.tvForward);
		holder.tvComment = (TextView) view.findViewById(R.id.tvComment);
		holder.tvFav = (TextView) view.findViewById(R.id.tvFav);
		Map<String, Object> map = list.get(position);
		String zfState = map.get("zfState").toString();// 转发状态
		String zanstate = map.get("zanstate").toString();//点赞状态
		//根据点赞状态设置颜色
		Resources resource = conts.getResources();
		ColorStateList csl = resource
				.getColorStateList(R.color.weibo_orange);
		ColorStateList cs2 = resource
				.getColorStateList(R.color.crop__button_text);
		// "1" paints the like label orange and "0" paints it the normal color; any other value
		// keeps the layout's color.
		if (csl != null) {
			if (zanstate.equals("1")) {
				holder.tvFav.setTextColor(csl);
			} else if (zanstate.equals("0")) {
				holder.tvFav.setTextColor(cs2);
			}
		}

		holder.tvItemName.setText(map.get("username").toString());

		String content = map.get("content").toString();
		// 开始对表情编码进行替换
		Matcher m = TweetImageSpan.EMOTION_PATTEN.matcher(TextUtils.htmlEncode(content).replace("\n", "<br>"));
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String key = m.group();
			//如果表情编码存在于map集合的key中，则替换
			if (TweetImageSpan.EMOTIONS.containsKey(key)) {
				// A matched code not in EMOTIONS is skipped here, so the next appendReplacement or
				// appendTail copies it through as plain text. The mapped value is used as a
				// replacement string, so a '$' or '\' in it would be read as a group reference.
				m.appendReplacement(sb, "<img src='"
						+ TweetImageSpan.EMOTIONS.get(key) + "' />");
			}
		}
		m.appendTail(sb);

		// Html.fromHtml calls getDrawable with each img src, and the null tag handler leaves
		// unknown tags unhandled.
		holder.tvItemContent.setText(Html.fromHtml(sb.toString(), this, null));
		//图片的加载，加载前先判断spl如果是四张图的就执行四张图的if
		if (list.get(position).containsKey("images")) {
			 imgurl = (String) list.get(position).get("images");
			 String [] stringArr = imgurl.split(",");
			 if(stringArr.length == 4){
				 holder.picGridView.setVisibility(View.GONE);
				 holder.picGridView_four.setVisibility(View.VISIBLE);
				 holder.picGridView_four.setAdapter(new PicGridAdapter(conts,imgurl));
				 holder.picGridView_four.setSelector(new ColorDrawable(Color.TRANSPARENT));
			 }else{
				 holder.picGridView.setVisibility(View.VISIBLE);
				 holder.picGridView.setAdapter(new PicGridAdapter(conts,imgurl));
				 holder.picGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			 }
		}
		
		//转发图片的加载，同上
		if (list.get(position).containsKey("copyimages")) {
			copyimgurl = (String) list.get(position).get("copyimages");
			 String [] stringArr = copyimgurl.split(",");
			 if(stringArr.length == 4){
				 holder.picGridView_forward.setVisibility(View.GONE);
				 holder.picGridView_four_forward.setVisibility(View.VISIBLE);
				 holder.picGridView_four_forward.setAdapter(new PicGridAdapter(conts,copyimgurl));
				 holder.picGridView_four_forward.setSelector(new ColorDrawable(Color.TRANSPARENT));
			 }else{
				 holder.picGridView_forward.setVisibility(View.VISIBLE);
				 holder.picGridView_forward.setAdapter(new PicGridAdapter(conts,copyimgurl));
				 holder.picGridView_forward.setSelector(new ColorDrawable(Color.TRANSPARENT));
			 }
		}

		// 转发文字的加载
		if (zfState.equals("1")) {
			holder.copyContent.setVisibility(View.VISIBLE);
			String copyContent = map.get("copycontent").toString();
			Matcher matcher = TweetImageSpan.EMOTION_PATTEN.matcher(TextUtils.htmlEncode(copyContent).replace("\n", "<br>"));
			StringBuffer stringBuffer = new StringBuffer();
			while (matcher.find()) {
				String key = matcher.group();
				if (TweetImageSpan.EMOTIONS.containsKey(key)) {
					matcher.appendReplacement(stringBuffer, "<img src='"
							+ TweetImageSpan.EMOTIONS.get(key) + "' />");
				}
			}
			matcher.appendTail(stringBuffer);
			SpannableStringBuilder builder = new SpannableStringBuilder();
			// The span covers exactly the name and colon. For example, "ab" becomes "ab:" with
			// span 0 to 3, and EXCLUSIVE_EXCLUSIVE keeps the appended text from taking the color.
			String orginname = map.get("orginname").toString() + ":";
			int len = orginname.length();
			SpannableString  SS = new SpannableString(orginname);
			ForegroundColorSpan colSpan = new ForegroundColorSpan(conts.getResources().getColor(R.color.weibo_orange));
			SS.setSpan(colSpan, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			builder.append(SS).append(Html.fromHtml(stringBuffer.toString(), this, null));
			holder.copyContent.setText(builder);
		}
		if (zfState.equals("0")) {
			holder.copyContent.setVisibility(View.GONE);
		}
		url = ConstantUtils.IMGEBASEPATH + map.get("userImg");
		if (!map.get("userImg").toString().isEmpty()) {
			ImageLoader.getInstance().displayImage(url,holder.ivItemPortrait);
		} else {
			holder.ivItemPortrait.setImageDrawable(conts.getResources().getDrawable(R.drawable.userinfo_photo));
		}
		holder.tvItemDate.setText(map.get("ctime").toString());
		holder.tvItemWbFrom.setText(map.get("source").toString());
		// Counts are shown after a fixed label, for example transmit "5" shows as "转发5".
		holder.tvForward.setText("转发" + map.get("transmit").toString());
		holder.tvComment.setText("评论" + map.get("comment").toString());
		holder.tvFav.setText("赞" + map.get("zancount").toString());
		return view;
	}
	
	/*
	 * 刷新点赞状态
	 */
	public void reFlashZan(int itemIndex) {
		// itemIndex is a position in list. For example, with the first visible position 3 and
		// itemIndex 5, the child read is 5 - 3 + 1 = 3.
		int visiblePosition = mlistView.getFirstVisiblePosition();
		// The +1 offsets for a header row at child index 0; without it the row below the target
		// would be updated. An off-screen row gives null and is drawn from list when it scrolls in.
		View view = mlistView.getChildAt((itemIndex - visiblePosition) + 1);
		if (view == null) {
			return;
		}
		ViewHolder holderOne = new ViewHolder();
		holderOne.tvFav = (TextView) view.findViewById(R.id.tvFav);
		// The caller must change "zanstate" and "zancount" in the map before calling, because this
		// only copies them to the label.
		Map<String, Object> map = list.get(itemIndex);
		String zanstate = map.get("zanstate").toString();
		String zancount = map.get("zancount").toString();
		holderOne.tvFav.setText("赞" + zancount);
		Resources resource = conts.getResources();
		ColorStateList csl = resource
				.getColorStateList(R.color.weibo_orange);
		ColorStateList cs2 = resource
				.getColorStateList(R.color.crop__button_text);
		if (csl != null) {
			if (zanstate.equals("1")) {
				holderOne.tvFav.setTextColor(csl);
			} else if (zanstate.equals("0")) {
				holderOne.tvFav.setTextColor(cs2);
			}
		}
	}
	
	//表情符号的转换
	@Override
	public Drawable getDrawable(String source) {
		Drawable drawable = null;
		InputStream in = null;
		try {
			in = conts.getAssets().open(TweetImageSpan.EMOTIONS_DIR + source);
			drawable = Drawable.createFromStream(in, null);
		} catch (IOException e) {
			// A file that cannot be opened is logged and gives null, so no bounds are set for it.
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
			// Each emoticon becomes a square one twentieth of the screen width, for example 54 by
			// 54 pixels on a 1080-pixel-wide screen. Without bounds the drawable has zero size in
			// the text.
			drawable.setBounds(0, 0, screenW / 20, screenW / 20);
		}
		return drawable;
	}

}
