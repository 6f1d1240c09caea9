/*
 * Shows the share posts for the "aid" passed in the launching intent. onCreate posts that id to
 * the share server and parses the JSON "data" array into two parallel lists: text fields in list
 * and image URL lists in numlist. MyAdapter then renders each row with up to four images and an
 * avatar through FinalBitmap. Tapping a row opens WebActivity on a detail URL built from the share
 * id. Leaving by the back image or the back key stores 4 under "bianliang" in the "xiuyixiu"
 * preferences first.
 */
package com.ixbero.xiuyixiu.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseActivity;
import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.tools.BitmapTools;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshBase;
import com.ixbero.xiuyixiu.view.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiangPinShaiDanActivity extends BaseActivity {
    private ImageView back_img;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private List<Map<String, String>> list;
    private String WDSD_URL = "http://shareserver.example/index.php?s=/Home/Share/index/";
    private MyAdapter adapter;
    /**
     * Entry i holds the image URLs of row i in list; onSuccess appends to both lists together, so
     * getView can index both by the same position.
     */
    List<List<String>> numlist;
    private File cache;
    private String UserName;
    private SharedPreferences preferences;
    private BaseAplication app;
    /**
     * bitmap holds the rounded avatar; onSuccess and AvatarDownloadTask.onPostExecute both
     * overwrite it, and getView reads it.
     */
    private Bitmap bitmap, bitmapNew;
    private LinearLayout shaidan_null_layout;
    FinalBitmap finalBitmap = null;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    Bitmap bitmap2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shaidan);
        // Identifies which set of shares the server should return.
        String aid = getIntent().getStringExtra("aid");
        app = (BaseAplication) this.getApplication();
        // mkdir creates only this one directory under external storage; it holds the downloaded
        // avatar file.
        cache = new File(Environment.getExternalStorageDirectory(), "xiuyixiu");
        if (!cache.exists()) {
            cache.mkdir();
        }

        back_img = (ImageView) findViewById(R.id.back_imag);
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the value is stored before finish runs.
                preferences.edit().putInt("bianliang", 4).commit();
                finish();
            }
        });
        preferences = getSharedPreferences("xiuyixiu", MODE_PRIVATE);
        list = new ArrayList<Map<String, String>>();
        numlist = new ArrayList<List<String>>();
        shaidan_null_layout = (LinearLayout) findViewById(R.id.shaidan_null_layout);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.zhongjiang_List);

        // 设置刷新模式
        mPullToRefreshListView.setPullRefreshEnabled(true);
        mPullToRefreshListView.setScrollLoadEnabled(true);
        mListView = mPullToRefreshListView.getRefreshableView();
        // 设置刷新事件监听器
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                        // Re-attaching the same adapter redraws rows from the current lists
                        // without a new request, then the last-updated label is stamped.
                        mListView.setAdapter(adapter);
                        setLastUpdateTime();
                        mPullToRefreshListView.onPullDownRefreshComplete();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Ends the pull-up indicator at once; nothing is fetched for it.
                        mPullToRefreshListView.onPullUpRefreshComplete();

                    }
                });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes list directly, the same index the adapter uses to build the
                // row.
                String shareid = list.get(position).get("id");
                Intent intent = new Intent(JiangPinShaiDanActivity.this,
                        WebActivity.class);
                intent.putExtra("title", "晒单详情");
                // The detail page URL is the fixed prefix with the share id appended.
                intent.putExtra("web",
                        "http://shareserver.example/index.php?s=/home/share/sharecon/shareid/"
                                + shareid);
                startActivity(intent);
            }
        });
        System.out.println(WDSD_URL + aid);
        FinalHttp ffh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("aid", aid);
        // The request runs asynchronously; the adapter the callback notifies is created at the end
        // of this onCreate.
        ffh.post(WDSD_URL, params, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try {

                    // Expects an object with a "data" array. A missing key throws JSONException,
                    // which ends the loop but keeps the rows already added.
                    JSONObject jso = new JSONObject(t.toString());
                    JSONArray data = jso.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        Map<String, String> map = new HashMap<String, String>();

                        List<String> l = new ArrayList<String>();
                        JSONObject msg = data.getJSONObject(i);
                        JSONArray imgArray = msg.getJSONArray("imageurl");
                        // All image URLs are kept, but getView shows at most four.
                        for (int j = 0; j < imgArray.length(); j++) {
                            l.add(imgArray.getString(j));
                        }
                        String image = msg.getString("picurl");
                        // The avatar file name is the uid plus "xiuyixiu.jpg", so every row with a
                        // picurl checks the same file.
                        if (!TextUtils.isEmpty(image)) {
                            // Avatar is cached locally; download it if missing
                            File file = new File(cache, app.getUid()
                                    + "xiuyixiu.jpg");

                            if (file.exists()) {
                                String imageUrl = file.getAbsolutePath();
                                // The name after the last "/" always ends in "xiuyixiu.jpg", so it
                                // is never empty and the file is decoded.
                                String newstr = imageUrl.substring(imageUrl
                                        .lastIndexOf("/") + 1);
                                if (newstr.equals("")) {
                                    bitmap = BitmapFactory.decodeResource(
                                            getResources(),
                                            R.drawable.duobaoshengming);
                                } else {
                                    bitmap = BitmapFactory.decodeFile(file
                                            .getAbsolutePath());
                                }
                                // getRoundCornerBitmap from BitmapTools is applied with 360 to the
                                // decoded avatar.
                                bitmap = BitmapTools.getRoundCornerBitmap(
                                        bitmap, 360);
                            } else {
                                // A separate download task starts for each row that reaches here
                                // while the file is absent, and each one writes the same file.
                                new AvatarDownloadTask().execute(image);
                            }
                        }

                        map.put("name", msg.getString("name"));
                        map.put("title", msg.getString("title"));
                        map.put("content", msg.getString("neirong"));
                        map.put("date", msg.getString("date"));
                        map.put("join", msg.getString("shopname"));
                        // Stored under "id" so the click handler can build the detail URL.
                        map.put("id", msg.getString("shareid"));
                        map.put("picurl", msg.getString("picurl"));
                        list.add(map);
                        numlist.add(l);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also reached after a parse failure; with no rows, the empty-state layout
                // replaces the list.
                if (list.size() > 0) {
                    adapter.notifyDataSetChanged();
                    shaidan_null_layout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                } else {
                    shaidan_null_layout.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }

            }
        });
        adapter = new MyAdapter();
        mListView.setDividerHeight(10);
        mListView.setAdapter(adapter);

    }

    /**
     * Row count and row content come from list and numlist by position.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each row starts
            // from the layout's default visibility.
            View view = getLayoutInflater().inflate(R.layout.shaidan_item,
                    null);
            ImageView image = (ImageView) view.findViewById(R.id.shaidan1_Img);
            ImageView image1 = (ImageView) view.findViewById(R.id.shaidan2_Img);
            ImageView image2 = (ImageView) view.findViewById(R.id.shaidan3_Img);
            ImageView image3 = (ImageView) view.findViewById(R.id.shaidan4_Img);
            ImageView touxiang_Img = (ImageView) view
                    .findViewById(R.id.touxiang);
            TextView title_Tv = (TextView) view.findViewById(R.id.title_Tv);
            TextView riqi_Tv = (TextView) view.findViewById(R.id.riqi_Tv);
            TextView nicheng_Tv = (TextView) view.findViewById(R.id.nicheng_Tv);
            TextView pinglun_Tv = (TextView) view.findViewById(R.id.pinglun_Tv);
            TextView name = (TextView) view.findViewById(R.id.name);
            Map<String, String> m = list.get(position);
            List<String> l = numlist.get(position);
            // A new FinalBitmap instance is created for each row.
            finalBitmap = FinalBitmap.create(JiangPinShaiDanActivity.this);
            // Example: three URLs show image, image1 and image2. Five or more URLs match no
            // branch, so no post images are loaded.
            if (l.size() == 2) {
                image1.setVisibility(View.VISIBLE);
                finalBitmap.display(image, l.get(0));
                finalBitmap.display(image1, l.get(1));

            } else if (l.size() == 3) {
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.VISIBLE);
                finalBitmap.display(image, l.get(0));
                finalBitmap.display(image1, l.get(1));
                finalBitmap.display(image2, l.get(2));
            } else if (l.size() == 4) {
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.VISIBLE);
                image3.setVisibility(View.VISIBLE);
                finalBitmap.display(image, l.get(0));
                finalBitmap.display(image1, l.get(1));
                finalBitmap.display(image2, l.get(2));
                finalBitmap.display(image3, l.get(3));
            } else if (l.size() == 1) {
                finalBitmap.display(image, l.get(0));
            }
            bitmapNew = BitmapTools.getRoundCornerBitmap(bitmap, 360);
            // The avatar view is loaded straight from the row's picurl.
            finalBitmap.display(touxiang_Img, m.get("picurl"));
            nicheng_Tv.setText(m.get("name"));
            title_Tv.setText(m.get("title"));

            // "join" holds the shop name from the response.
            name.setText(m.get("join"));
            pinglun_Tv.setText(m.get("content"));
            riqi_Tv.setText(m.get("date"));
            return view;
        }

    }

    /**
     * Builds key=value pairs joined by "&" and URL-encodes each value with the given charset.
     * Example: {q: "a b"} with UTF-8 gives "q=a+b" once the trailing "&" is removed. An empty map
     * makes deleteCharAt(-1) throw, which is caught, so an empty buffer comes back.
     */
    public StringBuffer getRequestData(Map<String, String> params, String encode) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");
            }
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringBuffer;

    }

    /**
     * Labels the pull-down header with the current time.
     */
    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mPullToRefreshListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A zero time yields an empty label instead of the epoch.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    /**
     * Downloads an avatar URL into the shared cache file off the main thread and decodes it into
     * bitmap when done.
     */
    class AvatarDownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // Same path that onSuccess checks, so a later load finds the file and skips the
            // download.
            File file = new File(cache, app.getUid() + "xiuyixiu.jpg");

            try {
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.setReadTimeout(6000);
                // Only an HTTP 200 response writes the file; other codes leave it untouched.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    is.close();
                    fos.close();
                }
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The path is returned even when the request or the write failed, so onPostExecute
            // gets a non-null result in every case.
            return file.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                Toast.makeText(JiangPinShaiDanActivity.this, "请检查您的网络连接。", Toast.LENGTH_LONG)
                        .show();
            } else {
                // decodeFile returns null when the file is missing or unreadable; the rounded
                // result replaces the shared bitmap that getView reads.
                bitmap = BitmapFactory.decodeFile(result);

                bitmap = BitmapTools.getRoundCornerBitmap(bitmap, 360);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the first back event is handled here, and it is consumed; repeats and other keys go
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            // finish only schedules the activity's end, so preferences can still be written after
            // it.
            preferences.edit().putInt("bianliang", 4).commit();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;

    }
}
