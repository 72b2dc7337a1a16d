/*
 * Comment screen built on the shared edit activity. onCreate sets it up with the comment layout
 * and endpoint, then reads the target post and its author from the intent extras. params puts
 * these and the encoded text into the JSON body, and sent picks where to go after success from the
 * flag of the screen that opened it.
 */
package com.pelletia.hbyt.weibo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.pelletia.hbyt.util.ConstantUtils;
import com.pelletia.huabeiyt.R;

import java.util.List;

/**
 * 评论微博
 */
public class CommentWeiBoActivity extends WeiBoEditActivity {
	private String activityflag;
	private String weiboId;
	private String replyUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_weibo_commentweibo, R.id.comment_layout, R.id.et_wb_content, R.id.remind_rest,
				"评论微博", "评论", "评论内容不能为空", ConstantUtils.COMMENTWB);
		initEmotions(R.id.imagebutton_emotion_pl);
		Bundle bundle = getIntent().getExtras();
		activityflag = bundle.getString("activityflag");
		weiboId = bundle.getString("weiboId");
		//被评论微博的作者
		replyUid = bundle.getString("replyUid");
	}

	@Override
	protected String params(String content, List<Bitmap> images) {
		return "{\"userId\":"+"\""+userId+"\""+","+
				"\"weiboId\":"+"\""+weiboId+"\""+","+
				"\"replyUid\":"+"\""+replyUid+"\""+","+
				"\"content\":"+"\""+content+"\""+
				"}";
	}

	/**
	 * A flag other than a, b or c does nothing here, so the screen stays open after a successful
	 * send.
	 */
	@Override
	protected void sent() {
		//a:微博首页 b:我的微博 c:搜索微博
		if(activityflag.equals("a")){
			backTo(WeiBoMainActivity.class);
		}else if(activityflag.equals("b")){
			backTo(MyWeiBoActivity.class);
		}else if(activityflag.equals("c")){
			finish();
		}
	}
}
