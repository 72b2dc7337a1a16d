/*
 * Shows a two-page community feed screen: a pull-to-refresh list of posts loaded page by page from
 * a remote service, and a personal page with follower counts and four fixed menu rows. Three
 * AsyncTasks call CallService.queryRemoteInfor with JSON strings built by concatenation, then
 * apply the reply on the main thread. They read request inputs such as pageNo, upAndDown, weiboId
 * and index from activity fields that the refresh, load-more and row click handlers set just
 * before starting them. The global HuabeiYTApplication.mNetWorkState flag gates every request, and
 * onNetChange clears it and cancels running tasks when the connection drops. A cursor image slides
 * under the two tab labels as the ViewPager changes page.
 */
package com.pelletia.hbyt.weibo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.view.CircularImage;
import com.pelletia.hbyt.view.XListView;
import com.pelletia.hbyt.weibo.adapter.WBMineListViewAdapter;
import com.pelletia.hbyt.weibo.adapter.WeiBoXListViewAdapter;
import com.pelletia.hbyt.weibo.bean.WeiBoMine;
import com.pelletia.huabeiyt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.apache.http.util.TextUtils;

/**
 * Acts as the listener for the feed list's refresh and load-more, the mine list's item clicks and
 * touches, its own view clicks and network changes.
 */
public class WeiBoMainActivity extends BaseActivity
  implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnTouchListener, View.OnClickListener, NetworkListener.EventHandler
{
  /**
   * Set in onCreate; Dp2Px and the task constructors read it, so Dp2Px only works after an
   * instance has been created.
   */
  private static WeiBoMainActivity instance;
  /**
   * Page the cursor last moved to, 0 or 1; onPageSelected animates from this position and then
   * updates it.
   */
  private int currIndex;
  private ImageView image;
  private LinearLayout weibo_ll_head;
  private List<View> views;
  private View mainView;
  private View mineView;
  private TextView tv_weibo_main;
  private TextView tv_weibo_mine;
  private ViewPager viewPager;
  private ImageButton top_back_btn;
  private TextView top_title_text;
  private ImageLoader imgLoder;
  private DisplayImageOptions options;
  private XListView mListView;
  private List<WeiBoMine> bm_Model;
  private WBMineListViewAdapter wbmineAdapter;
  private WeiBoXListViewAdapter wbAdapter;
  private UserInfoSharedPreferences mSPUtil;
  private String uri;
  private String userid;
  /**
   * "1" makes the next GetList reply replace the list (refresh), "0" makes it append (load more).
   */
  private String upAndDown = "1";
  /**
   * Reset to "0" by onRefresh; otherwise it holds the pageNo value returned by the last successful
   * GetList reply.
   */
  private String pageNo = "0"; 
  /**
   * Rows shown by wbAdapter, one map of string values per post, keyed as GetList writes them; the
   * row click handlers read it by position when tapped.
   */
  private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
  private ListView weibo_mine_list;
  public LayoutInflater inflater;
  private PopupWindow popupWindow;
  private TextView weibo_function;
  private TextView weibo_search_people;
  private TextView weibo_search_weibo;
  private TextView weibo_publish_weibo;
  private Map<String, Object> map;
  /**
   * Half the screen width in pixels, the distance the cursor moves for each page step.
   */
  private int offset;
  /**
   * Row position of the last like tap, read by GetZanCounts.onPostExecute to update that row.
   */
  private int index;
  private String contentImg;
  private String copycontentImg;
  public GridView contentPic;
  private GetList getList;
  private GetZanCounts getZanCounts;
  private GetAllCounts getAllCounts;
  private Handler mHandler;
  public static List<Map<String, Object>> bitmaplist = new ArrayList<Map<String, Object>>();
  private TextView tvForward;
  private TextView tvComment;
  private TextView tvFav;
  private TextView tvJuBao;
  /**
   * Set by the row handlers just before they start a task or activity; GetZanCounts reads it on
   * its background thread.
   */
  private String weiboId;
  private String replyUid;
  private String zancount;
  private String copyid;
  private String copyweiboId;
  private String copycontent;
  private String orginname;
  private int bmpW;
  public Handler getPichandler;
  private String loginName;
  private CircularImage userInfo_photo;
  private TextView userInfo_fensi2;
  private TextView userInfo_guanzhu2;
  private TextView userInfo_name2;
  private String fansCount;
  private String careCount;
  private TextView tv_without_weibo;
  private TextView weibo_main_wout_data;
  private TextView networkRemind;
  private String userId;

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    instance = this;
    setContentView(R.layout.activity_weibo_main);
    // Registering here is what lets onNetChange be called; onDestroy removes the activity again.
    NetworkListener.mListeners.add(this);
    ActivityisClose.getInstance().addActivity(instance);
    this.imgLoder = ImageLoader.getInstance();

    // Must precede initViewPager, which displays the user photo with these options.
    imgOptions();
    this.mSPUtil = UserInfoSharedPreferences.getInstance(this);
    this.userid = this.mSPUtil.getMemberId();
    this.loginName = this.mSPUtil.getCardName();
    this.uri = this.mSPUtil.getImgSrc();

