/*
 * Exercises the community microblog screens end to end under Robolectric. Each test logs in, opens
 * the feed from the home grid, and drives likes, forwards, comments, replies, reports, publishing,
 * searches, follows and deletes against the test server. It then checks the rendered rows, the
 * toasts and the records in server.data, where texts sit URL-encoded. The helpers build fresh row
 * views through the adapters, so click handlers bound in getView can be pressed even on rows not
 * laid out, and count reads the wrapped adapter so XListView's header and footer are left out. The
 * last tests check that screens unregister from NetworkListener when destroyed, and check the
 * relative-time label.
 */
package com.pelletia.hbyt.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletia.hbyt.AppTestBase;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ConstantUtils;
import com.pelletia.hbyt.view.XListView;
import com.pelletia.hbyt.weibo.activity.CommentWeiBoActivity;
import com.pelletia.hbyt.weibo.activity.ForwardWeiBoActivity;
import com.pelletia.hbyt.weibo.activity.MyFenSiActivity;
import com.pelletia.hbyt.weibo.activity.MyGuanZhuActivity;
import com.pelletia.hbyt.weibo.activity.MyPingLunActivity;
import com.pelletia.hbyt.weibo.activity.MyWeiBoActivity;
import com.pelletia.hbyt.weibo.activity.PublishWeiBoActivity;
import com.pelletia.hbyt.weibo.activity.ReplyWeiBoActivity;
import com.pelletia.hbyt.weibo.activity.WeiBoDetailPhotoActivity;
import com.pelletia.hbyt.weibo.activity.WeiBoJuBaoActivity;
import com.pelletia.hbyt.weibo.activity.WeiBoMainActivity;
import com.pelletia.hbyt.weibo.activity.WeiBoPingLunDetailActivity;
import com.pelletia.hbyt.weibo.activity.WeiBoSearchActivity;
import com.pelletia.hbyt.weibo.bean.WeiBoUtil;
import com.pelletia.huabeiyt.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import javax.imageio.ImageIO;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WeiBoTest extends AppTestBase {

	@Test
	public void feedShowsPagesOfFifteenWithPicturesForwardsAndAvatars() throws Exception {
		// openWeibo returns only after the first page of fifteen posts is in.
		WeiBoMainActivity main = openWeibo();
		XListView feed = (XListView) main.findViewById(R.id.xListView);
		View first = row(feed, 0);
		assertEquals("李娜", text(first, R.id.tvItemName));
		assertTrue(text(first, R.id.tvItemContent).startsWith("小区的樱花开了"));
		// The emoticon code in the text becomes one ImageSpan.
		assertEquals(1, ((Spanned) ((TextView) first.findViewById(R.id.tvItemContent)).getText()).getSpans(0, 100, ImageSpan.class).length);
		// Four pictures use the four-picture grid, and the general grid stays hidden.
		assertEquals(4, grid(first, R.id.picGridView_four).getAdapter().getCount());
		assertFalse(shown(first.findViewById(R.id.picGridView)));
		assertEquals("赞2", text(first, R.id.tvFav));
		View forward = row(feed, 1);
		// Row 1 is a forward, so its original's box is shown, with the author and text joined by a
		// colon.
		assertTrue(shown(forward.findViewById(R.id.fovContent)));
		assertEquals("张伟:物业通知：本周六上午8点到12点停水检修", text(forward, R.id.fovContent));
		// The forward's own grid shows the original's single picture.
		assertEquals(1, grid(forward, R.id.picGridView_forward).getAdapter().getCount());
		assertEquals("转发1", text(row(feed, 3), R.id.tvForward));
		ImageView portrait = (ImageView) first.findViewById(R.id.ivItemPortrait);
		// The avatar loads from the image base path plus the user's head picture path; startsWith
		// checks that prefix only.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(portrait).startsWith(ConstantUtils.IMGEBASEPATH + "/upload/head/102.png"));
		// The test head picture is 44 pixels wide, so this waits until the loaded picture replaces
		// whatever was shown before.
		idleUntil(() -> ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth() == 44);
		// The footer loads the next page, and three more posts make 18.
		feed.findViewById(R.id.xlistview_footer_content).performClick();
		idleUntil(() -> count(feed) == 18);
		assertEquals("大家好，我是三号楼的张伟", text(row(feed, 17), R.id.tvItemContent));
		// Pulling down refreshes the feed, leaving only the first page of 15.
		pullDown(feed);
		idleUntil(() -> count(feed) == 15);
	}

	@Test
	public void mineTabShowsNameCountsAvatarAndOpensItsFourRows() throws Exception {
		WeiBoMainActivity main = openWeibo();
		// The mine tab's views are outside the list, so they are looked up from the window's decor
		// view.
		main.findViewById(R.id.tv_weibo_mine).performClick();
		assertEquals("张伟", text(main.getWindow().getDecorView(), R.id.userInfo_name2));
		// The counts arrive from the server after the tab opens, so the follow count is waited
		// for.
		idleUntil(() -> "1".equals(text(main.getWindow().getDecorView(), R.id.userInfo_guanzhu2)));
		assertEquals("2", text(main.getWindow().getDecorView(), R.id.userInfo_fensi2));
		// The avatar is a solid-colour test picture, and its centre colour shows that the right
		// one has loaded.
		idleUntil(() -> colour((ImageView) main.findViewById(R.id.userInfo_photo)) == 0xff5a96dc);
		ListView rows = (ListView) main.findViewById(R.id.weibo_mine_list);
		Class<?>[] screens = { MyWeiBoActivity.class, MyGuanZhuActivity.class, MyFenSiActivity.class, MyPingLunActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// Rows 0 to 3 open my posts, my follows, my fans and my comments, in that order.
			rows.performItemClick(null, i, i);
			started(screens[i]);
		}
	}

	@Test
	public void likeAndUnlikeFromFeedSearchAndMyPosts() throws Exception {
		WeiBoMainActivity main = openWeibo();
		XListView feed = (XListView) main.findViewById(R.id.xListView);
		// Row 0 is already liked, so the click cancels the like and the count falls from 2 to 1.
		row(feed, 0).findViewById(R.id.tvFav).performClick();
		idleUntil(() -> "点赞取消".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("赞1", text(row(feed, 0), R.id.tvFav));
		// Row 2 is not liked yet, so the like lifts its count to 3.
		row(feed, 2).findViewById(R.id.tvFav).performClick();
		idleUntil(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("赞3", text(row(feed, 2), R.id.tvFav));
		WeiBoSearchActivity search = search(main, R.id.weibo_search_weibo, "停水");
		XListView found = (XListView) search.findViewById(R.id.xListView);
		// Resetting the toast makes the wait see this click's toast, not an earlier one with the
		// same text.
		ShadowToast.reset();
		row(found, 1).findViewById(R.id.tvFav).performClick();
		idleUntil(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("赞2", text(row(found, 1), R.id.tvFav));
		MyWeiBoActivity mine = start(MyWeiBoActivity.class, new Intent(main, MyWeiBoActivity.class));
		XListView posts = (XListView) mine.findViewById(R.id.xListView);
		idleUntil(() -> count(posts) == 5);
		ShadowToast.reset();
		// My posts use tv_Fav for the like button, not tvFav as in the feed.
		row(posts, 1).findViewById(R.id.tv_Fav).performClick();
		idleUntil(() -> "点赞取消".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("赞1", text(row(posts, 1), R.id.tv_Fav));
		// After the likes and unlikes, one like by user 101 stays on the server.
		assertEquals(1, count("likes", "uid", "101"));
	}

	@Test
	public void forwardShowsInFeedWithItsOriginalAndCountsOnTheOriginal() throws Exception {
		WeiBoMainActivity main = openWeibo();
		XListView feed = (XListView) main.findViewById(R.id.xListView);
		// Row 3 is the post forwarded once above.
		row(feed, 3).findViewById(R.id.tvForward).performClick();
		ForwardWeiBoActivity forward = start(ForwardWeiBoActivity.class, started(ForwardWeiBoActivity.class));
		// The original's author shows with an @ in front.
		assertEquals("@张伟", text(forward.getWindow().getDecorView(), R.id.forward_wb_orginname));
		((EditText) forward.findViewById(R.id.et_wb_content)).setText("大家注意[em_2]");
		forward.findViewById(R.id.tv_btn_send).performClick();
		// Sending goes back to the feed, which is launched from the intent the send started.
		main = start(WeiBoMainActivity.class, started(WeiBoMainActivity.class));
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
		XListView again = (XListView) main.findViewById(R.id.xListView);
		idleUntil(() -> count(again) == 15);
		View top = row(again, 0);
		assertEquals("张伟", text(top, R.id.tvItemName));
		// The emoticon code shows as one object replacement character, U+FFFC, where its image
		// sits.
		assertEquals("大家注意\uFFFC", text(top, R.id.tvItemContent));
		assertEquals("张伟:物业通知：本周六上午8点到12点停水检修", text(top, R.id.fovContent));
		assertEquals(1, grid(top, R.id.picGridView_forward).getAdapter().getCount());
		// The new forward takes the top row, so the original is now row 4, and its forward count
		// rose from 1 to 2.
		assertEquals("转发2", text(row(again, 4), R.id.tvForward));
	}

	@Test
	public void commentReplyAndReportAreStored() throws Exception {
		WeiBoMainActivity main = openWeibo();
		XListView feed = (XListView) main.findViewById(R.id.xListView);
		row(feed, 0).findViewById(R.id.tvComment).performClick();
		CommentWeiBoActivity comment = start(CommentWeiBoActivity.class, started(CommentWeiBoActivity.class));
		((EditText) comment.findViewById(R.id.et_wb_content)).setText("去看过了 很美");
		comment.findViewById(R.id.tv_btn_send).performClick();
		started(WeiBoMainActivity.class);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The server stores the comment URL-encoded, so it is found by the encoded text.
		JSONObject stored = server.data.find("wbComments", "content", "%E5%8E%BB%E7%9C%8B%E8%BF%87%E4%BA%86%20%E5%BE%88%E7%BE%8E");
		// The comment is tied to post 18, written by user 101 and addressed to the post's author,
		// 102.
		assertEquals("18 101 102", stored.getString("weiboId") + " " + stored.getString("userId") + " " + stored.getString("replyuid"));
		// Clicking a row opens its detail screen with the comments.
		row(feed, 0).performClick();
		WeiBoPingLunDetailActivity detail = start(WeiBoPingLunDetailActivity.class, started(WeiBoPingLunDetailActivity.class));
		XListView comments = (XListView) detail.findViewById(R.id.xListView);
		// Two comments were there before, plus the one just sent.
		idleUntil(() -> count(comments) == 3);
		assertEquals("王强", text(row(comments, 1), R.id.tvItemName));
		// Row 1's reply button answers that comment.
		row(comments, 1).findViewById(R.id.tvItemReply).performClick();
		ReplyWeiBoActivity reply = start(ReplyWeiBoActivity.class, started(ReplyWeiBoActivity.class));
		((EditText) reply.findViewById(R.id.et_wb_content)).setText("谢谢");
		reply.findViewById(R.id.tv_btn_send).performClick();
		idleUntil(reply::isFinishing);
		JSONObject answer = server.data.find("wbComments", "content", "%E8%B0%A2%E8%B0%A2");
		// The reply keeps the post, the commenter it answers (103) and that comment's id (3).
		assertEquals("18 103 3", answer.getString("weiboId") + " " + answer.getString("replyuid") + " " + answer.getString("replycommentid"));
		// Row 0's report button opens the report screen.
		row(feed, 0).findViewById(R.id.tv_jubao).performClick();
		WeiBoJuBaoActivity report = start(WeiBoJuBaoActivity.class, started(WeiBoJuBaoActivity.class));
		((EditText) report.findViewById(R.id.et_weibo_jubao)).setText("广告");
		report.findViewById(R.id.tv_btn_send).performClick();
		idleUntil(report::isFinishing);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		JSONObject stored2 = (JSONObject) server.data.list("reports").get(0);
		// The report stores the post, the reporter, the post's author and the encoded reason.
		assertEquals("18 101 102 %E5%B9%BF%E5%91%8A", stored2.getString("weiboId") + " " + stored2.getString("userId") + " "
				+ stored2.getString("wbUserId") + " " + stored2.getString("content"));
	}

	@Test
	public void detailShowsForwardedPostAndPicturesFullScreen() throws Exception {
		WeiBoMainActivity main = openWeibo();
		XListView feed = (XListView) main.findViewById(R.id.xListView);
		row(feed, 1).performClick();
		WeiBoPingLunDetailActivity forward = start(WeiBoPingLunDetailActivity.class, started(WeiBoPingLunDetailActivity.class));
		// The forward's header shows its original's text and picture.
		View header = header((XListView) forward.findViewById(R.id.xListView));
		assertEquals("张伟:物业通知：本周六上午8点到12点停水检修", text(header, R.id.fovContent));
		assertEquals(1, grid(header, R.id.picGridView_wbdetail_forward).getAdapter().getCount());
		// The forward has no comments, so the no-comment label is shown.
		idleUntil(() -> shown(forward.findViewById(R.id.tv_without_pl)));
		row(feed, 0).performClick();
		WeiBoPingLunDetailActivity detail = start(WeiBoPingLunDetailActivity.class, started(WeiBoPingLunDetailActivity.class));
		XListView comments = (XListView) detail.findViewById(R.id.xListView);
		idleUntil(() -> count(comments) == 2);
		assertEquals("同感，花园这几天特别美", text(row(comments, 0), R.id.tv_commentContent));
		GridView pictures = grid(header(comments), R.id.picGridView_wbdetail_four);
		// The second of four pictures opens the full-screen viewer.
		pictures.getAdapter().getView(1, null, pictures).findViewById(R.id.item_grida_pic).performClick();
		WeiBoDetailPhotoActivity photo = start(WeiBoDetailPhotoActivity.class, started(WeiBoDetailPhotoActivity.class));
		// The page number counts from 1, so the second picture reads "2/4".
		assertEquals("2/4", text(photo.getWindow().getDecorView(), R.id.pagenum));
		ViewPager pager = (ViewPager) photo.findViewById(R.id.viewpager_weibodetail);
		// The viewer's pages show their pictures once loaded, and the second test picture is the
		// one of this colour.
		idleUntil(() -> pager.getChildCount() > 0 && pictureShown(pager, 0xff78be5a));
	}

	@Test
	public void publishedPostWithPicturesShowsAtTopOfFeed() throws Exception {
		WeiBoMainActivity main = openWeibo();
		main.findViewById(R.id.weibo_function).performClick();
		// The menu popup's publish row opens the publish screen.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.weibo_publish_weibo).performClick();
		PublishWeiBoActivity publish = start(PublishWeiBoActivity.class, started(PublishWeiBoActivity.class));
		((EditText) publish.findViewById(R.id.et_wb_content)).setText("新的一天[em_4]");
		// Pictures 3 and 7 are picked one after the other, each through the picture button, the
		// photo row of its popup and a returned file URI.
		for (int picture : new int[] { 3, 7 }) {
			publish.findViewById(R.id.imagebutton_picture).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
			ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
			// The pick result is handed straight back, as if the gallery had answered with that
			// file.
			shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(new File("stubs/files/upload/weibo/" + picture + ".png").getAbsoluteFile())));
		}
		publish.findViewById(R.id.tv_btn_send).performClick();
		main = start(WeiBoMainActivity.class, started(WeiBoMainActivity.class));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		XListView feed = (XListView) main.findViewById(R.id.xListView);
		idleUntil(() -> count(feed) == 15);
		View top = row(feed, 0);
		assertEquals("新的一天\uFFFC", text(top, R.id.tvItemContent));
		// Posts sent from the app are labelled as coming from Android.
		assertEquals("来自Android", text(top, R.id.tvItemWbFrom));
		GridView grid = grid(top, R.id.picGridView);
		assertEquals(2, grid.getAdapter().getCount());
		// The stored post lists its image paths comma-separated, so the second entry is picture
		// 7's upload.
		String second = server.data.find("posts", "userId", "101").getString("images").split(",")[1];
		// The uploaded picture is fetched from the server and sampled at (60, 45).
		int rgb = ImageIO.read(new URL(ConstantUtils.IMGEBASEPATH + second)).getRGB(60, 45);
		// The sum of the three channel gaps from (220, 90, 70) must stay under 12, so a slightly
		// recompressed upload still passes; for example, a pixel of (225, 88, 70) gives 5 + 2 + 0
		// = 7.
		assertTrue(Math.abs((rgb >> 16 & 255) - 220) + Math.abs((rgb >> 8 & 255) - 90) + Math.abs((rgb & 255) - 70) < 12);
	}

	@Test
	public void searchPeopleAndPostsAndFollowFromPeopleRows() throws Exception {
		WeiBoMainActivity main = openWeibo();
		WeiBoSearchActivity people = search(main, R.id.weibo_search_people, "李");
		XListView found = (XListView) people.findViewById(R.id.xListView);
		// person joins the name, the button and the mutual label. Here the user follows the first
		// match and is followed back.
		assertEquals("李娜 取消关注 已互粉", person(found, 0));
		// Unfollowing flips the button and clears the mutual label, leaving only the trailing
		// space.
		row(found, 0).findViewById(R.id.item_gzbtn).performClick();
		idleUntil(() -> "李娜 加关注 ".equals(person(found, 0)));
		// Following again restores both the button and the label.
		row(found, 0).findViewById(R.id.item_gzbtn).performClick();
		idleUntil(() -> "李娜 取消关注 已互粉".equals(person(found, 0)));
		((EditText) people.findViewById(R.id.weibo_search_blank)).setText("王");
		people.findViewById(R.id.weibo_search).performClick();
		idleUntil(() -> count(found) == 1 && "王强 加关注 ".equals(person(found, 0)));
		((EditText) people.findViewById(R.id.weibo_search_blank)).setText("赵");
		people.findViewById(R.id.weibo_search).performClick();
		// A search with no match shows a toast and empties the list.
		idleUntil(() -> "没有符合条件的搜索结果".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, count(found));
		WeiBoSearchActivity posts = search(main, R.id.weibo_search_weibo, "停水");
		XListView rows = (XListView) posts.findViewById(R.id.xListView);
		assertEquals(2, count(rows));
		row(rows, 0).performClick();
		Intent detail = started(WeiBoPingLunDetailActivity.class);
		// The detail intent carries the avatar as a path relative to the image base path.
		assertEquals("/upload/head/103.png", detail.getStringExtra("userImg"));
	}

	@Test
	public void myPostsDeleteAndMyFollowsAndFans() throws Exception {
		openWeibo();
		MyWeiBoActivity mine = start(MyWeiBoActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyWeiBoActivity.class));
		XListView posts = (XListView) mine.findViewById(R.id.xListView);
		idleUntil(() -> count(posts) == 5);
		// Deleting asks for confirmation in a dialog first.
		row(posts, 0).findViewById(R.id.tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		idleUntil(() -> count(posts) == 4);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Row 0 was post 16, which is now gone from the server.
		assertEquals(null, server.data.find("posts", "weiboId", "16"));
		MyGuanZhuActivity follows = start(MyGuanZhuActivity.class, new Intent(mine, MyGuanZhuActivity.class));
		XListView followed = (XListView) follows.findViewById(R.id.xListView);
		// One user is followed, and unfollowing flips the button and clears the mutual label.
		idleUntil(() -> count(followed) == 1);
		assertEquals("李娜 取消关注 已互粉", person(followed, 0));
		row(followed, 0).findViewById(R.id.item_gzbtn).performClick();
		idleUntil(() -> "李娜 加关注 ".equals(person(followed, 0)));
		MyFenSiActivity fans = start(MyFenSiActivity.class, new Intent(mine, MyFenSiActivity.class));
		XListView fan = (XListView) fans.findViewById(R.id.xListView);
		idleUntil(() -> count(fan) == 2);
		// Of the two fans, row 1 is not followed back; following that fan makes the pair mutual.
		assertEquals("王强 加关注 ", person(fan, 1));
		row(fan, 1).findViewById(R.id.item_gzbtn).performClick();
		idleUntil(() -> "王强 取消关注 已互粉".equals(person(fan, 1)));
	}

	@Test
	public void myCommentsReceivedAndSentWithDeleteAndReply() throws Exception {
		openWeibo();
		MyPingLunActivity comments = start(MyPingLunActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyPingLunActivity.class));
		ViewPager pager = (ViewPager) comments.findViewById(R.id.vivepager_pl);
		XListView received = (XListView) comments.findViewById(R.id.xListView_receieve);
		idleUntil(() -> count(received) == 2);
		// Received comments put a prefix before the text, one for replies to my comments and
		// another for comments on my posts.
		assertEquals("回复我的评论：真漂亮\uFFFC", text(row(received, 0), R.id.myweibo_Content));
		assertEquals("回复我的微博：物业通知：本周六上午8点到12点停水检修", text(row(received, 1), R.id.myweibo_Content));
		// The sent button switches the pager to page 1.
		comments.findViewById(R.id.btn_pl_send).performClick();
		assertEquals(1, pager.getCurrentItem());
		XListView sent = (XListView) comments.findViewById(R.id.xListView_send);
		idleUntil(() -> count(sent) == 1);
		// A sent comment names the post's author in front of the original.
		assertTrue(text(row(sent, 0), R.id.orgin_Content).startsWith("回复李娜的微博"));
		row(sent, 0).findViewById(R.id.tv_mypinglun_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		idleUntil(() -> count(sent) == 0);
		// The deleted sent comment was comment 2, which is now gone from the server.
		assertEquals(null, server.data.find("wbComments", "commentId", "2"));
		comments.findViewById(R.id.btn_pl_receive).performClick();
		assertEquals(0, pager.getCurrentItem());
		// Replying from this received row answers comment 1.
		row(received, 1).findViewById(R.id.receibed_pinglun_myreply).performClick();
		ReplyWeiBoActivity reply = start(ReplyWeiBoActivity.class, started(ReplyWeiBoActivity.class));
		((EditText) reply.findViewById(R.id.et_wb_content)).setText("不客气");
		reply.findViewById(R.id.tv_btn_send).performClick();
		idleUntil(reply::isFinishing);
		JSONObject answer = server.data.find("wbComments", "replycommentid", "1");
		// The reply is on post 15, from user 101, to user 102.
		assertEquals("15 101 102", answer.getString("weiboId") + " " + answer.getString("userId") + " " + answer.getString("replyuid"));
	}

	@Test
	public void likingARowScrolledOffScreenIsConfirmed() throws Exception {
		WeiBoMainActivity main = openWeibo();
		MyWeiBoActivity mine = start(MyWeiBoActivity.class, new Intent(main, MyWeiBoActivity.class));
		XListView posts = (XListView) mine.findViewById(R.id.xListView);
		idleUntil(() -> count(posts) == 5);
		likeLastRow(posts, R.id.tv_Fav);
		// A comma matches enough posts that the last one lies below the screen.
		WeiBoSearchActivity search = search(main, R.id.weibo_search_weibo, "，");
		likeLastRow((XListView) search.findViewById(R.id.xListView), R.id.tvFav);
	}

	@Test
	public void postAndCommentTextsShowAsTyped() throws Exception {
		// Text with an angle bracket, an ampersand and a newline checks that the screens show it
		// literally and don't read it as markup.
		String typed = "1<2 & 3\n4";
		// Stored texts are URL-encoded, as the app sends them.
		server.data.find("posts", "weiboId", "18").put("content", URLEncoder.encode(typed, "UTF-8"));
		// Comments 2 and 3 are the ones the sent and received lists show.
		for (String id : new String[] { "2", "3" }) {
			server.data.find("wbComments", "commentId", id).put("content", URLEncoder.encode(typed, "UTF-8"));
		}
		XListView feed = (XListView) openWeibo().findViewById(R.id.xListView);
		assertEquals(typed, text(row(feed, 0), R.id.tvItemContent));
		MyPingLunActivity comments = start(MyPingLunActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyPingLunActivity.class));
		XListView received = (XListView) comments.findViewById(R.id.xListView_receieve);
		idleUntil(() -> count(received) == 2);
		assertEquals(typed, text(row(received, 0), R.id.pinglun_myweibo_Content));
		// The received row's prefix goes before the unchanged text.
		assertEquals("回复我的评论：" + typed, text(row(received, 0), R.id.myweibo_Content));
		XListView sent = (XListView) comments.findViewById(R.id.xListView_send);
		idleUntil(() -> count(sent) == 1);
		assertEquals(typed, text(row(sent, 0), R.id.mypinglun_Content));
	}

	@Test
	public void closedScreensLeaveTheNetworkListeners() throws Exception {
		WeiBoMainActivity main = openWeibo();
		XListView feed = (XListView) main.findViewById(R.id.xListView);
		// The intents come from real clicks, so the screens get the extras their rows send.
		row(feed, 1).findViewById(R.id.tvForward).performClick();
		Intent forward = started(ForwardWeiBoActivity.class);
		row(feed, 0).findViewById(R.id.tvComment).performClick();
		Intent comment = started(CommentWeiBoActivity.class);
		row(feed, 0).performClick();
		Intent detail = started(WeiBoPingLunDetailActivity.class);
		// Screens are built from these intents, the search one with a tip extra.
		Intent[] screens = { new Intent(main, WeiBoMainActivity.class), forward, comment, detail, new Intent(main, MyWeiBoActivity.class),
				new Intent(main, MyGuanZhuActivity.class), new Intent(main, MyFenSiActivity.class), new Intent(main, MyPingLunActivity.class),
				new Intent(main, WeiBoSearchActivity.class).putExtra("tip", "222") };
		for (Intent screen : screens) {
			int before = NetworkListener.mListeners.size();
			// Each screen gets its own controller, so it can be taken down right after setup.
			ActivityController<? extends Activity> built = Robolectric.buildActivity(
					Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup();
			// Idling lets any listener registered after setup land before the count.
			shadowOf(Looper.getMainLooper()).idle();
			// Each screen registers at least one network listener.
			assertTrue(NetworkListener.mListeners.size() > before);
			built.pause().stop().destroy();
			// Pausing, stopping and destroying must take the count back to where it was, and the
			// class name in the message tells which screen failed.
			assertEquals(screen.getComponent().getClassName(), before, NetworkListener.mListeners.size());
		}
	}

	@Test
	public void postSixHoursOldIsLabelledFiveHoursAgo() {
		assertEquals("5小时前", WeiBoUtil.getTimeDiff(new Date(System.currentTimeMillis() - 6 * 60 * 60 * 1000)));
	}

	/** Logs in as 张伟 and opens 社区微博 from the home grid; waits for the feed's first page. */
	private static WeiBoMainActivity openWeibo() throws Exception {
		MainActivity home = start(MainActivity.class, login("130902198001011236", "123456"));
		((AdapterView<?>) home.findViewById(R.id.gridView_main)).performItemClick(null, 4, 4);
		WeiBoMainActivity main = start(WeiBoMainActivity.class, started(WeiBoMainActivity.class));
		XListView feed = (XListView) main.findViewById(R.id.xListView);
		idleUntil(() -> count(feed) == 15);
		return main;
	}

	/** Opens the search screen from the feed's menu, searches the text and waits for the rows. */
	private static WeiBoSearchActivity search(WeiBoMainActivity main, int menuRow, String text) throws Exception {
		main.findViewById(R.id.weibo_function).performClick();
		// menuRow picks the people search or the post search from the menu popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(menuRow).performClick();
		WeiBoSearchActivity search = start(WeiBoSearchActivity.class, started(WeiBoSearchActivity.class));
		((EditText) search.findViewById(R.id.weibo_search_blank)).setText(text);
		search.findViewById(R.id.weibo_search).performClick();
		XListView rows = (XListView) search.findViewById(R.id.xListView);
		// This waits until at least one row is in, so a first search expected to find nothing
		// can't go through this helper.
		idleUntil(() -> count(rows) > 0);
		return search;
	}

	/** Likes the list's last row, which lies below the screen, and waits for the confirmation. */
	private static void likeLastRow(XListView list, int like) throws Exception {
		int last = count(list) - 1;
		// The row must lie beyond the last visible position, or the test would not cover an
		// off-screen row.
		assertTrue(last > list.getLastVisiblePosition());
		ShadowToast.reset();
		row(list, last).findViewById(like).performClick();
		// Either toast is accepted, since the row may already be liked.
		idleUntil(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()) || "点赞取消".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static int count(XListView list) {
		// The wrapped adapter holds only the posts, leaving out the list's header and footer, and
		// before an adapter is set the count is 0.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** A fresh view of the list's row (the adapters bind their click handlers there). */
	private static View row(XListView list, int position) {
		// The position is shifted past the header views, so 0 is the first post.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/** A people row as name, button and mutual label. */
	private static String person(XListView list, int position) {
		View row = row(list, position);
		return text(row, R.id.item_gz_name) + " " + text(row, R.id.item_gzbtn) + " " + text(row, R.id.item_hufen);
	}

	/** The post shown above a detail screen's comments. */
	private static View header(XListView comments) {
		// Position 1 skips the list's first header.
		return comments.getAdapter().getView(1, null, comments);
	}

	private static GridView grid(View parent, int id) {
		GridView grid = (GridView) parent.findViewById(id);
		// A grid that isn't shown fails the test here.
		assertTrue(shown(grid));
		return grid;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int count(String list, String key, String value) {
		int n = 0;
		for (Object o : server.data.list(list)) {
			// optString gives "" for a missing key, so records without that key only match an
			// empty value.
			n += value.equals(((JSONObject) o).optString(key)) ? 1 : 0;
		}
		return n;
	}

	/** Whether one of the pager's pages shows a picture of that colour. */
	private static boolean pictureShown(ViewGroup pager, int colour) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (colour((ImageView) pager.getChildAt(i)) == colour) {
				return true;
			}
		}
		return false;
	}

	/** The centre colour of the picture an ImageView shows (the test pictures are solid colours). */
	private static int colour(ImageView view) {
		Drawable d = view.getDrawable();
		// Anything but a bitmap counts as colour 0, so the waits keep polling until a picture is
		// in.
		if (!(d instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		// Reading the centre pixel is enough, since the test pictures are one colour.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}
}
