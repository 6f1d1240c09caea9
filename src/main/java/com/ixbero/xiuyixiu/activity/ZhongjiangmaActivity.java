/*
 * Shows a won prize and its redemption code, in one of two modes chosen by the "flag" intent
 * extra. When flag is "1", a shop list for the prize is fetched and the user picks a shop from a
 * dialog; confirming posts that choice, and on success the list panel is swapped for the details
 * panel. Otherwise the winning record for "winid" is fetched and the details panel is filled
 * straight away. Network callbacks and click listeners share state through fields: shopList, qy,
 * shop_id and aid are written by one and read by another. onResume hides the share button once an
 * application-wide flag says sharing has happened.
 */
package com.ixbero.xiuyixiu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and intent strings are kept in fields so that the anonymous callbacks and listeners
 * created in onCreate can still read and update them after onCreate returns.
 */
public class ZhongjiangmaActivity extends Activity {

    /**
     * Winning-record endpoint, used only on the non-"1" flag path, where it is posted a single
     * "winid" parameter.
     */
    private static final String URL_STR =
            "http://api.example/index.php?s=/home/Award/getWinnerInfo";

    private RelativeLayout layout_queren_ing;// 确认中
    private RelativeLayout layout_queren_ed;//已经确认
    private RelativeLayout layout_all;//两者都存在
    private Intent it;

    private ImageView title_img;//中奖商品图片

    private TextView title_name_tv;//中奖商品名称
    private TextView zhongjiang_time_tv;//中奖时间
    private TextView zhongjiang_qishu_tv;//所中期数
    private TextView zhongjiang_all_tv;//总需xxx人次
    private TextView win_date; //兑奖日期

    private ImageView back_img;//返回键

    private BaseAplication app;

    private TextView tel_bt;//联系方式

    private EditText note;//备注

    private TextView sd_btn; //晒单
    private LinearLayout layout_adress;//收货地址信息

    private ImageView line_two;

    private ImageView state_two_img;//奖品状态2；1
    private ImageView state_three_img;//奖品状态2；1
    private ImageView state_four_img;//奖品状态2；1
    private ImageView state_five_img;

    private ImageView qrsh; //确认收货
    private FinalBitmap bitmap;
    Button qrqy_btn;
    Button saidan_btn;
    private TextView zhangdan_btn;

    /**
     * Shop entries, each map holding "shop_id" and "shop_name". The ShopList response fills it,
     * and MyAdapter and the dialog's item click read it.
     */
    List<HashMap<String, String>> shopList;
    /**
     * Reassigned to a fresh HashMap for every JSON entry, so the maps added to shopList never
     * share contents.
     */
    private HashMap<String, String> map;

    private String msg;
    private TextView paifa_date;

    private Dialog choose;
    private String id = "";
    private ImageView line_three;
    private ImageView line_four;

    private ImageView other;
    private ImageView yes;
    private TextView adress_name;
    private TextView adress_detail;
    private TextView adress_number;

    private TextView adress_bt;
    private TextView name_bt;
    private String aid = "";
    private String addid = "";

    private TextView jpzt;
    private TextView hm;
    private TextView wlgs;
    private TextView ydhm;
    private TextView shangquan;
    private TextView num_free;
    private LinearLayout wuliu_layout;//物流信息


    private String PsStatus = "";
    private String qs = "";