    // Must precede initViewPager, because MyOnPageChangeListener copies offset when it is
    // constructed.
    initImage();
    // Finds views that initTextView, initViewPager and the later handlers use, so it has to run
    // before them.
    initWidgets();
    initTextView();
    initViewPager();

    this.mHandler = new Handler();
  }

  public void onStart()
  {
    super.onStart();

    // Runs on every start, so the fan and follow counts are fetched again whenever the activity
    // becomes visible.
    getCounts();
  }

  protected void onDestroy()
  {
    super.onDestroy();
    NetworkListener.mListeners.remove(this);
  }

  /**
   * Offline, no request is made and the count labels keep their previous text.
   */
  private void getCounts()
  {
    if (HuabeiYTApplication.mNetWorkState) {
      this.getAllCounts = new GetAllCounts();
      this.getAllCounts.execute();
    }
  }

  /**
   * Builds a new popup each time the function button is tapped and drops it below that button. Its
   * three entries route to onClick, and touches on its body go to onTouch, which dismisses it.
   */
  protected void initPopuptWindow()
  {
    View popupWindow_view = getLayoutInflater().inflate(R.layout.pop_weibo_function, null, false);

    this.weibo_search_people = ((TextView)popupWindow_view.findViewById(R.id.weibo_search_people));
    this.weibo_search_weibo = ((TextView)popupWindow_view.findViewById(R.id.weibo_search_weibo));
    this.weibo_publish_weibo = ((TextView)popupWindow_view.findViewById(R.id.weibo_publish_weibo));

    this.weibo_search_people.setOnClickListener(this);

    this.weibo_search_weibo.setOnClickListener(this);

    this.weibo_publish_weibo.setOnClickListener(this);

    // Width is 9/4 of the button's measured width in integer math, e.g. 80 px gives 720 / 4 = 180
    // px; height is 100 dp; the last argument makes the popup focusable.
    this.popupWindow = new PopupWindow(popupWindow_view, this.weibo_function.getMeasuredWidth() * 9 / 4, Dp2Px(100.0F), true);

    // Shifts the popup 10 dp left and 5 dp up from the button's lower left corner.
    this.popupWindow.showAsDropDown(this.weibo_function, -Dp2Px(10.0F), -Dp2Px(5.0F));

    popupWindow_view.setOnTouchListener(this);
  }

  /**
   * Converts dp to pixels with the density of the static instance. For example, density 2.0 and 10
   * dp give 20.5, which the cast truncates to 20; the added 0.5 rounds positive values to the
   * nearest pixel.
   */
  public static int Dp2Px(float dp)
  {
    float scale = instance.getResources().getDisplayMetrics().density;
    return (int)(dp * scale + 0.5F);
  }

  private void initWidgets()
  {
    this.networkRemind = ((TextView)findViewById(R.id.netremind));
    this.viewPager = ((ViewPager)findViewById(R.id.weibo_viewPager));
    this.tv_weibo_main = ((TextView)findViewById(R.id.tv_weibo_main));
    this.tv_weibo_mine = ((TextView)findViewById(R.id.tv_weibo_mine));

    this.top_back_btn = ((ImageButton)findViewById(R.id.top_back_btn));
    this.top_back_btn.setOnClickListener(this);
    this.top_title_text = ((TextView)findViewById(R.id.top_title_text));
    this.top_title_text.setText("社区微博");

    this.weibo_function = ((TextView)findViewById(R.id.weibo_function));
    this.weibo_function.setOnClickListener(this);
  }

  /**
   * Sizes the tab cursor to half the display width, so it covers one of the two tabs, and the
   * header to a tenth of the display height. For example, a 1080 x 1920 display gives a 540 px
   * cursor, a 192 px header and an offset of 540.
   */
  public void initImage()
  {
    this.image = ((ImageView)findViewById(R.id.cursor2));
    this.weibo_ll_head = ((LinearLayout)findViewById(R.id.weibo_ll_head));
    ViewGroup.LayoutParams params = this.image.getLayoutParams();
    ViewGroup.LayoutParams params1 = this.weibo_ll_head.getLayoutParams();
    this.image.setImageResource(R.drawable.line);
    params.width = (getWindowManager().getDefaultDisplay().getWidth() / 2);
    params1.height = (getWindowManager().getDefaultDisplay().getHeight() / 10);
    this.image.setLayoutParams(params);
    this.weibo_ll_head.setLayoutParams(params1);
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    int screenW = dm.widthPixels;
    this.offset = (screenW / 2);
    Matrix matrix = new Matrix();
    // A zero translation leaves the cursor under the first tab at start.
    matrix.postTranslate(0.0F, 0.0F);
    this.image.setImageMatrix(matrix);
  }

  private void initTextView()
  {
    // Tab indices match the page order in initViewPager: 0 is the feed, 1 is the personal page.
    this.tv_weibo_main.setOnClickListener(new MyOnClickListener(0));

    this.tv_weibo_mine.setOnClickListener(new MyOnClickListener(1));

    // Only shows the reminder; the empty views for the offline state are chosen in initView1 and
    // initData1.
    if (!HuabeiYTApplication.mNetWorkState)
    {
      this.networkRemind.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Both pages are inflated here once and kept for the activity's life. The pager adapter reuses
   * them, so list contents survive page switches.
   */
  private void initViewPager()
  {
    getCounts();
    this.views = new ArrayList<View>();
    LayoutInflater inflater = getLayoutInflater();
    this.mainView = inflater.inflate(R.layout.weibo_main, null);
    this.mineView = inflater.inflate(R.layout.weibo_mine, null);

    // Looked up before initView1, which installs it as the feed's empty view when offline.
    this.weibo_main_wout_data = ((TextView)this.mainView.findViewById(R.id.weibo_main_wout_data));
    this.weibo_main_wout_data.setOnClickListener(this);

    this.userInfo_name2 = ((TextView)this.mineView.findViewById(R.id.userInfo_name2));
    this.userInfo_fensi2 = ((TextView)this.mineView.findViewById(R.id.userInfo_fensi2));
    this.userInfo_guanzhu2 = ((TextView)this.mineView.findViewById(R.id.userInfo_guanzhu2));
    this.userInfo_name2.setText(this.loginName);

    this.userInfo_photo = ((CircularImage)this.mineView.findViewById(R.id.userInfo_photo));
    // Without a stored image address the photo is not requested and the view keeps its layout
    // image.
    if (!TextUtils.isEmpty(this.uri)) {
      this.imgLoder.displayImage(this.uri, this.userInfo_photo, this.options);
    }

    // initView1 has to run before initData1, since it assigns mListView and tv_without_weibo,
    // which initData1 uses.
    initView1();
    initData1();

    // initView2 assigns weibo_mine_list, which initData2 needs to attach the adapter.
    initView2();
    initData2();

    // Order fixes the page indices: the feed is page 0 and the personal page is page 1.
    this.views.add(this.mainView);
    this.views.add(this.mineView);
    this.viewPager.setAdapter(new MyViewPagerAdapter(this.views));
    this.viewPager.setCurrentItem(0);
    this.viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
  }

  private void initData2()
  {
    this.bm_Model = getData2();
  
    this.wbmineAdapter = new WBMineListViewAdapter(this, this.bm_Model);
  
    this.weibo_mine_list.setAdapter(this.wbmineAdapter);
  }

  /**
   * Builds one row per entry of list_name_array and takes the logo from list_logo_array at the
   * same index, so the logo array needs at least as many entries. The first WeiBoMine is only used
   * to read the array length before the loop.
   */
  private List<WeiBoMine> getData2()
  {
	  List<WeiBoMine> ls_wb = new ArrayList<WeiBoMine>();
    WeiBoMine ms = new WeiBoMine();
    
    for (int i = 0; i < ms.list_name_array.length; i++)
    {
      ms = new WeiBoMine();
      ms.setList_name(ms.list_name_array[i]);
      ms.setList_logo(ms.list_logo_array[i]);
      ls_wb.add(ms);
    }
    return ls_wb;
  }

  private void initView2()
  {
    this.weibo_mine_list = ((ListView)this.mineView.findViewById(R.id.weibo_mine_list));

    this.weibo_mine_list.setOnItemClickListener(this);

    // Touches on this list also go to onTouch, so a touch down here dismisses an open popup.
    this.weibo_mine_list.setOnTouchListener(this);
  }

  /**
   * Positions 0 to 3 map to the four fixed rows of the mine list. Any other position does nothing.
   */
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    switch (position)
    {
    case 0:
      Intent mywb = new Intent(this, MyWeiBoActivity.class);
      mywb.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(mywb);
      break;
    case 1:
      Intent mygz = new Intent(this, MyGuanZhuActivity.class);
      mygz.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(mygz);
      break;
    case 2:
      Intent myfs = new Intent(this, MyFenSiActivity.class);
      myfs.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(myfs);
      break;
    case 3:
      Intent mypl = new Intent(this, MyPingLunActivity.class);
      mypl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(mypl);
    }
  }

  private void initData1()
  {  
    // The task starts before wbAdapter is built, but its onPostExecute is delivered on the main
    // thread only after onCreate returns, so the adapter exists by then.
    if (HuabeiYTApplication.mNetWorkState)
    {
      this.getList = new GetList(instance);
      this.getList.execute();
    }
    else {
      // Offline, the tappable retry view becomes the empty view and the "no posts" text is hidden.
      this.mListView.setEmptyView(this.weibo_main_wout_data);
      this.tv_without_weibo.setVisibility(View.GONE);
    }
    // Subclasses the list adapter to attach click handlers to each row in getView. The tvForward,
    // tvComment, tvFav and tvJuBao fields end up holding the views of the last row bound.
    this.wbAdapter = new WeiBoXListViewAdapter(this, this.list, this.mListView){
      @Override
      public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        tvForward = (TextView) view.findViewById(R.id.tvForward);
        tvComment = (TextView) view.findViewById(R.id.tvComment);
        tvFav = (TextView) view.findViewById(R.id.tvFav);
        tvJuBao = (TextView) view.findViewById(R.id.tv_jubao);

        // Opens the post detail screen, reading the row map at tap time through the captured
        // position.
        view.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {        	
        	  Intent it = new Intent(WeiBoMainActivity.this, WeiBoPingLunDetailActivity.class);
              String replyUid = list.get(position).get("userId").toString();
              String username = list.get(position).get("username").toString();
              String userImg = list.get(position).get("userImg").toString();
              String weiboId = list.get(position).get("weiboId").toString();
              String ctime = list.get(position).get("ctime").toString();
              String source = list.get(position).get("source").toString();
              String content = list.get(position).get("content").toString();
              String zfState = list.get(position).get("zfState").toString();
              String images;
              // images and copyimages are optional keys, so those extras are added only when
              // GetList stored them.
              if (list.get(position).containsKey("images")){
                      images = list.get(position).get("images").toString();
                      it.putExtra("images", images);
              }

              String copyimages;
              if (list.get(position).containsKey("copyimages")){
                      copyimages = list.get(position).get("copyimages").toString();
                      it.putExtra("copyimages", copyimages);
              }
              
              it.putExtra("replyUid", replyUid);
              it.putExtra("username", username);
              it.putExtra("userImg", userImg);
              it.putExtra("weiboId", weiboId);
              it.putExtra("ctime", ctime);
              it.putExtra("source", source);
              it.putExtra("content", content);
              it.putExtra("zfState", zfState);

              // For zfState "1" the copy fields come from the forwarded original's keys. For "0"
              // the post itself stands as the original. Any other value starts no activity.
              if(zfState.equals("1")){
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
              if(zfState.equals("0")){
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
        
          // Opens the forward screen with the original post's id, author and content, using the
          // same zfState split as the row click. activityflag "a" is sent with it.
          tvForward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	String zfState = list.get(position).get("zfState").toString();
                if(zfState.equals("1")){
                    copyid = list.get(position).get("copyid").toString();
                    copyweiboId = list.get(position).get("copyweiboId").toString();
                    copycontent = list.get(position).get("copycontent").toString();
                    orginname = list.get(position).get("orginname").toString();
                    Intent it = new Intent(WeiBoMainActivity.this, ForwardWeiBoActivity.class);
                    String copyimages;
                    if (list.get(position).containsKey("copyimages")){
                            copyimages = list.get(position).get("copyimages").toString();
                            it.putExtra("copyimages", copyimages);
                    }
                    it.putExtra("copyid", copyid);
                    it.putExtra("copyweiboId", copyweiboId);
                    it.putExtra("copycontent", copycontent);
                    it.putExtra("orginname", orginname);
                    it.putExtra("activityflag", "a");
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                    
                }
                if(zfState.equals("0")){
                    copyid = list.get(position).get("userId").toString();
                    copyweiboId = list.get(position).get("weiboId").toString();
                    copycontent = list.get(position).get("content").toString();
                    orginname = list.get(position).get("username").toString();
                    Intent it = new Intent(WeiBoMainActivity.this, ForwardWeiBoActivity.class);
                    String copyimages;
                    // For a plain post, its own images are passed under the copyimages key.
                    if (list.get(position).containsKey("images")){
                            copyimages = list.get(position).get("images").toString();
                            it.putExtra("copyimages", copyimages);
                    }
                    it.putExtra("copyid", copyid);
                    it.putExtra("copyweiboId", copyweiboId);
                    it.putExtra("copycontent", copycontent);
                    it.putExtra("orginname", orginname);
                    it.putExtra("activityflag", "a");
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                    
                }
            }
          });
          
          // Opens the comment screen for this post, with the post's author as the reply target.
          tvComment.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                  	Intent it = new Intent(WeiBoMainActivity.this, CommentWeiBoActivity.class);
                  	weiboId = list.get(position).get("weiboId").toString();
                      replyUid = list.get(position).get("userId").toString();
                      it.putExtra("weiboId", weiboId);
                      it.putExtra("replyUid", replyUid);
                      it.putExtra("activityflag", "a");
                      it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                      startActivity(it);
              }
          });
          
          // index and weiboId are stored in fields before the task starts, because GetZanCounts
          // reads them rather than taking arguments. Offline, the tap does nothing.
          tvFav.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
            	  index = position;
            	  weiboId = list.get(position).get("weiboId").toString();
                  if (HuabeiYTApplication.mNetWorkState) {
                      getZanCounts = new GetZanCounts(WeiBoMainActivity.instance);
                      getZanCounts.execute();
                  }
              }
          });
          
          // Opens the report screen with the post id and its author's id.
          tvJuBao.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
            	  weiboId = list.get(position).get("weiboId").toString();
            	  userId = list.get(position).get("userId").toString();
            	  Intent it = new Intent(WeiBoMainActivity.this, WeiBoJuBaoActivity.class);
                  it.putExtra("weiboId", weiboId);
                  it.putExtra("userId", userId);
                  it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  startActivity(it);
              	}
              });
          
          return view;
      }
    };
    this.mListView.setAdapter(this.wbAdapter);
  }

  private void initView1()
  {
    this.mListView = ((XListView)this.mainView.findViewById(R.id.xListView));

    // Enables the load-more footer; GetList later turns it on or off from pageState.
    this.mListView.setPullLoadEnable(true);

    this.mListView.setXListViewListener(this, 1);

    this.tv_without_weibo = ((TextView)this.mainView.findViewById(R.id.tv_without_weibo));

    // Chooses which of the two texts serves as the feed's empty view, based on the network flag,
    // and hides the other.
    if (HuabeiYTApplication.mNetWorkState) {
      this.mListView.setEmptyView(this.tv_without_weibo);
      this.weibo_main_wout_data.setVisibility(View.GONE);
    } else {
      this.mListView.setEmptyView(this.weibo_main_wout_data);
      this.tv_without_weibo.setVisibility(View.GONE);
    }
  }

  /**
   * Stops both the pull-down header and the load-more footer animations.
   */
  private void onLoad() {
    this.mListView.stopRefresh();
    this.mListView.stopLoadMore();
  }

  /**
   * Resets to page "0" in replace mode, so the reply overwrites the list.
   */
  public void onRefresh()
  {
    this.pageNo = "0";
    this.upAndDown = "1";
    if (HuabeiYTApplication.mNetWorkState)
    {
      this.getList = new GetList(instance);
      this.getList.execute();
    }
    else {
      this.mListView.setEmptyView(this.weibo_main_wout_data);
      this.tv_without_weibo.setVisibility(View.GONE);
      // Offline, the user gets a toast, and the spinner still stops after the delay.
      ToastUtil.makeText(this, "当前网络不可用,请检查网络设置", 1000).show(); 
    }
    // The spinners stop 2000 ms later whether or not the request has finished; GetList also calls
    // onLoad itself when the last page arrives.
    this.mHandler.postDelayed(new Runnable()
    {
      public void run() {
        WeiBoMainActivity.this.onLoad();
      }
    }
    , 2000L);
  }

  /**
   * Keeps pageNo from the last reply and switches to append mode. Offline, nothing is requested
   * and no message is shown.
   */
  public void onLoadMore()
  {
    this.upAndDown = "0";
    if (HuabeiYTApplication.mNetWorkState) {
      this.getList = new GetList(instance);
      this.getList.execute();
    }
    this.mHandler.postDelayed(new Runnable()
    {
      public void run() {
        WeiBoMainActivity.this.onLoad();
      }
    }
    , 2000L);
  }

  // A touch down closes the popup; moves are consumed so they go no further.
  public boolean onTouch(View view, MotionEvent event)
  {
    boolean onTouchEvent;
    // A move returns true, so it is consumed.
    switch (event.getAction())
    {
    default:
      // Up and any other action fall through to Activity.onTouchEvent and return its result.
      onTouchEvent = super.onTouchEvent(event); break;
    case MotionEvent.ACTION_UP:
      onTouchEvent = super.onTouchEvent(event); break;
    case MotionEvent.ACTION_MOVE:
      onTouchEvent = true; break;
    case MotionEvent.ACTION_DOWN:
      if (this.popupWindow != null) {
        this.popupWindow.dismiss();
      }
      // After dismissing the popup, the event still goes to Activity.onTouchEvent.
      onTouchEvent = super.onTouchEvent(event);
    }

    return onTouchEvent;
  }

  public void onClick(View v)
  {
    Intent intent;
    switch (v.getId())
    {
    case R.id.top_back_btn:
      onBackPressed();
      break;
    case R.id.weibo_function:
      initPopuptWindow();
      break;
    // Each popup entry dismisses the popup before starting its activity, so it is not left open
    // behind the new screen.
    case R.id.weibo_publish_weibo:
      if (this.popupWindow != null) {
        this.popupWindow.dismiss();
      }
      intent = new Intent(this, PublishWeiBoActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      break;
    case R.id.weibo_search_people:
      if (this.popupWindow != null) {
        this.popupWindow.dismiss();
      }
      Intent it = new Intent(this, WeiBoSearchActivity.class);
      it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // People search and post search open the same activity and differ only by the "tip" extra,
      // "111" versus "222".
      it.putExtra("tip", "111");
      startActivity(it);
      break;
    case R.id.weibo_search_weibo:
      if (this.popupWindow != null) {
        this.popupWindow.dismiss();
      }
      Intent it1 = new Intent(this, WeiBoSearchActivity.class);
      it1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      it1.putExtra("tip", "222");
      startActivity(it1);
      break;
    // This view is the empty view shown offline; tapping it retries through onRefresh, which shows
    // the toast again if still offline.
    case R.id.weibo_main_wout_data:
    	onRefresh();
    	break;
    default:
      break;
    }
  }

  private void imgOptions()
  {
    // Shows the default user photo when the URI is empty, caches loaded images on disc, and scales
    // them exactly to the view.
    this.options = new DisplayImageOptions.Builder()
      .showImageForEmptyUri(R.drawable.userinfo_photo)
      .cacheOnDisc()
      .imageScaleType(ImageScaleType.EXACTLY)
      .build();
  }

  /**
   * On disconnect, shows the reminder, swaps in the offline empty view, clears the global flag and
   * cancels any running task. cancel(true) means the cancelled task's onPostExecute is not called.
   * On reconnect, only the reminder is hidden.
   */
  public void onNetChange(boolean isNetConnected)
  {
    if (!isNetConnected)
    {
      this.networkRemind.setVisibility(View.VISIBLE);
      this.mListView.setEmptyView(this.weibo_main_wout_data);
      this.tv_without_weibo.setVisibility(View.GONE);
      HuabeiYTApplication.mNetWorkState = false;

      if ((this.getList != null) && (this.getList.getStatus() == AsyncTask.Status.RUNNING)) {
        this.getList.cancel(true);
      }
      if ((this.getZanCounts != null) && (this.getZanCounts.getStatus() == AsyncTask.Status.RUNNING)) {
        this.getZanCounts.cancel(true);
      }
      if ((this.getAllCounts != null) && (this.getAllCounts.getStatus() == AsyncTask.Status.RUNNING))
        this.getAllCounts.cancel(true);
    }
    else
    {
      this.networkRemind.setVisibility(View.GONE);
    }
  }

  /**
   * Fetches the user's follow and fan counts and writes them into the personal page labels.
   */
  public class GetAllCounts extends AsyncTask<String, Void, Boolean>
  {
    String params = "";
    String resultString = "";
    String methodName = "";

    public GetAllCounts()
    {
    }

    protected Boolean doInBackground(String[] args)
    {
      try
      {
        // Builds the request by string concatenation, e.g. {"userId":"<userid>"}, for the
        // "friendCount" method.
        this.params = ("{\"userId\":\"" + WeiBoMainActivity.this.userid + "\"}");
        this.methodName = "friendCount";
        this.resultString = CallService.queryRemoteInfor(this.methodName, this.params, WeiBoMainActivity.this.mSPUtil, WeiBoMainActivity.this.context);
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
      return true;
    }

    protected void onPostExecute(Boolean result)
    {
      if (result)
      {
        JSONObject jo;
        try
        {
          jo = new JSONObject(this.resultString);
          String status = jo.getString("status");
          // Only status "0000" updates the labels; any other status or malformed JSON leaves them
          // unchanged.
          if (status.equals("0000"))
          {
            WeiBoMainActivity.this.careCount = jo.getString("careCount");
            WeiBoMainActivity.this.fansCount = jo.getString("fansCount");

            WeiBoMainActivity.this.userInfo_fensi2.setText(WeiBoMainActivity.this.fansCount);
            WeiBoMainActivity.this.userInfo_guanzhu2.setText(WeiBoMainActivity.this.careCount);
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Loads one page of the feed and either replaces or extends list, depending on upAndDown.
   */
  public class GetList extends AsyncTask<String, Void, Boolean>
  {
    String params = "";
    String resultString = "";
    String methodName = "";
    /**
     * The page size is fixed at 15 posts per request.
     */
    String pageSize = "15";
    private Context taskContext;

    public GetList(Context context)
    {
      this.taskContext = context;
    }
    @Override
    protected Boolean doInBackground(String[] args)
    {
      try
      {
        // For a refresh this yields
        // {"userId":"<userid>","pageNo":"0","pageSize":"15","upAndDown":"1"}.
        this.params = ("{\"userId\":\"" + WeiBoMainActivity.this.userid + "\",\"pageNo\":\"" + WeiBoMainActivity.this.pageNo + "\",\"pageSize\":\"" + this.pageSize + "\",\"upAndDown\":\"" + WeiBoMainActivity.this.upAndDown + "\"}");

        this.methodName = "wbList";
        this.resultString = CallService.queryRemoteInfor(this.methodName, this.params, WeiBoMainActivity.this.mSPUtil, WeiBoMainActivity.this.context);
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
      return true;
    }
    @Override
    protected void onPostExecute(Boolean result) {
      if (result) {
        try {
          JSONObject jo = new JSONObject(this.resultString);
          String respState = jo.getString("respState");
          if (respState.equals("0000"))
          {
            // Restores the "no posts" text as the empty view, since an earlier offline state may
            // have swapped in the retry view.
            WeiBoMainActivity.this.mListView.setEmptyView(WeiBoMainActivity.this.tv_without_weibo);
            WeiBoMainActivity.this.weibo_main_wout_data.setVisibility(View.GONE);
            
            JSONArray array = new JSONArray(jo.getJSONArray("list").toString());

            List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();

            int i;
            for (i = 0; i < array.length(); i++) {
              WeiBoMainActivity.this.map = new HashMap<String, Object>();
              JSONObject json = array.getJSONObject(i);
              String userId = json.getString("userId");
              String username = json.getString("username");
              String userImg = json.getString("userImg");
              String ctime = json.getString("ctime");
              String source = json.getString("source");

              // Maps source codes "0", "1" and "2" to display labels; any other code is shown as
              // received.
              if (source.equals("0"))
                source = "来自网站";
              else if (source.equals("1"))
                source = "来自Android";
              else if (source.equals("2")) {
                source = "来自iOS";
              }

              // Image keys are copied into the row only when the item has them; the row handlers
              // check for them with containsKey.
              if (json.has("images")) {
                WeiBoMainActivity.this.contentImg = json.getString("images");
                WeiBoMainActivity.this.map.put("images", WeiBoMainActivity.this.contentImg);
              }
              if (json.has("copyimages")) {
                WeiBoMainActivity.this.copycontentImg = json.getString("copyimages");
                WeiBoMainActivity.this.map.put("copyimages", WeiBoMainActivity.this.copycontentImg);
              }

              String content = json.getString("content");
              String transmit = json.getString("transmit");
              String comment = json.getString("comment");
              WeiBoMainActivity.this.zancount = json.getString("zancount");
              String weiboId = json.getString("weiboId");
              String zfState = json.getString("zfState");
              String zanstate = json.getString("zanstate");

              // Post text arrives URL-encoded and is decoded as UTF-8, e.g. "hi%21+there" becomes
              // "hi! there".
              content = URLDecoder.decode(content, "UTF-8");

              // Only forwarded posts carry the copy fields; reading them for a plain post would
              // throw and drop the whole reply.
              if (zfState.equals("1"))
              {
                String copyid = json.getString("copyid");
                String orginname = json.getString("orginname");
                String copyweiboId = json.getString("copyweiboId");
                String copycontent = json.getString("copycontent");

                copycontent = URLDecoder.decode(copycontent, "UTF-8");

                WeiBoMainActivity.this.map.put("copyid", copyid);
                WeiBoMainActivity.this.map.put("orginname", orginname);
                WeiBoMainActivity.this.map.put("copyweiboId", copyweiboId);
                WeiBoMainActivity.this.map.put("copycontent", copycontent);
              }

              WeiBoMainActivity.this.map.put("userId", userId);
              WeiBoMainActivity.this.map.put("username", username);
              WeiBoMainActivity.this.map.put("userImg", userImg);
              WeiBoMainActivity.this.map.put("ctime", ctime);
              WeiBoMainActivity.this.map.put("source", source);
              WeiBoMainActivity.this.map.put("content", content);
              WeiBoMainActivity.this.map.put("transmit", transmit);
              WeiBoMainActivity.this.map.put("comment", comment);
              WeiBoMainActivity.this.map.put("zancount", WeiBoMainActivity.this.zancount);
              WeiBoMainActivity.this.map.put("weiboId", weiboId);
              WeiBoMainActivity.this.map.put("zfState", zfState);
              WeiBoMainActivity.this.map.put("zanstate", zanstate);

              // Every item is parsed into newList before list is touched, so a missing key in any
              // item leaves the displayed list unchanged.
              newList.add(WeiBoMainActivity.this.map);
            }

            // In refresh mode the old rows are cleared before the new page is appended.
            if (WeiBoMainActivity.this.upAndDown.equals("1")) {
              WeiBoMainActivity.this.list.clear();
              for (i = 0; i < WeiBoMainActivity.this.list.size(); i++) {
                newList.add(WeiBoMainActivity.this.list.get(i));
              }
            }

            for (int j = 0; j < newList.size(); j++) {
              WeiBoMainActivity.this.list.add(newList.get(j));
            }

            String pageState = jo.getString("pageState");
            // The server's pageNo is stored and sent by the next load-more request.
            WeiBoMainActivity.this.pageNo = jo.getString("pageNo");

            // pageState "0" stops the spinners and disables load-more; "1" re-enables it; any
            // other value leaves the footer as it was.
            if (pageState.equals("0")) {
              WeiBoMainActivity.this.onLoad();
              WeiBoMainActivity.this.mListView.setPullLoadEnable(false);
            } else if (pageState.equals("1")) {
              WeiBoMainActivity.this.mListView.setPullLoadEnable(true);
            }

            WeiBoMainActivity.this.wbAdapter.notifyDataSetChanged();
          }
          else if (respState.equals("0001")) {
            ToastUtil.makeText(WeiBoMainActivity.this, "数据获取失败，请稍后再试", 1000).show(); }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Sends a like toggle for weiboId and adjusts that row's count and state from the reply.
   */
  public class GetZanCounts extends AsyncTask<String, Void, Boolean>
  {
    String params = "";
    String resultString = "";
    String methodName = "";
    private Context taskContext;

    public GetZanCounts(Context context)
    {
      this.taskContext = context;
    }

    protected Boolean doInBackground(String[] args)
    {
      try
      {
        // Sends the post id and the current user's id under "ids", e.g.
        // {"weiboId":"<weiboId>","ids":"<userid>"}.
        this.params = ("{\"weiboId\":\"" + WeiBoMainActivity.this.weiboId + "\",\"ids\":\"" + WeiBoMainActivity.this.userid + "\"}");
        this.methodName = "zanWb";
        this.resultString = CallService.queryRemoteInfor(this.methodName, this.params, WeiBoMainActivity.this.mSPUtil, WeiBoMainActivity.this.context);
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
      return true;
    }

    protected void onPostExecute(Boolean result)
    {
      if (result)
        try {
          JSONObject jo = new JSONObject(this.resultString);
          String responseTip = jo.getString("responseTip");

          // "0000" adds one and sets zanstate "1", e.g. "12" becomes "13". "0002" subtracts one
          // and sets "0". A non-numeric count throws NumberFormatException, which is caught, and
          // the row stays as it was.
          if (responseTip.equals("0000")) {
            String zancount = WeiBoMainActivity.this.list.get(WeiBoMainActivity.this.index).get("zancount").toString();
            String zanstate = "1";
            int zancount_int = Integer.parseInt(zancount);
            zancount = String.valueOf(zancount_int + 1);

            WeiBoMainActivity.this.list.get(WeiBoMainActivity.this.index).put("zancount", zancount);
            WeiBoMainActivity.this.list.get(WeiBoMainActivity.this.index).put("zanstate", zanstate);
            // reFlashZan redraws only the row at index instead of the whole list.
            WeiBoMainActivity.this.wbAdapter.reFlashZan(WeiBoMainActivity.this.index);

            ToastUtil.makeTextWithImg(WeiBoMainActivity.this, R.drawable.app_request_success, "点赞成功", 1000).show();
          }
          else if (responseTip.equals("0001")) {
            ToastUtil.makeText(WeiBoMainActivity.this, "点赞失败，请稍后再试", 1000).show();
          }
          else if (responseTip.equals("0002")) {
            String zancount = WeiBoMainActivity.this.list.get(WeiBoMainActivity.this.index).get("zancount").toString();
            String zanstate = "0";
            int zancount_int = Integer.parseInt(zancount);
            zancount = String.valueOf(zancount_int - 1);

            WeiBoMainActivity.this.list.get(WeiBoMainActivity.this.index).put("zancount", zancount);
            WeiBoMainActivity.this.list.get(WeiBoMainActivity.this.index).put("zanstate", zanstate);
            WeiBoMainActivity.this.wbAdapter.reFlashZan(WeiBoMainActivity.this.index);

            ToastUtil.makeTextWithImg(WeiBoMainActivity.this, R.drawable.app_request_success, "点赞取消", 1000).show();
          }
        }
        catch (Exception e)
        {
          e.printStackTrace(); }
    }
  }

  public class MyOnPageChangeListener
    implements ViewPager.OnPageChangeListener
  {
    /**
     * offset is copied when the listener is created, so initImage must have run before
     * initViewPager builds it.
     */
    private int one = WeiBoMainActivity.this.offset;

    public MyOnPageChangeListener() {
    }
    @Override
    public void onPageScrollStateChanged(int state) {
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @SuppressLint({"ResourceAsColor"})
    public void onPageSelected(int position)
    {
      // Moves the cursor from the old page to the new one; with offset 540, going from page 0 to
      // page 1 animates x from 0 to 540.
      Animation animation = new TranslateAnimation(WeiBoMainActivity.this.currIndex * this.one, position * this.one, 0.0F, 0.0F);
      WeiBoMainActivity.this.image = ((ImageView)WeiBoMainActivity.this.findViewById(R.id.cursor2));

      WeiBoMainActivity.this.currIndex = position;
      // fillAfter keeps the cursor at its end position after the 200 ms animation.
      animation.setFillAfter(true);
      animation.setDuration(200L);
      WeiBoMainActivity.this.image.startAnimation(animation);
    }
  }

  /**
   * Serves the two prebuilt page views. Each view is its own key, so isViewFromObject is an
   * identity check.
   */
  public class MyViewPagerAdapter extends PagerAdapter
  {
    private List<View> mListViews;

    public MyViewPagerAdapter(List<View> mListViews)
    {
      this.mListViews = mListViews;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView(this.mListViews.get(position));
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Adds the stored view at child index 0 and returns that same view as the page key.
      container.addView(this.mListViews.get(position), 0);
      return this.mListViews.get(position);
    }
    @Override
    public int getCount() {
      return this.mListViews.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }
  }

  /**
   * Jumps the pager to a fixed page when a tab label is tapped, which then triggers the cursor
   * animation.
   */
  private class MyOnClickListener
    implements View.OnClickListener
  {
    private int index = 0;

    public MyOnClickListener(int i)
    {
      this.index = i;
    }

    public void onClick(View v)
    {
      WeiBoMainActivity.this.viewPager.setCurrentItem(this.index);
    }
  }
}
