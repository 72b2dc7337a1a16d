/*
 * Reply screen for an existing comment, reusing the comment layout on the shared edit activity.
 * onCreate reads the post, the comment being replied to and that comment's author from the extras,
 * and shows a quoted preview with its emotions rendered. params sends these as replyCommentId and
 * replyUid, and after success the screen returns RESULT_OK to whatever started it.
 */
package com.pelletia.hbyt.weibo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.pelletia.hbyt.util.ConstantUtils;
import com.pelletia.hbyt.weibo.bean.TweetImageSpan;
import com.pelletia.huabeiyt.R;

import java.util.List;

/**
 * 回复评论（微博详情的评论列表和收到的评论中的回复）
 */
public class ReplyWeiBoActivity extends WeiBoEditActivity {
	private String weiboId;
	private String orginId;
	private String orginUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_weibo_commentweibo, R.id.comment_layout, R.id.et_wb_content, R.id.remind_rest,
				"回复评论", "回复", "回复内容不能为空", ConstantUtils.REPLYWB);
		initEmotions(R.id.imagebutton_emotion_pl);
		Bundle bundle = getIntent().getExtras();
		weiboId = bundle.getString("weiboId");
		//被回复的评论及其作者；两个调用处的replyUid含义不同，不使用
		orginId = bundle.getString("orginId");
		// The author's id arrives under the extra key userId, which is separate from the sender's
		// own inherited userId field.
		orginUserId = bundle.getString("userId");
		//被回复的评论
		findViewById(R.id.ll_forward_content).setVisibility(View.VISIBLE);
		SpannableStringBuilder orgin = new SpannableStringBuilder("回复@" + bundle.getString("orginname") + ": ");
		orgin.append(new TweetImageSpan(this).getImageSpan(bundle.getString("orgincontent")));
		((TextView) findViewById(R.id.forward_wb_orgincontent)).setText(orgin);
	}

	@Override
	protected String params(String content, List<Bitmap> images) {
		return "{\"userId\":"+"\""+userId+"\""+","+
				"\"weiboId\":"+"\""+weiboId+"\""+","+
				"\"replyUid\":"+"\""+orginUserId+"\""+","+
				"\"replyCommentId\":"+"\""+orginId+"\""+","+
				"\"content\":"+"\""+content+"\""+
				"}";
	}

	@Override
	protected void sent() {
		//返回微博详情或收到的评论
		setResult(RESULT_OK);
		finish();
	}
}