    private String winid = "";
    private String verify_flag = "";
    private String verify_code = "";
    private String flag = "";
    private String share_flag = "";
    private String shop_type = "";
    private String verify_code_url = "";
    private String city = "";
    private String names = "";
    private TextView win_name_content;
    View view1, view2, view3, view4;
    private LinearLayout shuju;
    private LinearLayout liebiao;
    /**
     * Written for each entry while the ShopList response is parsed, so it holds the last entry's
     * id until a dialog row is tapped. It is then sent as "shop_id" by the confirm request.
     */
    private String shop_id;
    private String status;
    private String beizhu_note;
    private String luck_num;
    TextView quyu;
    /**
     * Name of the shop picked in the dialog. It stays null until a row is tapped, and the confirm
     * button refuses to post while it is null or empty.
     */
    String qy;
    MyAdapter adapter;
    /**
     * Balance text from the intent, shown only when shop_type is "2" on the winid path.
     */
    private String super_balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhongjiangma);
        app = (BaseAplication) this.getApplication();
        //显示图片配置
        bitmap = FinalBitmap.create(this);
        // While an image is loading, FinalBitmap shows this drawable in its place.
        bitmap.configLoadingImage(R.drawable.moren);

        paifa_date = (TextView) findViewById(R.id.paifa_date);
        state_two_img = (ImageView) findViewById(R.id.state_two_img);
        state_three_img = (ImageView) findViewById(R.id.state_three_img);
        state_four_img = (ImageView) findViewById(R.id.state_four_img);
        qrsh = (ImageView) findViewById(R.id.qrsh);
        state_five_img = (ImageView) findViewById(R.id.state_five_img);

        note = (EditText) findViewById(R.id.beizhu_note);
        sd_btn = (TextView) findViewById(R.id.sd_btn);


        //奖品状态
        jpzt = (TextView) findViewById(R.id.jpzt);

        // The ids cross over here: num_free is bound to R.id.shangquan and shangquan to
        // R.id.num_f. Text set on num_free therefore lands in the view whose id is shangquan.
        num_free = (TextView) findViewById(R.id.shangquan);
        shangquan = (TextView) findViewById(R.id.num_f);


        //姓名
        win_name_content = (TextView) findViewById(R.id.win_name_content);


        qrqy_btn = (Button) findViewById(R.id.qrqy_btn);

        saidan_btn = (Button) findViewById(R.id.saidan_btn);
        zhangdan_btn = (TextView) findViewById(R.id.zhangdan_btn);

        quyu = (TextView) findViewById(R.id.quyu);

        layout_adress = (LinearLayout) findViewById(R.id.layout_adress);


        shuju = (LinearLayout) findViewById(R.id.shuju);
        liebiao = (LinearLayout) findViewById(R.id.liebiao);
        wuliu_layout = (LinearLayout) findViewById(R.id.wului_layout);

        name_bt = (TextView) findViewById(R.id.name_bt);
        tel_bt = (TextView) findViewById(R.id.tel_bt);
        adress_bt = (TextView) findViewById(R.id.adress_bt);
        //确认中，两者存在
        layout_all = (RelativeLayout) findViewById(R.id.layout_all);
        //确认已填写
        layout_queren_ed = (RelativeLayout) findViewById(R.id.layout_queren_ed);

        layout_queren_ing = (RelativeLayout) findViewById(R.id.layout_queren_ing);
        //返回
        back_img = (ImageView) findViewById(R.id.back_img);
        //中奖商品的图片
        title_img = (ImageView) findViewById(R.id.title_img);
        //中奖日期
        win_date = (TextView) findViewById(R.id.win_date);
        //收件人
        adress_name = (TextView) findViewById(R.id.adress_name);
        //收件人号码
        adress_number = (TextView) findViewById(R.id.adress_number);
        //收件人具体地址
        adress_detail = (TextView) findViewById(R.id.adress_detail);
        //第一个等于号
        yes = (ImageView) findViewById(R.id.yes);
        //第二个等于号
        other = (ImageView) findViewById(R.id.other);

        hm = (TextView) findViewById(R.id.hm);
        wlgs = (TextView) findViewById(R.id.wlgs);
        ydhm = (TextView) findViewById(R.id.ydhm);
        //最下商品名
        title_name_tv = (TextView) findViewById(R.id.title_name_tv);
        //中奖时间
        zhongjiang_time_tv = (TextView) findViewById(R.id.zhongjiang_time_tv);
        //参与期数
        zhongjiang_qishu_tv = (TextView) findViewById(R.id.zhongjiang_qishu_tv);
        //总共需要多少
        zhongjiang_all_tv = (TextView) findViewById(R.id.zhongjiang_all_tv);

        // Created before any request is sent, so the quyu click and the adapter see an empty list,
        // not null, while the ShopList response is still pending.
        shopList = new ArrayList<>();
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // Every extra is read as a String. verify_flag, share_flag, flag and shop_type are then
        // called with equals() directly, so the caller must supply all four.
        it = this.getIntent();
        id = it.getStringExtra("id");
        winid = it.getStringExtra("winid");
        city = it.getStringExtra("city");
        qs = it.getStringExtra("qs");
        verify_flag = it.getStringExtra("verify_flag");
        verify_code = it.getStringExtra("verify_code");
        share_flag = it.getStringExtra("share_flag");
        shop_type = it.getStringExtra("shop_type");
        verify_code_url = it.getStringExtra("verify_code_url");
        flag = it.getStringExtra("flag");

        aid = it.getStringExtra("aid");
        names = it.getStringExtra("name");
        date = it.getStringExtra("date");
        luck_num = it.getStringExtra("luck_num");
        super_balance = it.getStringExtra("super_balance");

        //是否显示晒单按钮
        if (verify_flag.equals("1") && share_flag.equals("0")) {
            saidan_btn.setVisibility(View.VISIBLE);
        } else {
            saidan_btn.setVisibility(View.GONE);
        }

        // Shop-selection mode. The list panel stays visible until a shop choice is confirmed
        // successfully.
        if (flag.equals("1")) {
            shuju.setVisibility(View.GONE);
            liebiao.setVisibility(View.VISIBLE);
            // Asks for the shops tied to this prize's aid. The reply is expected as
            // {"data":[{"shop_id":..,"shop_name":..},...]}.
            FinalHttp flh = new FinalHttp();
            AjaxParams params = new AjaxParams();
            params.put("aid", aid);

            flh.post("http://api.example/index.php?s=/Home/City/ShopList", params, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    try {
                        System.out.println(t.toString());
                        // If any entry is malformed, the JSONException is only printed, and
                        // shopList keeps the entries added before the failure.
                        JSONArray json = new JSONObject(t.toString()).getJSONArray("data");
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject obj = json.getJSONObject(i);
                            map = new HashMap<String, String>();
                            shop_id = obj.getString("shop_id");
                            String shop_name = obj.getString("shop_name");
                            map.put("shop_id", shop_id);
                            map.put("shop_name", shop_name);
                            shopList.add(map);
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // A tap before any shop has arrived shows a toast instead of opening an empty dialog.
            quyu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shopList.size() == 0) {
                        Toast.makeText(getApplicationContext(), "暂无店铺信息，请稍候。", Toast.LENGTH_SHORT).show();
                    } else {
                        dianpu();

                    }
                }
            });
            //确认区域
            qrqy_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A shop name must be chosen first. The shop_id sent below comes from the same
                    // dialog tap that set qy.
                    if (qy == null || qy.equals("")) {
                        Toast.makeText(getApplicationContext(), "请选择正确的店铺", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    FinalHttp fh = new FinalHttp();
                    final AjaxParams params = new AjaxParams();
                    // Posts the issue number, prize id and chosen shop so the server can record
                    // the shop choice.
                    params.put("number_id", qs);//期号信息
                    params.put("aid", aid);//商品ID
                    params.put("shop_id", shop_id);//店铺信息
                    System.out.println("shop_id++++++++++++" + shop_id);
                    fh.post("http://api.example/index.php?s=/Home/City/chooseShop", params, new AjaxCallBack<Object>() {
                        @Override
                        public void onSuccess(Object t) {
                            super.onSuccess(t);
                                try {
                                    // A status of "0" means the choice was rejected, and msg is
                                    // shown in the blocking dialog. Any other status expects a
                                    // "data" object holding "card" (the code) and "card_url" (the
                                    // image).
                                    JSONObject jsonstr = new JSONObject(t.toString());
                                    String status = jsonstr.getString("status");
                                    String msg = jsonstr.getString("msg");
                                    if (status.equals("0")) {
                                        jinggao(msg);
                                    } else {
                                        liebiao.setVisibility(View.GONE);
                                        shuju.setVisibility(View.VISIBLE);
                                        // A loader is created here because this path never runs
                                        // the else branch, which is the other place finalBitmap is
                                        // created.
                                        finalBitmap = FinalBitmap.create(ZhongjiangmaActivity.this);
                                        JSONObject tj = jsonstr.getJSONObject("data");
                                        String card_url = tj.getString("card_url");
                                        final String card = tj.getString("card");
                                        title_name_tv.setText(names);
                                        zhongjiang_time_tv.setText(date);
                                        win_name_content.setText(app.getUser_name());
                                        zhongjiang_qishu_tv.setText(luck_num);
                                        // For shop type "1" the returned card gets a "(美团)"
                                        // suffix, and for "0" it is shown plain; both also show
                                        // the chosen shop name. Any other type shows the intent's
                                        // verify_code with "(超市)" and leaves the shop line
                                        // unchanged.
                                        if (shop_type.equals("1")) {
                                            num_free.setVisibility(View.VISIBLE);
                                            num_free.setText("兑换码：" + card + "(美团)");
                                            shangquan.setVisibility(View.VISIBLE);
                                            shangquan.setText("店铺：" + qy);
                                        } else if (shop_type.equals("0")) {
                                            num_free.setVisibility(View.VISIBLE);
                                            num_free.setText("兑换码：" + card);
                                            shangquan.setVisibility(View.VISIBLE);
                                            shangquan.setText("店铺：" + qy);
                                        } else {
                                            num_free.setVisibility(View.VISIBLE);
                                            num_free.setText("兑换码：" + verify_code + "(超市)");
                                        }
                                        num_free.setTextColor(Color.RED);
                                        finalBitmap.display(title_img, card_url);

                                        // On this path the share button only gets its click
                                        // handler after a successful shop choice, so tapping it
                                        // earlier does nothing.
                                        saidan_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(ZhongjiangmaActivity.this, ToShaiDanActivity.class);
                                                intent.putExtra("aid", aid);
                                                intent.putExtra("qs", qs);
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                        }

                    });
                }
            });


        } else {
            liebiao.setVisibility(View.GONE);
            shuju.setVisibility(View.VISIBLE);
            // The loader is created before the request is posted, so it exists by the time the
            // response callback displays the image.
            finalBitmap = FinalBitmap.create(this);
            FinalHttp fh = new FinalHttp();
            AjaxParams ajaxParams = new AjaxParams();
            ajaxParams.put("winid", winid);

            // Expects a "data" object. Each getString throws if its key is missing, and since one
            // try block covers the whole fill, a single missing field leaves every label unset.
            fh.post(URL_STR, ajaxParams, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    try {
                        JSONObject jsonObject = new JSONObject(t.toString());
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String WinningID = dataObject.getString("WinningID");//期数
                        String AnnouncedTime = dataObject.getString("AnnouncedTime");// 开奖时间

                        //ps状态
                        PsStatus = dataObject.getString("PsStatus");
                        aid = dataObject.getString("AID");
                        String ProductName = dataObject.getString("ProductName");//商品name

                        //本期奖品信息
                        String AwardInfo = dataObject.getString("ProductBriefName");
                        String maxPeople = dataObject.getString("maxPeople");//最大人数
                        String UserProvince = dataObject.getString("UserProvince");//快递，省
                        String UserCity = dataObject.getString("UserCity");//市
                        String UserCounty = dataObject.getString("UserCounty");//县
                        String UserAddress = dataObject.getString("UserAddress");//详细地址
                        String Name = dataObject.getString("Name");
                        final String Telephone = dataObject.getString("Telephone");
                        final String ProductPhoto = dataObject.getString("ProductPhoto");//图片url

                        final String ps_company = dataObject.getString("ps_company");//物流公司


                        final String ps_number = dataObject.getString("ps_number");//物流单号
                        title_name_tv.setText(names);
                        zhongjiang_time_tv.setText(AnnouncedTime);
                        win_name_content.setText(app.getUser_name());
                        zhongjiang_qishu_tv.setText(WinningID);
                        zhongjiang_all_tv.setText(maxPeople);
                        // Types "1" and "0" show the intent's verify_code plus the city as the
                        // shop. Type "2" shows the code with the balance and reveals the bill
                        // button. Any other type leaves the code line as laid out.
                        if (shop_type.equals("1")) {
                            num_free.setVisibility(View.VISIBLE);
                            num_free.setText("兑换码：" + verify_code + "(美团)");
                            shangquan.setVisibility(View.VISIBLE);
                            shangquan.setText("店铺：" + city);
                        } else if (shop_type.equals("0")) {
                            num_free.setVisibility(View.VISIBLE);
                            num_free.setText("兑换码：" + verify_code);
                            shangquan.setVisibility(View.VISIBLE);
                            shangquan.setText("店铺：" + city);
                        } else if (shop_type.equals("2")) {
                            num_free.setVisibility(View.VISIBLE);
                            num_free.setText("兑换码：" + verify_code);
                            shangquan.setVisibility(View.VISIBLE);
                            shangquan.setText("余额：" + super_balance);
                            zhangdan_btn.setVisibility(View.VISIBLE);

                        }
                        num_free.setTextColor(Color.RED);
                        // The image comes from the intent's verify_code_url, not from the
                        // ProductPhoto in the response.
                        finalBitmap.display(title_img, verify_code_url);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The handler is attached for every shop type, but the button is only made visible for
            // type "2". It passes verify_code on to the bill screen.
            zhangdan_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ZhongjiangmaActivity.this, ZhangDanActivity.class);
                    intent.putExtra("verify_code",verify_code);
                    startActivity(intent);
                }
            });
            saidan_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ZhongjiangmaActivity.this, ToShaiDanActivity.class);
                    intent.putExtra("aid", aid);
                    intent.putExtra("qs", qs);
                    startActivity(intent);
                }
            });
        }

    }

    private String ZHONGJIANGZHUANGTAI_URL = "http://api.example/index.php?s=/Home/Award/updateWinnerPS";

    private TextView txt1;
    private TextView txt2;
    private TextView txt3;
    private TextView txt4;
    int position = 0;
    /**
     * Stays null until onCreate reaches one of the two branches that create it.
     */
    FinalBitmap finalBitmap = null;

    /**
     * When the application flag is set, the share button is hidden and the flag is cleared, so
     * each setting of the flag is acted on only once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (app.isShaidan()) {
            saidan_btn.setVisibility(View.GONE);
            app.setShaidan(false);
        }
    }


    //多选一
    public void dianpu() {
        View inflate = getLayoutInflater().inflate(R.layout.drop_down_item, null);
        final Dialog choose = new Dialog(ZhongjiangmaActivity.this, R.style.draw_dialog);
        ListView listView = (ListView) inflate.findViewById(R.id.lv);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                qy = shopList.get(position).get("shop_name");
                System.out.println("name" + shopList);
                quyu.setText(qy);
                System.out.println("qy" + qy);
                shop_id = shopList.get(position).get("shop_id");
                choose.dismiss();
            }
        });

        choose.setContentView(inflate);
        // 获取屏幕参数
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // 获取对话框当前的参数值
        WindowManager.LayoutParams p = choose.getWindow().getAttributes();
        // Sizing is integer arithmetic on the screen size. On a 1080x1920 screen the dialog is 864
        // wide and 768 high.
        p.width = mDisplayMetrics.widthPixels * 4 / 5; // 宽度为屏幕宽度的4/5
        p.height = mDisplayMetrics.heightPixels * 4 / 10;// 高度
        choose.getWindow().setAttributes(p);
        choose.setCancelable(true);
        choose.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams winlp = choose.getWindow().getAttributes();
        // Leaves the dialog window slightly see-through (90% opaque) and lets a back press or an
        // outside touch close it.
        winlp.alpha = 0.9f;
        choose.getWindow().setAttributes(winlp);
        choose.show();
    }

    /**
     * 提示框
     */
    public void jinggao(String s) {
        View inflate = getLayoutInflater().inflate(R.layout.my_dialog, null);
        choose = new Dialog(ZhongjiangmaActivity.this, R.style.draw_dialog);
        TextView txt = (TextView) inflate.findViewById(R.id.textview);
        Button btn = (Button) inflate.findViewById(R.id.button1);
        txt.setText(s);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose.dismiss();
            }
        });

        choose.setContentView(inflate);
        // 获取屏幕参数
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // 获取对话框当前的参数值
        WindowManager.LayoutParams p = choose.getWindow().getAttributes();
        p.width = mDisplayMetrics.widthPixels * 4 / 5; // 宽度为屏幕宽度的4/5
        // On a 1920-pixel-high screen this gives 1920 * 35 / 100 = 672 pixels.
        p.height = mDisplayMetrics.heightPixels * 35 / 100;// 高度
        choose.getWindow().setAttributes(p);
        choose.setCancelable(true);
        choose.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves the back key unconsumed, so the cancelable dialog closes
                // as well while finish() runs.
                if (keyCode == KeyEvent.KEYCODE_BACK && choose.isShowing()) {
                    finish();
                }
                return false;
            }
        });

        choose.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams winlp = choose.getWindow().getAttributes();
        winlp.alpha = 0.9f;
        choose.getWindow().setAttributes(winlp);
        choose.show();
    }

    /**
     * List adapter that reads shopList live, so its row count matches whatever the ShopList
     * response has added by the time the dialog opens.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shopList.size();
        }

        @Override
        public Object getItem(int position) {
            // The row position itself is returned. The click handler reads shopList by position
            // and does not use this value.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call and ignores convertView. Each row shows only the
            // entry's "shop_name".
            View childAt = getLayoutInflater().inflate(R.layout.dianpu_list_item, null);
            TextView tv_item = (TextView) childAt.findViewById(R.id.tv_item);
            tv_item.setText(shopList.get(position).get("shop_name"));
            return childAt;
        }

    }


    /**
     * Win date taken from the "date" intent extra. It is shown as the win time only after a shop
     * choice is confirmed.
     */
    private String date;

}
