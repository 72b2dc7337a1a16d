/*
 * Report screen on the shared edit activity. It uses the report layout and endpoint, takes the
 * post id and the post's author from the extras, sends both with the reason text, and closes after
 * success. No emotion panel is set up here.
 */
package com.pelletia.hbyt.weibo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.pelletia.hbyt.util.ConstantUtils;
import com.pelletia.huabeiyt.R;

import java.util.List;

/**
 * 举报微博
 */
public class WeiBoJuBaoActivity extends WeiBoEditActivity {
	private String weiboId;
	private String wbUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_weibo_jubao, R.id.jubao_layout, R.id.et_weibo_jubao, R.id.remind_rest_jubao,
				"举报微博", "举报", "请填写举报理由", ConstantUtils.JUBAOWB);
		Bundle bundle = getIntent().getExtras();
		weiboId = bundle.getString("weiboId");
		//被举报微博的作者
		wbUserId = bundle.getString("userId");
	}

	@Override
	protected String params(String content, List<Bitmap> images) {
		return "{\"userId\":"+"\""+userId+"\""+","+
				"\"weiboId\":"+"\""+weiboId+"\""+","+
				"\"wbUserId\":"+"\""+wbUserId+"\""+","+
				"\"content\":"+"\""+content+"\""+
				"}";
	}

	@Override
	protected void sent() {
		finish();
	}
}
