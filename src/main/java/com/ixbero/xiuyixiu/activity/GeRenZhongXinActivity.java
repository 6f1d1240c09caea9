/*
 * Loads the user's profile and shows the nickname and a rounded avatar, above a three-page pager
 * of record fragments kept in step with two radio groups. onCreate makes sure a "xiuyixiu" folder
 * exists on external storage, then starts UserInfoTask to fetch the profile JSON for
 * app.getThirdUid() on a background thread. When the status is 1, it sets the nickname and either
 * decodes a cached avatar file named after the uid or starts AvatarDownloadTask to download it
 * into that file. The cache folder and the uid-based file name are the state the two tasks share,
 * so later visits read the saved file instead of downloading again.
 */
package com.ixbero.xiuyixiu.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.fragment.Fragment_third_dbjl;
import com.ixbero.xiuyixiu.fragment.Fragment_third_sdjl;
import com.ixbero.xiuyixiu.fragment.Fragment_third_zjjl;
import com.ixbero.xiuyixiu.tools.BitmapTools;
import com.ixbero.xiuyixiu.view.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 * 
 */
public class GeRenZhongXinActivity extends FragmentActivity {
	private ImageView grzx_img;
	private TextView grzx_name;
	/**
	 * Prefix only; UserInfoTask appends the uid to build the request URL.
	 */
	private static String URL_STR = "http://server.example/index.php?s=/Home/User/getUserByID/uid/";
	// 缓存下载图片的目录
	private File cache;
	// 用来保存图片
	private Bitmap bitmap;

