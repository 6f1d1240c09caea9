/*
 * Settings screen. Every row and button in the layout goes through one shared click listener,
 * which opens the profile screen, dials the hotline, shows a web page in WebActivity, clears local
 * data, or logs out. Logging out resets several flags on the application object, wipes the
 * "xiuyixiu" SharedPreferences and sends the user to DengluActivity. Leaving through the back
 * image or the hardware back key writes "bianliang" = 4 into the same preferences before the
 * screen finishes.
 */
package com.ixbero.xiuyixiu.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseActivity;
import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.tools.DataClean;

public class ShezhiActivity extends BaseActivity {
    private RelativeLayout my_gerenziliao_layout;// 个人资料
    private RelativeLayout my_kefurexian_layout;// 客服热线
    private RelativeLayout my_guanyuwomen_layout;// 关于我们
    private RelativeLayout my_fuwuxieyi_layout;// 服务协议
    private RelativeLayout my_yinsixieyi_layout;// 隐私协议
    private RelativeLayout my_qingchuhuancun_layout;// 清除缓存
    private Button mashangchongzhi_btn;
    /**
     * Read by the cache-clearing branch. Timethread assigns it true, and nothing in this class
     * ever assigns it false.
     */
    boolean TimeEnd = true;
    private BaseAplication app;
    private Intent intent;
    private ImageView back_img;
    /**
     * Opened in onCreate on the "xiuyixiu" file. Logout clears it, and both back paths write
     * "bianliang" into it.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shezhi);
        app = (BaseAplication) getApplication();
        preferences = getSharedPreferences("xiuyixiu", MODE_PRIVATE);
        my_gerenziliao_layout = (RelativeLayout) findViewById(R.id.my_gerenziliao_layout);// 个人资料
        my_kefurexian_layout = (RelativeLayout) findViewById(R.id.my_kefurexian_layout);// 客服热线
        my_guanyuwomen_layout = (RelativeLayout) findViewById(R.id.my_guanyuwomen_layout);// 关于我们
        my_fuwuxieyi_layout = (RelativeLayout) findViewById(R.id.my_fuwuxieyi_layout);// 服务协议
        my_yinsixieyi_layout = (RelativeLayout) findViewById(R.id.my_yinsixieyi_layout);// 隐私协议
        my_qingchuhuancun_layout = (RelativeLayout) findViewById(R.id.my_qingchuhuancun_layout);// 清除缓存
        mashangchongzhi_btn = (Button) findViewById(R.id.mashangchongzhi_btn);
        // All clickable views share mListener, which tells them apart by id in a switch. A new
        // clickable view needs both a setOnClickListener call here and a matching case there.
        my_gerenziliao_layout.setOnClickListener(mListener);
        my_kefurexian_layout.setOnClickListener(mListener);
        my_guanyuwomen_layout.setOnClickListener(mListener);
        my_fuwuxieyi_layout.setOnClickListener(mListener);
        my_yinsixieyi_layout.setOnClickListener(mListener);
        my_qingchuhuancun_layout.setOnClickListener(mListener);
        mashangchongzhi_btn.setOnClickListener(mListener);
        back_img = (ImageView) findViewById(R.id.back_img);
        back_img.setOnClickListener(mListener);

    }

    /**
     * 监听事件
     */
    private View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mashangchongzhi_btn:
                    // Logout resets the flags on the application object before clearing the
                    // preferences. finish() removes this screen from the back stack, so pressing
                    // back on the login screen does not return here.
                    app = (BaseAplication) getApplication();
                    app.setLogin(false);
                    app.setTabFour(false);
                    app.setBack(true);
                    app.setUid("");
                    app.setHongbaoTost(false);
                    Toast.makeText(ShezhiActivity.this, "已退出。", Toast.LENGTH_LONG).show();
                    app.setWelcome(false);
                    // commit() writes synchronously, so the preferences are already empty when the
                    // login screen starts.
                    preferences.edit().clear().commit();
                    intent = new Intent(ShezhiActivity.this, DengluActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.my_gerenziliao_layout:// 个人资料
                    intent = new Intent(ShezhiActivity.this, Gerenxinxi_Activity.class);
                    startActivity(intent);
                    break;
                case R.id.my_kefurexian_layout:// 客服热线
                    // ACTION_CALL dials at once instead of opening the dialer. On Android this
                    // needs the CALL_PHONE permission, and without it startActivity throws a
                    // SecurityException.
                    intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000"));
                    startActivity(intent);
                    break;
                case R.id.my_guanyuwomen_layout:// 关于我们
                    // WebActivity receives the page heading under "title" and the page address
                    // under "web". The next two cases use the same pair of keys.
                    intent = new Intent(ShezhiActivity.this, WebActivity.class);
                    intent.putExtra("title", "关于我们");
                    intent.putExtra("web", "http://app-server.example/html/setting/about.html");
                    startActivity(intent);
                    break;
                case R.id.my_fuwuxieyi_layout:// 服务协议
                    intent = new Intent(ShezhiActivity.this, WebActivity.class);
                    intent.putExtra("title", "服务协议");
                    intent.putExtra("web", "http://app-server.example/html/setting/terms.html");
                    startActivity(intent);
                    break;
                case R.id.my_yinsixieyi_layout:// 隐私协议
                    intent = new Intent(ShezhiActivity.this, WebActivity.class);
                    intent.putExtra("title", "隐私协议");
                    intent.putExtra("web", "http://app-server.example/html/setting/privacy.html");
                    startActivity(intent);
                    break;
                case R.id.my_qingchuhuancun_layout:// 清除缓存

                    // The four DataClean routines each get the application context rather than the
                    // activity. They run in order on the UI thread before any toast is shown.
                    DataClean.cleanInternalCache(getApplicationContext());
                    DataClean.cleanDatabases(getApplicationContext());
                    DataClean.cleanExternalCache(getApplicationContext());
                    DataClean.cleanFiles(getApplicationContext());

                    Toast.makeText(getApplicationContext(), "正在清除缓存...", Toast.LENGTH_SHORT).show();
                    // The thread only sets TimeEnd to true and sleeps 2 seconds. The check below
                    // runs at once without joining it, and TimeEnd is never false, so the success
                    // toast follows the progress toast immediately.
                    Timethread thread = new Timethread();
                    thread.start();
                    if (TimeEnd) {
                        Toast.makeText(getApplicationContext(), "清除缓存成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.back_img:
                    // Matches the write in onKeyDown, so both ways out of this screen leave
                    // "bianliang" at 4.
                    preferences.edit().putInt("bianliang", 4).commit();
                    finish();
                    break;
            }

        }
    };

    /**
     * 返回键：关闭页面并记录页面标识
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled (repeat count 0). Held-key repeats
        // and all other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            preferences.edit().putInt("bianliang", 4).commit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * A new thread is started on every cache clear. It touches only TimeEnd and holds no views.
     */
    class Timethread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                TimeEnd = true;
                sleep(2000);// 让程序休息2秒钟
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
