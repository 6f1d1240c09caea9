/*
 * Shows a paged, pull-to-refresh list of items fetched from the server, using the column id,
 * title, cid and aid passed in the starting Intent. loadData builds a request map and picks one of
 * two endpoints depending on whether a cid was supplied. Its GetData callback parses the JSON into
 * row maps that MyAdapter renders. The refresh listener and the response handlers share startPage
 * and pageCount: pull-down resets to page 1, pull-up advances only while pages remain, and the
 * server's returned startPage decides whether the list is replaced or appended to. Each row can
 * open a detail screen or add its item to the logged-in user's cart.
 */
package com.ixbero.xiuyixiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseActivity;
import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.tools.GetData;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshBase;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 十元专区
 */
public class ShiyuanzhuanquActivity extends BaseActivity {

    private TextView title;
    private ImageView back_img;
    /**
     * Rows backing the adapter, one map per item with the keys picker, aid, id, title, all, minBuy
     * and join. All values are held as strings.
     */
    private List<Map<String, String>> mlList;
    private FinalBitmap bitmap;
    private MyAdapter adapter;
    /**
     * Request parameters for loadData. The branch without a cid also reuses this field for each
     * parsed row.
     */
    Map<String, String> map;
    /**
     * The "cid" extra. When it is null or empty, loadData uses the listmenu endpoint and sends
     * neither cid nor aid.
     */
    private String cidString;
    private String id = "";
    private String mtitle = "";
    private String aid;
    private BaseAplication app;
    private PullToRefreshListView mListView;
    /**
     * Total page count as last reported by the server. Pull-up requests another page only while
     * startPage is below this value.
     */
    private int pageCount = 1;
    /**
     * Page number sent with the next request. Pull-down sets it to 1, pull-up increments it, and
     * every parsed response overwrites it with the server's value.
     */
    private int startPage = 1;
    // 标识是否正在下拉刷新或上拉加载
    private boolean isrefresh = false;
    /**
     * Formats the refresh label as two-digit month and day followed by 24-hour hours and minutes.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shiyuanzhuanqu);
        title = (TextView) findViewById(R.id.title);
        app = (BaseAplication) getApplication();
        mListView = (PullToRefreshListView) findViewById(R.id.shiyuanzhuanqu_List);
        mlList = new ArrayList<Map<String, String>>();
        // FinalBitmap loads row images into their ImageViews. ic_launcher is shown wherever a load
        // fails.
        bitmap = FinalBitmap.create(ShiyuanzhuanquActivity.this);// 初始化FinalBitmap模块
        bitmap.configLoadfailImage(R.drawable.ic_launcher);// 设置加载失败时的图片
        back_img = (ImageView) findViewById(R.id.back_img);
        back_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // Reads the four extras cid, id, aid and title. id must be non-empty, or loadData sends no
        // request at all.
        Intent intent = getIntent();
        cidString = intent.getStringExtra("cid");
        id = getIntent().getStringExtra("id");
        aid = getIntent().getStringExtra("aid");
        mtitle = getIntent().getStringExtra("title");
        title.setText(mtitle);

        adapter = new MyAdapter();
        mListView.getRefreshableView().setAdapter(adapter);
        // 开启下拉刷新和滚动加载
        mListView.setPullRefreshEnabled(true);
        mListView.setScrollLoadEnabled(true);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // isrefresh marks the load as started by the user, so the response handler stops
                // the refresh indicator and stamps the update time.
                isrefresh = true;
                startPage = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: after a response with pageCount 3 and startPage 2, one pull-up requests
                // page 3. On the next pull-up, 3 < 3 is false, so the indicator stops and the
                // no-more-data toast appears without any request.
                if (startPage < pageCount) {
                    isrefresh = true;
                    startPage += 1;
                    loadData();
                } else {
                    mListView.onPullUpRefreshComplete();
                    Toast.makeText(ShiyuanzhuanquActivity.this, "暂无更多数据", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The initial load uses startPage 1 with isrefresh false, so no refresh indicator is
        // touched when it returns.
        loadData();
    }

    /**
     * 加载数据
     */
    public void loadData() {

        // Every call shows the dialog first. Each response path, whether it succeeds or hits a
        // JSON failure, ends with dismissDialog.
        showDialog();
        if (!TextUtils.isEmpty(id)) {
            map = new HashMap<String, String>();
            map.put("colum_id", id);
            map.put("startPage", String.valueOf(startPage));
            // With a cid, the request goes to the city endpoint and cid and aid are added to
            // colum_id and startPage. Otherwise the listmenu endpoint receives only those two
            // parameters.
            if (!TextUtils.isEmpty(cidString)) {
                map.put("cid", cidString);
                map.put("aid", aid);
                new GetData(map, "http://app-server.example/index.php?s=/Home/City/all") {

                    @Override
                    public void getResult(String result) {


                        try {

                            // The response is expected to be an object with a "data" array of
                            // items plus integer pageCount and startPage. A missing key throws
                            // JSONException and lands in the catch block.
                            JSONObject json = new JSONObject(result);
                            JSONArray array = json.getJSONArray("data");
                            if (array.toString().equals("[]")) {// 判断是否返回空
                                dismissDialog();

                            }
                            pageCount = json.getInt("pageCount");
                            startPage = json.getInt("startPage");
                            // A page-1 response replaces the list, and any later page appends to
                            // it. A pull-down therefore discards earlier pages, while a pull-up
                            // keeps them.
                            if (startPage == 1) {
                                mlList.clear();
                            }
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array
                                        .getJSONObject(i);
                                // A local map is created per row here, so in this branch the
                                // request map field is left untouched.
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("picker",
                                        object.getString("picker"));
                                map.put("aid", object.getString("aid"));
                                map.put("id", object.getString("id"));
                                map.put("title", object.getString("title"));
                                map.put("all", object.getString("all"));
                                map.put("minBuy",
                                        object.getString("minBuy"));
                                map.put("join", object.getString("join"));
                                mlList.add(map);
                            }
                            adapter.notifyDataSetChanged();
                            // Both completion calls are made because isrefresh does not record
                            // which gesture started the load.
                            if (isrefresh) {
                                mListView.onPullDownRefreshComplete();
                                mListView.onPullUpRefreshComplete();
                                setLastUpdateTime();
                                isrefresh = false;
                            }

                            dismissDialog();
                        } catch (JSONException e) {
                            // On a malformed response the indicators stop and the flag is cleared,
                            // so the next pull can start. The list keeps its previous rows.
                            e.printStackTrace();
                            mListView.onPullDownRefreshComplete();
                            mListView.onPullUpRefreshComplete();
                            isrefresh = false;
                            dismissDialog();
                        }
                    }
                }.startTask();
            } else {
                // Same parsing as the city branch, except that each row is stored in the map field
                // instead of a local variable.
                new GetData(map, "http://app-server.example/index.php?s=/home/menu/listmenu") {

                    @Override
                    public void getResult(String result) {
                        try {

                            JSONObject json = new JSONObject(result);
                            JSONArray array = json.getJSONArray("data");
                            if (array.toString().equals("[]")) {// 判断是否返回空
                                dismissDialog();

                            }
                            pageCount = json.getInt("pageCount");
                            startPage = json.getInt("startPage");
                            if (startPage == 1) {
                                mlList.clear();
                            }
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array
                                        .getJSONObject(i);
                                map = new HashMap<String, String>();
                                map.put("picker",
                                        object.getString("picker"));
                                map.put("aid", object.getString("aid"));
                                map.put("id", object.getString("id"));
                                map.put("title", object.getString("title"));
                                map.put("all", object.getString("all"));
                                map.put("minBuy",
                                        object.getString("minBuy"));
                                map.put("join", object.getString("join"));
                                mlList.add(map);
                            }
                            adapter.notifyDataSetChanged();
                            if (isrefresh) {
                                mListView.onPullDownRefreshComplete();
                                mListView.onPullUpRefreshComplete();
                                setLastUpdateTime();
                                isrefresh = false;
                            }


                            dismissDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mListView.onPullDownRefreshComplete();
                            mListView.onPullUpRefreshComplete();
                            isrefresh = false;
                            dismissDialog();
                        }
                    }
                }.startTask();
            }


        }

    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A zero time gives an empty label. setLastUpdateTime always passes the current clock, so
        // that case is not reached from here.
        if (0 == time) {
            return "";
        }

        return mDateFormat.format(new Date(time));
    }

    /***************************************************
     * 列表适配器
     ***************************************************/
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mlList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row map; getItemId also returns the
            // position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Viewholder viewholder = null;
            // Row views are recycled through a Viewholder stored as the view's tag, so
            // findViewById runs only when a row is first inflated.
            if (convertView == null) {
                // 加载布局
                convertView = getLayoutInflater().inflate(R.layout.shiyuanzhuanqu_item, null);

                // holder部件
                viewholder = new Viewholder();

                // 初始化holder部件
                viewholder.shiyuan_Img = (ImageView) convertView.findViewById(R.id.shiyuan_Img);
                viewholder.shangpin_Img = (ImageView) convertView.findViewById(R.id.shangpin_Img);
                viewholder.gouwuche_Img = (ImageView) convertView.findViewById(R.id.gouwuche_Img);
                viewholder.canyu_Pbar = (ProgressBar) convertView.findViewById(R.id.canyu_Pbar);
                viewholder.qishu_Tv = (TextView) convertView.findViewById(R.id.qishu_Tv);
                viewholder.shangpinmc_Tv = (TextView) convertView.findViewById(R.id.shangpinmc_Tv);
                viewholder.yicanyu_Tv = (TextView) convertView.findViewById(R.id.yicanyu_Tv);
                viewholder.zongxurenshu_Tv = (TextView) convertView.findViewById(R.id.zongxurenshu_Tv);
                viewholder.shengyu_Tv = (TextView) convertView.findViewById(R.id.shengyu_Tv);
                viewholder.yicanyu1_Tv = (TextView) convertView.findViewById(R.id.yicanyu1_Tv);
                viewholder.zongxurenshu1_Tv = (TextView) convertView.findViewById(R.id.zongxurenshu1_Tv);
                viewholder.shengyu1_Tv = (TextView) convertView.findViewById(R.id.shengyu1_Tv);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            // Everything from here on runs on every bind, whether the view is new or recycled, so
            // each field and listener is reset for the current position.
            bitmap.display(viewholder.shangpin_Img, mlList.get(position).get("picker"));// 显示图片
            // join and all must be integer strings, or parseInt throws. Example: all "100" and
            // join "35" give sy 65, a progress-bar maximum of 100 and progress of 35.
            int join = Integer.parseInt(mlList.get(position).get("join"));
            int all = Integer.parseInt(mlList.get(position).get("all"));
            int sy = all - join;
            // The badge is shown only when minBuy is exactly "10". INVISIBLE keeps the badge's
            // space in the layout.
            if (mlList.get(position).get("minBuy").equals("10")) {
                viewholder.shiyuan_Img.setVisibility(View.VISIBLE);
            } else {
                viewholder.shiyuan_Img.setVisibility(View.INVISIBLE);
            }

            viewholder.shangpinmc_Tv.setText(mlList.get(position).get("title"));
            viewholder.yicanyu_Tv.setText(String.valueOf(join));
            viewholder.zongxurenshu_Tv.setText(String.valueOf(all));
            viewholder.shengyu_Tv.setText(String.valueOf(sy));
            viewholder.canyu_Pbar.setMax(all);
            viewholder.canyu_Pbar.setProgress(join);
            // Listeners are recreated on each bind and capture the final position, so a recycled
            // view acts on the row it currently shows.
            viewholder.shangpin_Img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // TcJxxqActivity receives the row's aid, and the row's id under the key "qs".
                    Intent intent = new Intent(ShiyuanzhuanquActivity.this, TcJxxqActivity.class);
                    intent.putExtra("aid", mlList.get(position).get("aid"));
                    intent.putExtra("qs", mlList.get(position).get("id"));
                    startActivity(intent);
                }


            });
            // 加入购物车
            viewholder.gouwuche_Img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A null or empty uid on the application object is treated as not logged in,
                    // and no cart request is sent.
                    if (TextUtils.isEmpty(app.getUid())) {
                        Toast.makeText(ShiyuanzhuanquActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                    } else {
                        Map<String, String> addMap = new HashMap<String, String>();
                        addMap.put("aid", mlList.get(position).get("aid"));
                        addMap.put("uid", app.getUid());
                        addMap.put("numberID", mlList.get(position).get("id"));
                        // The quantity added to the cart is the row's minBuy value, for example 10
                        // for a row showing the badge.
                        addMap.put("joinNum", mlList.get(position).get("minBuy"));
                        new GetData(addMap, "http://app-server.example/index.php?s=/Home/Shop/add_cart") {

                            @Override
                            public void getResult(String result) {
                                // Both status outcomes show the server's "info" text. Any
                                // exception while parsing the response shows nothing.
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.getInt("status") == 1) {
                                        Toast.makeText(ShiyuanzhuanquActivity.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(ShiyuanzhuanquActivity.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {

                                }

                            }
                        }.startTask();


                    }

                }
            });

            return convertView;
        }

        /***************************************************
         * Viewholder
         ***************************************************/
        class Viewholder {
            ImageView shiyuan_Img;
            ImageView shangpin_Img;
            ImageView gouwuche_Img;
            ProgressBar canyu_Pbar;
            TextView qishu_Tv;
            TextView shangpinmc_Tv;
            TextView yicanyu_Tv;
            TextView zongxurenshu_Tv;
            TextView shengyu_Tv;
            TextView yicanyu1_Tv;
            TextView zongxurenshu1_Tv;
            TextView shengyu1_Tv;
        }
    }
}
