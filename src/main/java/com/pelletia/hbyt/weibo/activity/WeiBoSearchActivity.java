/*
 * Runs a search screen in one of two modes, chosen by the "tip" extra: "111" fills the list with
 * people rows and "222" with post rows. The text typed in the search box is URL-encoded, sent with
 * paging values to the remote "search" method, and the JSON rows are turned into maps in one
 * shared list that the current adapter displays. Refresh and load-more share pageNo and upAndDown,
 * which MySearchList reads in the background and then updates from the response. Row buttons save
 * the clicked position and ids in activity fields before starting GuanZhuFriend or GetZanCounts,
 * whose results rewrite that row in place. Other row actions open detail, forward, comment or
 * report screens, and network changes toggle a banner and cancel running tasks.
 */
package com.pelletia.hbyt.weibo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.view.XListView;
import com.pelletia.hbyt.weibo.adapter.WeiBoSearchPeopleAdapter;
import com.pelletia.hbyt.weibo.adapter.WeiBoSearchWeiboAdapter;
import com.pelletia.huabeiyt.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微博搜索Activity
 */
public class WeiBoSearchActivity extends BaseActivity implements XListView.IXListViewListener,
		View.OnClickListener, TextView.OnEditorActionListener, TextWatcher, NetworkListener.EventHandler {

	private UserInfoSharedPreferences mSPUtil;// 轻量级存储工具类的对象

	private XListView mListView;
	private Handler mHandler;
	/**
	 * Paging direction sent to the server: "1" means the response replaces the list (refresh), "0"
	 * means its rows are appended (load more).
	 */
	private String upAndDown = "1";
	/**
	 * Page number sent with each search; reset to "0" on refresh and otherwise replaced by the
	 * "pageNo" value of each successful response.
	 */
	private String pageNo = "0";
	private String userid;
	private String weiboId;
	/**
	 * URL-encoded search text, set only in afterTextChanged, so it stays null until the user first
	 * edits the box.
	 */
	private String searchcontent;
	/**
	 * Search mode read from the starting Intent; "111" and "222" are the only values the code acts
	 * on.
	 */
	private String tip;

	private TextView gz_btn;

	private TextView weibo_search;
	private ImageButton top_back_btn;

	private TextView networkRemind;

	private EditText weibo_search_blank;
	// 被转发的人的userid
	private String copyid;
	// 被转发的人的weiboid
	private String copyweiboId;
	// 被转发的人的content
	private String copycontent;
	// 被转发的人的昵称
	private String orginname;
	/**
	 * The one list instance given to both adapters; every update mutates it in place so the
	 * adapter keeps seeing the same object.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private String userId;
	private String fuid;
	private String buttontype;
	private String buttontip;
	private int index;// 标识被点击关注之后适配器position位置
	private String contentImg;
	private String copycontentImg;
	private MySearchList mySearchList;
	private GetZanCounts getZanCounts;
	private GuanZhuFriend guanzhuFriend;

	private WeiBoSearchPeopleAdapter searchAdapter;
	private WeiBoSearchWeiboAdapter weiboAdapter;
	/**
	 * Position of the row whose like button was pressed, read later by GetZanCounts when its
	 * response arrives.
	 */
	private int zanIndex;
	/*
	 * 列表项中各个可点击的控件
	 */
	private TextView tvForward;
	private TextView tvComment;
	private TextView tvFav;
	private TextView tvJuBao;
	/**
	 * Scratch field reused while building rows; a new HashMap is assigned for every row, so rows
	 * never share a map.
	 */
	private Map<String, Object> map;

	/**
	 * Set in onCreate and passed as the context for each background task.
	 */
	private static WeiBoSearchActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_search);
		// instance must be assigned before it is registered with the activity stack and the
		// network listeners below.
		instance = this;
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		// 添加到Activity栈中
		ActivityisClose.getInstance().addActivity(instance);
		// 向NetWorkState集合中添加对象
		NetworkListener.mListeners.add(instance);
		// The member id is read once here and sent as "uid" or "ids" in every request this screen
		// makes.
		userid = mSPUtil.getMemberId();
		mHandler = new Handler();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the add in onCreate so network changes stop reaching this screen after it is
		// destroyed.
		NetworkListener.mListeners.remove(this);
	}

	/**
	 * Sends a follow or unfollow request for the user whose button was pressed, then updates that
	 * row's button state.
	 */
	public class GuanZhuFriend extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		private Context taskContext = null;

		public GuanZhuFriend(Context context) {
			this.taskContext = context;
		}

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				// uid is the current member, buttontype is the row's current tipOfButt and fuid is
				// the target user; the click handler sets both of the last two.
				params = "{\"uid\":\"" + userid + "\",\"buttontype\":\"" + buttontype
						+ "\",\"fuid\":\"" + fuid + "\"}";
				methodName = "friend";

				resultString = CallService.queryRemoteInfor(methodName, params, mSPUtil, context);

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// A failed request returns false, so nothing is parsed and the list stays as
					// it was.
					JSONObject job = new JSONObject(resultString);
					String gztip = job.getString("tip");
					// On success, only the row at index takes the new button state from the
					// server. Every other row keeps its own tipOfButt. The rows are rebuilt into
					// tempList and then copied back into the same list instance, because the adapter
					// holds that instance.
					if (gztip.equals("0000")) {

						List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
						tempList.clear();

						// Each rebuilt map keeps only the four keys that people rows carry, which
						// are the keys MySearchList stores in "111" mode.
						for (int i = 0; i < list.size(); i++) {
							String userId = list.get(i).get("userId").toString();
							String username = list.get(i).get("username").toString();
							String userImg = list.get(i).get("userImg").toString();
							if (i == index) {
								buttontip = job.getString("buttontype");
							} else {
								buttontip = list.get(i).get("tipOfButt").toString();
							}

							map = new HashMap<String, Object>();
							map.put("userId", userId);
							map.put("username", username);
							map.put("userImg", userImg);
							map.put("tipOfButt", buttontip);

							tempList.add(map);
						}
						list.clear();
						for (int j = 0; j < tempList.size(); j++) {
							list.add(tempList.get(j));
						}

						searchAdapter.notifyDataSetChanged();
					} else if (gztip.equals("0001")) {
						ToastUtil.makeText(WeiBoSearchActivity.this, "关注失败，请稍后再试", 1000)
								.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Sends a like request for the post in weiboId and adjusts that row's count and state from the
	 * reply.
	 */
	public class GetZanCounts extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		private Context taskContext = null;

		public GetZanCounts(Context context) {
			this.taskContext = context;
		}

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				// weiboId and zanIndex are set by the like button's click handler just before this
				// task is started.
				params = "{\"weiboId\":\"" + weiboId + "\",\"ids\":\"" + userid + "\"}";
				methodName = "zanWb";

				resultString = CallService.queryRemoteInfor(methodName, params, mSPUtil, context);

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// 返回值：0000成功，0001失败，0002已经点过赞了
					JSONObject job = new JSONObject(resultString);
					String responseTip = job.getString("responseTip");
					if (responseTip.equals("0000")) {

						// zanIndex is the row position saved by the like button's click handler. It
						// is read only after the request returns, so it has to still point at the
						// same row.
						String zancount = list.get(zanIndex).get("zancount").toString();
						String zanstate1 = "1";
						// The count is kept as a string in the row map, so it is parsed and
						// written back; for example "5" becomes "6" here and "4" in the "0002"
						// branch. A non-numeric count throws, the outer catch takes it, and the
						// row is left unchanged.
						int zancount_int = Integer.parseInt(zancount);
						zancount_int = zancount_int + 1;
						String zancount1 = zancount_int + "";
						list.get(zanIndex).put("zancount", zancount1);
						list.get(zanIndex).put("zanstate", zanstate1);
						// Only the changed row is redrawn instead of the whole list.
						weiboAdapter.reFlashZan(zanIndex);

						ToastUtil.makeTextWithImg(WeiBoSearchActivity.this,
								R.drawable.app_request_success, "点赞成功", 1000).show();
					} else if (responseTip.equals("0001")) {
						ToastUtil.makeText(WeiBoSearchActivity.this, "点赞失败，请稍后再试", 1000)
								.show();
					} else if (responseTip.equals("0002")) {

						String zancount = list.get(zanIndex).get("zancount").toString();
						String zanstate2 = "0";
						int zancount_int = Integer.parseInt(zancount);
						zancount_int = zancount_int - 1;
						String zancount2 = zancount_int + "";
						list.get(zanIndex).put("zancount", zancount2);
						list.get(zanIndex).put("zanstate", zanstate2);
						weiboAdapter.reFlashZan(zanIndex);

						ToastUtil.makeTextWithImg(WeiBoSearchActivity.this,
								R.drawable.app_request_success, "点赞取消", 1000).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Runs one page of the search and merges the returned rows into list, using the mode in tip to
	 * decide which fields to read and which adapter to refresh.
	 */
	public class MySearchList extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		/**
		 * Fixed page size of 15 rows, sent as a string like every other parameter.
		 */
		String pageSize = "15";
		private Context taskContext = null;

		public MySearchList(Context context) {
			this.taskContext = context;
		}

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				// The parameters are assembled as JSON by string concatenation; searchcontent is
				// already URL-encoded, so it is sent in encoded form.
				params = "{\"uid\":\"" + userid + "\",\"pageNo\":\"" + pageNo + "\",\"pageSize\":\""
						+ pageSize + "\",\"upAndDown\":\"" + upAndDown + "\",\"content\":\""
						+ searchcontent + "\",\"tip\":\"" + tip + "\"}";
				methodName = "search";

				resultString = CallService.queryRemoteInfor(methodName, params, mSPUtil, context);

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					JSONObject jo = new JSONObject(resultString);
					String respState = jo.getString("respState");
					if (respState.equals("0000")) {
						mListView.setVisibility(View.VISIBLE);
						// The "list" array is copied into a fresh JSONArray by round-tripping it
						// through its string form.
						JSONArray array = new JSONArray(jo.getJSONArray("list").toString());

						List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();

						if (tip.equals("111")) {
							for (int i = 0; i < array.length(); i++) {
								map = new HashMap<String, Object>();
								JSONObject json = array.getJSONObject(i);
								String userId = json.getString("userId");
								String username = json.getString("username");
								String userImg = json.getString("userImg");
								String tipOfButt = json.getString("tipOfButt");
								map.put("userId", userId);
								map.put("username", username);
								map.put("userImg", userImg);
								map.put("tipOfButt", tipOfButt);
								newList.add(map);
							}
							// With upAndDown "1", list is emptied first, so after the append below
							// it holds only this page; with "0", the new rows follow the ones
							// already loaded.
							if (upAndDown.equals("1")) {
								list.clear();
								for (int i = 0; i < list.size(); i++) {
									newList.add(list.get(i));
								}
							}
							for (int j = 0; j < newList.size(); j++) {
								list.add(newList.get(j));
							}
							// pageState "0" means there are no more pages, so the loading
							// indicators stop and pull-to-load is turned off; "1" turns it back
							// on.
							String pageState = jo.getString("pageState");
							pageNo = jo.getString("pageNo");

							if (pageState.equals("0")) {
								onLoad();
								mListView.setPullLoadEnable(false);
							} else if (pageState.equals("1")) {
								mListView.setPullLoadEnable(true);
							}

							searchAdapter.notifyDataSetChanged();
						} else if (tip.equals("222")) {

							for (int i = 0; i < array.length(); i++) {
								map = new HashMap<String, Object>();
								JSONObject json = array.getJSONObject(i);
								String userId = json.getString("userId"); // 用户id
								String username = json.getString("username");// 用户名
								String userImg = json.getString("userImg");// 用户头像url
								String ctime = json.getString("ctime");// 微博发表时间
								String source = json.getString("source");// 来自哪里
								// The numeric source code is turned into a display label; any
								// other value is stored unchanged.
								if (source.equals("0")) {
									source = "来自网站";
								} else if (source.equals("1")) {
									source = "来自Android";
								} else if (source.equals("2")) {
									source = "来自iOS";
								}

								// Image fields are optional, so the map holds "images" or
								// "copyimages" only when the JSON has them, and the click handlers
								// check for those keys.
								if (json.has("images")) {
									contentImg = json.getString("images");// 微博内容的图片
									map.put("images", contentImg);
								}
								if (json.has("copyimages")) {
									copycontentImg = json.getString("copyimages");// 被转发者微博内容的图片
									map.put("copyimages", copycontentImg);
								}

								String content = json.getString("content");// 微博内容
								String transmit = json.getString("transmit");// 转发数
								String comment = json.getString("comment");// 评论数
								String zancount = json.getString("zancount");// 赞数量
								String weiboId = json.getString("weiboId");// 微博id
								String zfState = json.getString("zfState");// 转发状态，1为被转发,0为转发
								String zanstate = json.getString("zanstate");// 是否点过赞，１为点过赞，０为未赞
								// The server sends the text URL-encoded; for example "a%20b"
								// decodes to "a b", and a "+" would also decode to a space.
								content = URLDecoder.decode(content,
										"UTF-8");

								// Only rows whose zfState is "1" carry the copy fields, and the
								// click handlers read those keys only in that case.
								if (zfState.equals("1")) {

									String copyid = json.getString("copyid"); // 被转发用户id
									String orginname = json.getString("orginname");// 被转发人用户名
									String copyweiboId = json.getString("copyweiboId");// 被转发微博Id
									String copycontent = json.getString("copycontent");// 被转发人微博内容
									copycontent = URLDecoder.decode(copycontent,
											"UTF-8");

									map.put("copyid", copyid);
									map.put("orginname", orginname);
									map.put("copyweiboId", copyweiboId);
									map.put("copycontent", copycontent);
								}
								map.put("userId", userId);
								map.put("username", username);
								map.put("userImg", userImg);
								map.put("ctime", ctime);
								map.put("source", source);
								map.put("content", content);
								map.put("transmit", transmit);
								map.put("comment", comment);
								map.put("zancount", zancount);
								map.put("weiboId", weiboId);
								map.put("zfState", zfState);
								map.put("zanstate", zanstate);

								newList.add(map);
							}

							// Same replace-or-append rule as the people branch.
							if (upAndDown.equals("1")) {
								list.clear();
								for (int i = 0; i < list.size(); i++) {
									newList.add(list.get(i));
								}
							}
							for (int j = 0; j < newList.size(); j++) {
								list.add(newList.get(j));
							}
							String pageState = jo.getString("pageState");
							pageNo = jo.getString("pageNo");

							if (pageState.equals("0")) {
								onLoad();
								mListView.setPullLoadEnable(false);
							} else if (pageState.equals("1")) {
								mListView.setPullLoadEnable(true);
							}

							weiboAdapter.notifyDataSetChanged();
						}
					} else if (respState.equals("0001")) {
						ToastUtil.makeText(WeiBoSearchActivity.this, "数据获取失败，请稍后再试", 1000)
								.show();
					} else if (respState.equals("0002")) {
						// 没有结果时清掉上一次搜索的条目
						list.clear();
						// Whichever adapter matches the mode is told about the emptied list.
						if (tip.equals("111")) {
							searchAdapter.notifyDataSetChanged();
						} else if (tip.equals("222")) {
							weiboAdapter.notifyDataSetChanged();
						}
						ToastUtil.makeText(WeiBoSearchActivity.this, "没有符合条件的搜索结果", 1000)
								.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Starts the people search and installs a new people adapter over the shared list. The adapter
	 * is assigned before the task's onPostExecute can run on the main thread, so the task finds it
	 * set; it is also rebuilt when offline.
	 */
	private void searchPeople() {
		if (HuabeiYTApplication.mNetWorkState) {
			mySearchList = new MySearchList(instance);
			mySearchList.execute();
		} else {
			ToastUtil.makeText(WeiBoSearchActivity.this, "当前网络不可用,请检查网络设置", 1000).show();
		}
		searchAdapter = new WeiBoSearchPeopleAdapter(WeiBoSearchActivity.this, list) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// 关注按钮
				gz_btn = (TextView) view.findViewById(R.id.item_gzbtn);
				gz_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// These fields are the inputs GuanZhuFriend reads; a second click before
						// the first reply arrives overwrites them.
						index = position;
						fuid = list.get(position).get("userId").toString();
						buttontype = list.get(position).get("tipOfButt").toString();
						if (HuabeiYTApplication.mNetWorkState) {
							guanzhuFriend = new GuanZhuFriend(instance);
							guanzhuFriend.execute();
						} else {
							ToastUtil.makeText(WeiBoSearchActivity.this, "当前网络不可用,请检查网络设置",
									1000).show();
						}

					}
				});
				return view;
			}
		};
		mListView.setAdapter(searchAdapter);
	}

	/**
	 * Starts the post search and installs a new post adapter over the shared list, in the same
	 * order and for the same reason as searchPeople.
	 */
	private void searchWeibo() {
		if (HuabeiYTApplication.mNetWorkState) {
			mySearchList = new MySearchList(instance);
			mySearchList.execute();
		} else {
			ToastUtil.makeText(WeiBoSearchActivity.this, "当前网络不可用,请检查网络设置", 1000).show();
		}
		weiboAdapter = new WeiBoSearchWeiboAdapter(WeiBoSearchActivity.this, list, mListView) {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Each action view is looked up afresh for this row, and its listeners below
				// capture this row's position.
				View view = super.getView(position, convertView, parent);
				tvForward = (TextView) view.findViewById(R.id.tvForward);
				tvComment = (TextView) view.findViewById(R.id.tvComment);
				tvFav = (TextView) view.findViewById(R.id.tvFav);
				tvJuBao = (TextView) view.findViewById(R.id.tv_jubao);
				// 进入评论详细信息列表
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(WeiBoSearchActivity.this,
								WeiBoPingLunDetailActivity.class);
						it.putExtra("replyUid", list.get(position).get("userId").toString());
						it.putExtra("username", list.get(position).get("username").toString());
						it.putExtra("userImg", list.get(position).get("userImg").toString());
						it.putExtra("weiboId", list.get(position).get("weiboId").toString());
						it.putExtra("ctime", list.get(position).get("ctime").toString());
						it.putExtra("source", list.get(position).get("source").toString());
						it.putExtra("content", list.get(position).get("content").toString());

						// Image extras are added only when the row has them.
						if (list.get(position).containsKey("images")) {
							String images = list.get(position).get("images").toString();
							it.putExtra("images", images);
						}

						if (list.get(position).containsKey("copyimages")) {
							String copyimages = list.get(position).get("copyimages").toString();
							it.putExtra("copyimages", copyimages);
						}

						String zfState = list.get(position).get("zfState").toString();
						it.putExtra("zfState", zfState);

						/*
						 * 若被转发，传以下数据
						 */
						if (zfState.equals("1")) {
							copyid = list.get(position).get("copyid").toString();
							copyweiboId = list.get(position).get("copyweiboId").toString();
							copycontent = list.get(position).get("copycontent").toString();
							orginname = list.get(position).get("orginname").toString();
							it.putExtra("copyid", copyid);
							it.putExtra("copyweiboId", copyweiboId);
							it.putExtra("copycontent", copycontent);
							it.putExtra("orginname", orginname);
							it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
						}
						/*
						 * 若为转发微博，传以下数据
						 */
						if (zfState.equals("0")) {
							copyid = list.get(position).get("userId").toString();
							copyweiboId = list.get(position).get("weiboId").toString();
							copycontent = list.get(position).get("content").toString();
							orginname = list.get(position).get("username").toString();
							it.putExtra("copyid", copyid);
							it.putExtra("copyweiboId", copyweiboId);
							it.putExtra("copycontent", copycontent);
							it.putExtra("orginname", orginname);
							it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
						}
					}
				});
				// 转发微博
				tvForward.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Forwarding passes the post being forwarded under the copy keys, which is
						// the original for a repost and the row itself otherwise.
						String zfState = list.get(position).get("zfState").toString();
						/*
						 * 若被转发
						 */
						if (zfState.equals("1")) {
							copyid = list.get(position).get("copyid").toString(); // 用户id
							copyweiboId = list.get(position).get("copyweiboId").toString();// 被转发人的微博id
							copycontent = list.get(position).get("copycontent").toString();// 被转发人微博内容
							orginname = list.get(position).get("orginname").toString();// 被转发人用户名

							Bundle bundle = new Bundle();
							bundle.putString("copyid", copyid);
							bundle.putString("copyweiboId", copyweiboId);
							bundle.putString("copycontent", copycontent);
							bundle.putString("orginname", orginname);
							bundle.putString("activityflag", "c");
							if (list.get(position).containsKey("copyimages")) {
								String copyimages = list.get(position).get("copyimages")
										.toString();
								bundle.putString("copyimages", copyimages);
							}

							Intent it = new Intent();
							it.putExtras(bundle);
							it.setClass(WeiBoSearchActivity.this, ForwardWeiBoActivity.class);
							it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
						}
						/*
						 * 若为转发微博
						 */
						if (zfState.equals("0")) {
							copyid = list.get(position).get("userId").toString(); // 用户id
							copyweiboId = list.get(position).get("weiboId").toString();// 被转发人的微博id
							copycontent = list.get(position).get("content").toString();// 被转发人微博内容
							orginname = list.get(position).get("username").toString();// 被转发人用户名

							Bundle bundle = new Bundle();
							bundle.putString("copyid", copyid);
							bundle.putString("copyweiboId", copyweiboId);
							bundle.putString("copycontent", copycontent);
							bundle.putString("orginname", orginname);
							bundle.putString("activityflag", "c");
							// The row's own images are passed under "copyimages", so the forward
							// screen reads the same key in both branches.
							if (list.get(position).containsKey("images")) {
								String images = list.get(position).get("images").toString();
								bundle.putString("copyimages", images);
							}

							Intent it = new Intent();
							it.putExtras(bundle);
							it.setClass(WeiBoSearchActivity.this, ForwardWeiBoActivity.class);
							it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
						}
					}
				});
				// 评论微博
				tvComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the author id and post id are sent to the comment screen.
						String userId = list.get(position).get("userId").toString();
						String weiboId = list.get(position).get("weiboId").toString();

						Bundle bundle = new Bundle();
						bundle.putString("replyUid", userId);
						bundle.putString("weiboId", weiboId);
						bundle.putString("activityflag", "c");
						Intent it = new Intent();
						it.putExtras(bundle);
						it.setClass(WeiBoSearchActivity.this, CommentWeiBoActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
					}
				});
				// 点赞
				tvFav.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Saved before the task starts because GetZanCounts reads zanIndex and
						// weiboId from these fields rather than from its arguments.
						zanIndex = position;
						weiboId = list.get(position).get("weiboId").toString();
						if (HuabeiYTApplication.mNetWorkState) {
							getZanCounts = new GetZanCounts(instance);
							getZanCounts.execute();
						} else {
							ToastUtil.makeText(WeiBoSearchActivity.this, "当前网络不可用,请检查网络设置",
									1000).show();
						}
					}
				});
				// 微博举报
				tvJuBao.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the report screen for this row's post and author.
						weiboId = list.get(position).get("weiboId").toString();
						userId = list.get(position).get("userId").toString();
						Intent it = new Intent(WeiBoSearchActivity.this, WeiBoJuBaoActivity.class);
						it.putExtra("weiboId", weiboId);
						it.putExtra("userId", userId);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
					}
				});
				return view;
			}

		};
		mListView.setAdapter(weiboAdapter);
	}

	/**
	 * 实例化控件，绑定监听器，对各视图的属性初始化
	 */
	private void initView() {
		// Finds the views, wires the search button, back button and search box to this activity,
		// and sets the hint from the mode.
		networkRemind = (TextView) findViewById(R.id.netremind);
		// 搜索视图
		weibo_search = (TextView) findViewById(R.id.weibo_search);
		weibo_search.setOnClickListener(this);
		// 返回按钮
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		weibo_search_blank = (EditText) findViewById(R.id.weibo_search_blank);
		weibo_search_blank.addTextChangedListener(this);
		weibo_search_blank.setOnEditorActionListener(this);
		top_back_btn.setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);
		// Pull-to-load starts enabled; the pageState of each response then turns it on or off.
		mListView.setXListViewListener(this, 6);
		// 页面加载显示对网络情况的提示栏
		if (!HuabeiYTApplication.mNetWorkState) {
			networkRemind.setVisibility(View.VISIBLE);
		}
		// The starting Intent must carry extras with a "tip" string; otherwise this line and the
		// equals calls on tip throw.
		tip = this.getIntent().getExtras().getString("tip");
		if (tip.equals("111")) {
			weibo_search_blank.setHint("搜索人");
		}
		if (tip.equals("222")) {
			weibo_search_blank.setHint("搜索微博");
		}
	}

	/**
	 * Stops both the pull-to-refresh and the load-more indicators.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// Refresh always restarts at page "0" and replaces the list.
		pageNo = "0";
		upAndDown = "1";
		search();
		// The indicators are stopped 2000 ms later whether or not the response has arrived.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// pageNo is left as the last response set it, so the next page is requested and appended.
		upAndDown = "0";
		search();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			onBackPressed();
			break;
		case R.id.weibo_search:
			// The search button runs the same path as pull-to-refresh, so each button search
			// starts a fresh first page.
			onRefresh();
			break;
		default:
			break;
		}
	}

	/**
	 * Refuses to search while searchcontent is null or empty; otherwise the mode picks the people
	 * or post path, and any other tip does nothing.
	 */
	private void search() {
		if (TextUtils.isEmpty(searchcontent)) {
			ToastUtil.makeText(this, "搜索内容不能为空", 1000).show();
		} else {
			if (tip.equals("111")) {
				searchPeople();
			}
			if (tip.equals("222")) {
				searchWeibo();
			}
		}
	}

	/* 重写onNetChange方法 ，当网络发生变化时执行 */
	@Override
	public void onNetChange(boolean isNetConnected) {
		// The app-wide network flag is also written here, which the search and button handlers
		// check before starting tasks.
		if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState = false;
			networkRemind.setVisibility(View.VISIBLE);

			// 取消正在执行的任务
			if (mySearchList != null && mySearchList.getStatus() == AsyncTask.Status.RUNNING) {
				// cancel(true) on an AsyncTask stops onPostExecute from running, so a cancelled
				// reply never changes the list.
				mySearchList.cancel(true);
			}
			if (getZanCounts != null && getZanCounts.getStatus() == AsyncTask.Status.RUNNING) {
				getZanCounts.cancel(true);
			}
			if (guanzhuFriend != null && guanzhuFriend.getStatus() == AsyncTask.Status.RUNNING) {
				guanzhuFriend.cancel(true);
			}
		} else {
			// 提示栏隐藏
			networkRemind.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		searchcontent = weibo_search_blank.getText().toString();
		try {
			// URLEncoder turns spaces into "+", which is replaced with "%20"; for example "hi
			// there" becomes "hi+there" and then "hi%20there".
			searchcontent = URLEncoder.encode(searchcontent, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the keyboard's search action starts a search; every action, including others, is
		// reported as handled by returning true.
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			onRefresh();
			break;
		}
		return true;
	}

}