	/**
	 * The application object, cast in onCreate. It supplies getThirdUid for both the profile URL
	 * and the avatar file name.
	 */
	private BaseAplication app;
	private CustomProgressDialog dialog;
	private RadioGroup rGroupp,rGroup;
	RadioButton third_duobao,third_zhongjiang,third_shaidan;
	private ViewPager vPager;
	MyFragmentAdapter mfadapter;
	private ImageView back_img;
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ge_ren_zhong_xin);
		// Must be assigned before UserInfoTask starts, because its background work reads the uid
		// from it.
		app = (BaseAplication) getApplication();
		// 拿到这个文件夹，将数据从网络下载下来然后存到这个文件夹中
		cache = new File(Environment.getExternalStorageDirectory(),
				"xiuyixiu");
		// 如果文件夹不存在，我们就立刻创建一个
		if (!cache.exists()) {
			// mkdir creates only the last directory level. Its result is not checked, so a failed
			// create only shows up when AvatarDownloadTask writes the file.
			cache.mkdir();
		}
		grzx_name=(TextView) findViewById(R.id.grzx_name);
		grzx_img=(ImageView) findViewById(R.id.grzx_img);
		// Starts after the two views are found, since onPostExecute writes into them.
		new UserInfoTask().execute();
		
		
		rGroup=(RadioGroup) findViewById(R.id.third_rGroup);
		rGroupp=(RadioGroup) findViewById(R.id.third_rGroupp);
		
		
		back_img=(ImageView) findViewById(R.id.back_img);
		third_duobao=(RadioButton) findViewById(R.id.third_duobao);
		third_zhongjiang=(RadioButton) findViewById(R.id.third_zhongjiang);
		third_shaidan=(RadioButton) findViewById(R.id.third_shaidan);
		
		
		
		mfadapter=new MyFragmentAdapter(getSupportFragmentManager());
		vPager=(ViewPager) findViewById(R.id.third_vPager);
		vPager.setAdapter(mfadapter);
		// A limit of 3 keeps all three record pages alive while switching tabs.
		vPager.setOffscreenPageLimit(3);
		
		
		back_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Checking rGroup fires its listener, which sets the same page again. This ends
				// there because the ids are then already checked.
				switch (position) {
				case 0:
					rGroupp.check(R.id.third_duobao_img);
					rGroup.check(R.id.third_duobao);
					break;
				case 1:
					rGroupp.check(R.id.third_zhongjiang_img);
					rGroup.check(R.id.third_zhongjiang);
					break;
				case 2:
					rGroupp.check(R.id.third_shaidan_img);
					rGroup.check(R.id.third_shaidan);
					break;
				
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				
			}
		});
	  rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				// For example, tapping third_zhongjiang checks third_zhongjiang_img and shows page
				// 1.
				switch (checkedId) {
				case R.id.third_duobao:
					rGroupp.check(R.id.third_duobao_img);
					vPager.setCurrentItem(0);
					break;
				case R.id.third_zhongjiang:
					rGroupp.check(R.id.third_zhongjiang_img);
					vPager.setCurrentItem(1);
					break;
				case R.id.third_shaidan:
					rGroupp.check(R.id.third_shaidan_img);
					vPager.setCurrentItem(2);
					break;
				
				}
				
			}
		});		
	}
	// 下载图片的异步类
	class AvatarDownloadTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... path) {
			URL url = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			// 在这个文件夹中创建一个文件(.jpg)
			File targetFile = new File(cache, app.getThirdUid()
					+ "xiuyixiu.jpg");
			String result = null;

			try {
				url = new URL(path[0]);
				conn = (HttpURLConnection) url.openConnection();
				// A read that stalls for 6000 ms throws, and the catch below turns that into a
				// null result.
				conn.setReadTimeout(6000);
				int responseCode = conn.getResponseCode();
				// With any status other than 200, no file is opened and result stays null, which
				// leads to the network toast.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
					fos = new FileOutputStream(targetFile);
					byte[] buf = new byte[1024];
					int len = 0;
					// Copies the body in 1 KB chunks until read returns -1 at end of stream.
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
					}
					is.close();
					fos.close();
					// The path is returned only after both streams are closed, so the file is
					// complete when onPostExecute decodes it.
					result = targetFile.getAbsolutePath();
				}
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				// Removes a partly written file, so a later UserInfoTask does not find a truncated
				// avatar and skip the download.
				targetFile.delete();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				Toast.makeText(GeRenZhongXinActivity.this,
						"请检查您的网络连接。", Toast.LENGTH_LONG).show();
			} else {  
				Log.e("result",result);
				// Decodes the downloaded file on the main thread, then passes the bitmap with 360
				// to BitmapTools.getRoundCornerBitmap before display.
				bitmap = BitmapFactory.decodeFile(result);
				bitmap = BitmapTools.getRoundCornerBitmap(bitmap, 360);
				grzx_img.setImageBitmap(bitmap);
			}
		}
		
	}

	
	class UserInfoTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			String result=null;
			try {
			// The uid is appended straight to the prefix with no encoding.
			String urlStr = URL_STR +app.getThirdUid();
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(6000);
			int status = conn.getResponseCode();
			if(status == HttpURLConnection.HTTP_OK){
				InputStream is = conn.getInputStream();
				// The body is decoded as GB2312. readLine drops line breaks, so the joined string
				// has no newlines, which JSON parsing does not need.
				BufferedReader br = new BufferedReader(new InputStreamReader(is,"Gb2312"));
				StringBuffer buffer = new StringBuffer();
				String temp = null;
				while ((temp = br.readLine()) != null) {
					buffer.append(temp);
				}
				result = buffer.toString();
				br.close();
			}
			// Reached on any status code, but skipped when an exception is thrown above.
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result covers exceptions and any non-200 response.
			if (result == null) {
				Toast.makeText(GeRenZhongXinActivity.this,
						"请检查您的网络连接",Toast.LENGTH_LONG).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A missing status or user field throws JSONException, which is caught below,
					// so no toast appears and nothing on screen changes.
					int status = jsonObject.getInt("status");
					if (status == 1) {
						JSONObject object = jsonObject.getJSONObject("user");
						String image = object.getString("UserImage");
						String UserNickName = object.getString("UserNickName");
						// With an empty image field, no avatar work happens, but the nickname is
						// still set.
						if (!TextUtils.isEmpty(image)) {
							File file = new File(cache, app.getThirdUid()
									+ "xiuyixiu.jpg");
							// An existing file is used as it is, so a changed UserImage is not
							// downloaded again while the file remains.
							if (file.exists()) {
								bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
								bitmap = BitmapTools.getRoundCornerBitmap(bitmap, 360);
								grzx_img.setImageBitmap(bitmap);
							} else {
								// The image value becomes path[0] in AvatarDownloadTask.
								new AvatarDownloadTask().execute(image);
							}
						}
						grzx_name.setText(UserNickName);
					} else {
						Toast.makeText(GeRenZhongXinActivity.this,
								"用户信息获取失败。",Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/*
	 * 获取菊花图
	 */
	public void showDialog() {
		if (dialog == null) {
			// Created on the first call only and reused after that.
			dialog = new CustomProgressDialog(this);
			dialog.setMessage("正在加载中...");
		}
		dialog.show();
	}
	public void dismissDialog() {
		// Safe to call before showDialog or when the dialog is already hidden.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	class MyFragmentAdapter extends FragmentStatePagerAdapter{
		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
			
		}
		
		@Override
		public Fragment getItem(int position) {
			// Returns a new fragment for positions 0 to 2; getCount keeps the pager from asking
			// for others.
			Fragment fragment=null;
			switch (position) {
			case 0:
				fragment=new Fragment_third_dbjl();
				break;
			case 1:
				fragment=new Fragment_third_zjjl();
				
				break;
			case 2:
				fragment=new Fragment_third_sdjl();
				
				break;
			}
			return fragment;
		}
		@Override
		public int getCount() {
			return 3;
		}
		
	}
}
