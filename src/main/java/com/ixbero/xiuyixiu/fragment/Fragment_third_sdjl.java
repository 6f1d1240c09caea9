/*
 * Shows a list of share posts fetched once when the view is created. The uid comes from the "uid"
 * argument whenever arguments are set, otherwise from the application's getThirdUid. The
 * response's "data" array fills two parallel lists: text fields in maps and image URLs in lists,
 * which the inner adapter reads by the same position. Tapping a row opens WebActivity on the
 * detail page for that post's share id.
 */
package com.ixbero.xiuyixiu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.activity.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人的晒单; Shaidan_wodeActivity shows the logged-in user's with the argument "uid".
 */
public class Fragment_third_sdjl extends Fragment {

	private ListView mListView;
	private LinearLayout third_sdjl_null;
	/**
	 * Position i here and position i in imageUrls belong to the same post.
	 */
	private List<Map<String, String>> list;
	private List<List<String>> imageUrls;
	private MyAdapter adapter;
	private FinalBitmap finalBitmap;
	private BaseAplication app;
	private String SD_URL = "http://api.example/index.php?s=/Home/Share/myshare/uid/";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_third_sdjl,
				container, false);
		// The application is needed for the getThirdUid fallback when no arguments are set.
		app = (BaseAplication) getActivity().getApplication();
		list = new ArrayList<Map<String, String>>();
		imageUrls = new ArrayList<List<String>>();
		// The moren drawable is shown in each image while it loads.
		finalBitmap = FinalBitmap.create(getActivity());
		finalBitmap.configLoadingImage(R.drawable.moren);

		third_sdjl_null = (LinearLayout) rootView
				.findViewById(R.id.third_sdjl_null);
		mListView = (ListView) rootView.findViewById(R.id.third_sdjl_list);
		adapter = new MyAdapter();
		// This is 10 pixels, not dp.
		mListView.setDividerHeight(10);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("title", "晒单详情");
				intent.putExtra("web",
						"http://api.example/index.php?s=/home/share/sharecon/shareid/"
								+ list.get(position).get("id"));
				startActivity(intent);
			}
		});

		FinalHttp fh = new FinalHttp();
		// Any arguments Bundle takes precedence over getThirdUid, even one without a "uid" entry.
		fh.get(SD_URL + (getArguments() != null ? getArguments().getString("uid") : app.getThirdUid()), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject json = new JSONObject(t.toString());
					JSONArray jsonArr = json.getJSONArray("data");
					// If an entry lacks any key, the loop stops there; posts parsed before it are
					// kept.
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject j = jsonArr.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						List<String> urls = new ArrayList<String>();
						JSONArray arr = j.getJSONArray("imageurl");
						for (int k = 0; k < arr.length(); k++) {
							urls.add(arr.getString(k));
						}
						map.put("name", j.getString("name"));
						map.put("title", j.getString("title"));
						// The server's "neirong" is stored as "content" and "shopname" as "join";
						// the adapter reads these renamed keys.
						map.put("content", j.getString("neirong"));
						map.put("date", j.getString("date"));
						map.put("join", j.getString("shopname"));
						map.put("id", j.getString("shareid"));
						map.put("picurl", j.getString("picurl"));
						list.add(map);
						// Both lists are appended only after every field of the entry has been
						// read, so a thrown exception leaves them the same length.
						imageUrls.add(urls);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (list.size() > 0) {
					third_sdjl_null.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				} else {
					third_sdjl_null.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}
		});
		return rootView;
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and fills its four picture slots and texts from this
			// position's map and URL list.
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.shaidan_item, null);
			ImageView[] images = new ImageView[] {
					(ImageView) view.findViewById(R.id.shaidan1_Img),
					(ImageView) view.findViewById(R.id.shaidan2_Img),
					(ImageView) view.findViewById(R.id.shaidan3_Img),
					(ImageView) view.findViewById(R.id.shaidan4_Img) };
			ImageView touxiang_Img = (ImageView) view.findViewById(R.id.touxiang);
			TextView title_Tv = (TextView) view.findViewById(R.id.title_Tv);
			TextView riqi_Tv = (TextView) view.findViewById(R.id.riqi_Tv);
			TextView nicheng_Tv = (TextView) view.findViewById(R.id.nicheng_Tv);
			TextView pinglun_Tv = (TextView) view.findViewById(R.id.pinglun_Tv);
			TextView name = (TextView) view.findViewById(R.id.name);

			Map<String, String> map = list.get(position);
			List<String> urls = imageUrls.get(position);
			// At most four pictures are shown. With six URLs only the first four appear; with two,
			// slots three and four keep the visibility the layout gives them.
			for (int i = 0; i < urls.size() && i < images.length; i++) {
				images[i].setVisibility(View.VISIBLE);
				finalBitmap.display(images[i], urls.get(i));
			}
			// The avatar is loaded from the "picurl" field.
			finalBitmap.display(touxiang_Img, map.get("picurl"));
			nicheng_Tv.setText(map.get("name"));
			title_Tv.setText(map.get("title"));
			name.setText(map.get("join"));
			pinglun_Tv.setText(map.get("content"));
			riqi_Tv.setText(map.get("date"));
			return view;
		}
	}
}
