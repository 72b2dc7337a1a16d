/*
 * Shows a paged list of news titles for column 157 in a pull-to-refresh XListView, and opens a
 * detail screen with the chosen item's id. Data moves from the remote "getNewsList" call in an
 * AsyncTask, through JSON parsing in reflashView, into gnzyItems, which the SimpleAdapter reads.
 * Refresh resets the cursor fields (isFresh "1", contentId "-1", empty sort) and replaces the
 * list. Load-more sets isFresh "0", uses the last item's id and sort as the cursor, and appends
 * the results. Network state comes from the application-wide flag and from onNetChange, which
 * swaps the empty view and cancels a running request.
 */
package com.pelletia.hbyt.xwzx.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.view.XListView;
import com.pelletia.hbyt.xwzx.activity.FWZN_DetailActivity;
import com.pelletia.huabeiyt.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FfznFragment extends Fragment implements XListView.IXListViewListener,
        View.OnClickListener, NetworkListener.EventHandler {

    /**
     * Shared with simpleAdapter, so it is changed in place with clear and add rather than
     * replaced. Each map holds "textItem", "id" and "sort".
     */
    private List<Map<String, Object>> gnzyItems = new ArrayList<Map<String, Object>>();
    private XListView lv_fwzn;
    private SimpleAdapter simpleAdapter;

    private Handler mHandler;

    /**
     * These cursor strings are sent to the server verbatim in the request JSON.
     */
    private String isFresh;// 是否刷新（0=追加页；1=刷新列表）
    private String contentId;// 最后一条数据的ID
    private String sort;// 创建日期
    private String count = "15";// 获取条数（默认15）
    private String type = "157";// 栏目ID
    private View view;

    private TextView fwzn_no_data;// 没有数据
    private TextView fwzn_wout_data;// 网络不可用

    private CommFWZNTask myfwzmTask;

    /** 创建一个实例 **/
    private static FfznFragment instance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a static field and registered for network changes until onDestroy.
        instance = this;
        // Stays registered until onDestroy removes it.
        NetworkListener.mListeners.add(instance);
        // getActivity is non-null here because onCreate runs after the fragment is attached.
        ActivityisClose.getInstance().addActivity(instance.getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkListener.mListeners.remove(this);
        // A newer fragment may already have taken the field.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater
                .inflate(R.layout.activity_ytzx_fwzn, container, false);

        // 实例化各种组件
        lv_fwzn = (XListView) view.findViewById(R.id.lv_fwzn);
        fwzn_no_data = (TextView) view.findViewById(R.id.fwzn_no_data);
        fwzn_wout_data = (TextView) view.findViewById(R.id.fwzn_wout_data);
        lv_fwzn.setPullLoadEnable(true);
        lv_fwzn.setXListViewListener(this, 5);
        // 网络不可用的情况
        if (!HuabeiYTApplication.mNetWorkState) {
            lv_fwzn.setEmptyView(fwzn_wout_data);
            fwzn_no_data.setVisibility(View.GONE);
        }

        fwzn_wout_data.setOnClickListener(this);
        // Created on the main thread, so posted runnables run on the UI thread.
        mHandler = new Handler();

        // initData may start the task before initContents creates simpleAdapter. onPostExecute
        // runs later on the main thread, after this method has returned, so the adapter exists by
        // then.
        initData();
        initContents();

        return view;
    }

    // 初始化数据
    private void initData() {
        isFresh = "1";
        contentId = "-1";
        sort = "";
        // 判断网络通畅
        if (HuabeiYTApplication.mNetWorkState) {
            getData();
        }
    }

    // 初始化界面内容
    private void initContents() {
        simpleAdapter = new SimpleAdapter(instance
                .getActivity(), gnzyItems, R.layout.item_fwzn_title,
                new String[] { "textItem" }, new int[] { R.id.tv_fwzn });

        lv_fwzn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 第0项为下拉刷新头部
                if (position <= 0) {
                    return;
                }
                Intent i = new Intent(getActivity(), FWZN_DetailActivity.class);
                // The cast works because reflashView stores the id from getString.
                String newsID = (String) gnzyItems.get(position - 1).get("id");
                i.putExtra("id", newsID);
                startActivity(i);
            }
        });
        lv_fwzn.setAdapter(simpleAdapter);
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        isFresh = "1";
        contentId = "-1";
        sort = "";

        // 判断网络通畅
        if (HuabeiYTApplication.mNetWorkState) {
            getData();
        } else {
            ToastUtil.makeText(getActivity(), "当前网络不可用，请检查网络设置", 1000).show();
        }

        // Stops the header after a fixed 2 s whether or not the request has finished.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 2000);
    }

    protected void onLoad() {
        lv_fwzn.stopRefresh();
        lv_fwzn.stopLoadMore();
    }

    // 启动异步任务获取数据
    private void getData() {
        myfwzmTask = new CommFWZNTask(instance
                .getActivity());
        myfwzmTask.execute();
    }

    @Override
    public void onLoadMore() {
        queryMoreNews();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 2000);
    }

    // 加载更多数据
    private void queryMoreNews() {
        isFresh = "0";
        // 定位到最后一条数据的ID
        if (gnzyItems.size() == 0) {
            contentId = "-1";
        } else {
            contentId = gnzyItems.get(gnzyItems.size() - 1).get("id")
                    .toString();
            sort = gnzyItems.get(gnzyItems.size() - 1).get("sort").toString();
        }

        // 判断网络是否通畅
        if (HuabeiYTApplication.mNetWorkState) {
            // Offline, no request is sent, but onLoadMore's delayed runnable still stops the
            // footer.
            getData();
        }
    }

    // 当网络状态发生变化的时候，网络状态提示改变
    @Override
    public void onNetChange(boolean isNetConnected) {
        // Clearing the global flag makes later refresh and load-more skip their requests. A
        // cancelled AsyncTask never calls onPostExecute, so a late response cannot change the
        // list.
        if (!isNetConnected) {
            HuabeiYTApplication.mNetWorkState = false;
            lv_fwzn.setEmptyView(fwzn_wout_data);
            fwzn_no_data.setVisibility(View.GONE);
            if (myfwzmTask != null
                    && myfwzmTask.getStatus() == AsyncTask.Status.RUNNING) {
                myfwzmTask.cancel(true);
            }
        } else {
            // Only hides the offline message; no request is started here.
            fwzn_wout_data.setVisibility(View.GONE);
            Log.e("NetWorkListener", "连接上了----true???" + isNetConnected);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.fwzn_wout_data:
            onRefresh();
            break;

        default:
            break;
        }
    }

    // 获取数据异步处理
    public class CommFWZNTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * writes visible on the main thread.
         */
        String param = "";
        String resultString = "";
        String methodName = "";
        private Context taskContext;

        public CommFWZNTask(Context context) {
            this.taskContext = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isConnSuc = false;
            // The request is plain concatenation. A refresh sends
            // {"TYPE":"157","CONTENTID":"-1","ISFRESH":"1","COUNT":"15","SORT":""}.
            try {
                // 请求服务的参数
                param = "{\"TYPE\":\"" + type + "\",\"CONTENTID\":\""
                        + contentId + "\",\"ISFRESH\":\"" + isFresh
                        + "\",\"COUNT\":\"" + count + "\",\"SORT\":\"" + sort
                        + "\"}";
                // 请求服务的方法
                methodName = "getNewsList";
                resultString = CallService.queryRemoteInfor(methodName, param);
                // True only means the call returned without throwing; the server status is checked
                // in onPostExecute.
                isConnSuc = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isConnSuc;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // 判断服务器是否正常連接
            if (success) {
                try {
                    JSONObject job = new JSONObject(resultString);
                    String response = job.getString("response");
                    // response 0000代表正常
                    if (response.equals("0000")) {
                        // "LIST" holds a string containing a JSON array, which is parsed a second
                        // time here.
                        JSONArray list = new JSONArray(job.getString("LIST"));
                        lv_fwzn.setVisibility(View.VISIBLE);
                        // After a successful load, an empty list shows the no-data text instead of
                        // the offline text.
                        lv_fwzn.setEmptyView(fwzn_no_data);
                        fwzn_wout_data.setVisibility(View.GONE);

                        reflashView(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 从取到的信息列表更新到界面上
        private void reflashView(JSONArray list) {
            try {
                // New rows are built first, so a JSONException partway through leaves gnzyItems
                // untouched.
                List<Map<String, Object>> gnzyItems1 = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < list.length(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    String newsTitle = list.getJSONObject(i)
                            .getString("TITLE");
                    try {
                        // URLDecoder turns "+" into a space and reads %xx escapes as UTF-8 bytes.
                        newsTitle = URLDecoder.decode(newsTitle, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String newsId = list.getJSONObject(i).getString("CONTENTID");
                    String sorttime = list.getJSONObject(i).getString("SORT");
                    map.put("textItem", newsTitle);
                    map.put("id", newsId);
                    map.put("sort", sorttime);
                    gnzyItems1.add(map);
                }
                // 刷新加载從零開始
                if (isFresh.equals("1")) {
                    gnzyItems.clear();
                }
                // 将新数据追加到列表
                for (int i = 0; i < gnzyItems1.size(); i++) {
                    gnzyItems.add(gnzyItems1.get(i));
                }
                // 判断是否后台数据已经全部取完
                if ((gnzyItems1.size() % 15) != 0) {
                    onLoad();
                    lv_fwzn.setPullLoadEnable(false);
                } else {
                    lv_fwzn.setPullLoadEnable(true);
                }
                // Needed because the list was changed in place, behind the adapter.
                simpleAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
