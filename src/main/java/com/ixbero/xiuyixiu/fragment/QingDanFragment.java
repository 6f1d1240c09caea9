/*
 * Shows the logged-in user's list of joined items, lets the user change how many times each item
 * is joined, and lets them delete items or go on to payment. loadData fetches the list as JSON
 * into carList, which ListitemAdapter renders. The adapter's plus, minus and 包尾 handlers change an
 * entry's joinsum and the shared coin total count, then send the new number to the server through
 * upData. An edit mode, toggled by car_bianji and held in isChecked, shows row checkboxes and the
 * select-all and delete bar. Delete sends the chosen recordids through deleteData, which reloads
 * the list when the server reports success.
 */
package com.ixbero.xiuyixiu.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.BaseFagment;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.activity.DengluActivity;
import com.ixbero.xiuyixiu.activity.MainActivity;
import com.ixbero.xiuyixiu.activity.PayActivity;
import com.ixbero.xiuyixiu.tools.GetData;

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

public class QingDanFragment extends BaseFagment {
	private ListView listView;
	/**
	 * One map per list entry, keyed by the JSON field names copied in loadData; the adapter reads
	 * and writes these same maps, so a joinsum change made in a row handler is what later handlers
	 * and counts see.
	 */
	private List<Map<String, String>> carList;
	private ListitemAdapter adapter;
	private EditText editText;
	private FinalBitmap bitmap;
	// 购物车为空是显示
	private RelativeLayout car_null;
	private RelativeLayout bianji_check_layout, bianji_nor_layout;// 编辑和非编辑界面
	private BaseAplication app;
	private TextView checked_num, car_num, car_price;// 统计数量
	private CheckBox checked_all;
	/**
	 * Snapshot of the ListView's checked positions, refreshed by the select-all and item-click
	 * handlers before they count selected rows.
	 */
	private SparseBooleanArray checkedArray;
	private TextView car_bianji, final_delete, final_commit;
	/**
	 * Filled together by the delete handler: deleteList holds the selected positions as strings
	 * and deleteRecordidList the matching recordids in the same order.
	 */
	private List<String> deleteList, deleteRecordidList;
	private ImageView duobao;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);// 软键盘弹出时平移窗口
		View rootView = inflater.inflate(R.layout.fragment_qingdan, container,
				false);
		app = (BaseAplication) getActivity().getApplication();// 获取控制器
		// 获取Bitmap
		bitmap = FinalBitmap.create(getActivity());
		bitmap.configLoadfailImage(R.drawable.ic_launcher);

		/**
		 * 编辑相关
		 */
		layout_content_in = (LinearLayout) rootView
				.findViewById(R.id.layout_content_in);
		// The adapter reads carList through getCount, so the list must exist before the adapter is
		// set on the ListView.
		carList = new ArrayList<Map<String, String>>();
		adapter = new ListitemAdapter();
		
		listView = (ListView) rootView.findViewById(R.id.list);// listitem
		listView.setAdapter(adapter);// 设置适配器
		deleteList = new ArrayList<String>();
		deleteRecordidList = new ArrayList<String>();
		car_null = (RelativeLayout) rootView.findViewById(R.id.car_null);// 为空
																			// 显示图标
		car_bianji = (TextView) rootView.findViewById(R.id.car_bianji);// 编辑
		bianji_check_layout = (RelativeLayout) rootView
				.findViewById(R.id.bianji_check_layout);// 编辑状态
		bianji_nor_layout = (RelativeLayout) rootView
				.findViewById(R.id.bianji_nor_layout);// 非编辑状态
		checked_num = (TextView) rootView.findViewById(R.id.checked_num);// 编辑状态
		car_num = (TextView) rootView.findViewById(R.id.car_num);// 非编辑状态
		car_price = (TextView) rootView.findViewById(R.id.car_price);
		checked_all = (CheckBox) rootView.findViewById(R.id.checked_all);// 全选按钮
		final_delete = (TextView) rootView.findViewById(R.id.final_delete);// 删除
		final_commit = (TextView) rootView.findViewById(R.id.final_commit);// 购买
		duobao=(ImageView) rootView.findViewById(R.id.duobao);//前往多宝界面
		// 设置点击事件
		car_bianji.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isChecked is the edit-mode flag; each click flips it, and getView reads it to
				// show or hide every row's checkbox.
				isChecked = isChecked ? false : true;
				if (isChecked) {// 编辑状态
					car_bianji.setText("取消");
					bianji_check_layout.setVisibility(View.VISIBLE);
					bianji_nor_layout.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();

					// Entering edit mode clears any row checks left from an earlier edit session,
					// so the counter and select-all box can safely be reset to zero and unchecked.
					for (int i = 0; i < carList.size(); i++) {
						listView.setItemChecked(i, false);
					}

					// 重置选中标记，数量和全选按钮
					checked_num.setText("共选中0件商品");
					checked_all.setChecked(false);
				} else {
					car_bianji.setText("编辑");
					bianji_check_layout.setVisibility(View.GONE);
					bianji_nor_layout.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
			}
		});
		// 全选按钮点击事件
		checked_all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The select-all state follows the checkbox as it is after the click, so a click
				// on a checked box clears all rows.
				if (checked_all.isChecked()) {
					ischeckedAll = true;
				} else {
					ischeckedAll = false;
				}
				if (ischeckedAll) {
					// car_nums is the item count stored by the last loadData, so this loop checks
					// exactly the rows loaded then.
					for (int i = 0; i < car_nums; i++) {
						listView.setItemChecked(i, true);
					}
				} else {
					for (int i = 0; i < car_nums; i++) {
						listView.setItemChecked(i, false);
					}
				}
				// Counts only true entries, because the ListView's checked-position array can keep
				// positions whose value has been set to false.
				checkedArray = listView.getCheckedItemPositions();
				int checkedNum = 0;
				for (int i = 0; i < checkedArray.size(); i++) {
					if (checkedArray.valueAt(i)) {
						checkedNum += 1;
					}
				}
				checked_num.setText("共选中了" + checkedNum + "商品");
			}
		});
		final_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 清除判断栈
				SparseBooleanArray array = listView.getCheckedItemPositions();
				deleteList.clear();
				deleteRecordidList.clear();

				// 将数据拷贝至删除List里
				for (int i = 0; i < carList.size(); i++) {
					// Positions are walked in list order, so deleteRecordidList keeps the
					// on-screen order of the selected items.
					if (array.get(i)) {
						deleteRecordidList.add(carList.get(i).get("recordid"));
						deleteList.add(i + "");
					}
				}

				// 若删除List中size为0，则提示
				if (deleteList.size() == 0) {
					Toast.makeText(getActivity(), "请先选择需要删除的商品！",
							Toast.LENGTH_SHORT).show();
				} else {
					// The server request gets the selected recordids joined into one
					// comma-separated string by zhuanhuan.
					deleteData(deleteRecordidList);
					// 重新获取清单数据
					FinalHttp fh = new FinalHttp();
					fh.get("http://api.example/index.php?s=/Home/List/index/userid/"
							+ app.getUid(), new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								JSONArray cartArray = new JSONArray(t
										.toString());
								cartArray.length();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
				}
			}
		});
		// 监听Item点击改变事件
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Row clicks matter only in edit mode; outside it they change no counters.
				if (isChecked) {
					checkedArray = listView.getCheckedItemPositions();
					int checkedNum = 0;
					for (int i = 0; i < checkedArray.size(); i++) {
						if (checkedArray.valueAt(i) && i < carList.size()) {
							checkedNum += 1;
						}
					}
					// Keeps the select-all box in step with the rows: it is checked only when the
					// number of checked rows equals the number of loaded items.
					if (checkedNum == carList.size()) {
						upchecked = true;
						checked_all.setChecked(true);
					} else {
						upchecked = true;
						checked_all.setChecked(false);
					}
					checked_num.setText("共选中了" + checkedNum + "商品");
				}
			}
		});
		// 去购买结算按钮监听
		final_commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the payment screen without passing any list data.
				Intent itIntent = new Intent(getActivity(),
						PayActivity.class);
				startActivity(itIntent);
			}
		});
		// 去多宝界面监听
		duobao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).setTab(0);
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is loaded on resume only when a user id is present; with no id the previous
		// contents stay on screen.
		app.setWelcome(false);// 重置欢迎界面标记
		// 已登录时加载数据
		if (!TextUtils.isEmpty(app.getUid())) {
			loadData();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// On becoming visible the list is reloaded when a user id exists; otherwise the login
		// screen opens instead.
		if (!hidden) { // 表示正在重新回显Fragment
			if (!TextUtils.isEmpty(app.getUid())) {
				loadData();
			} else {
				Intent it = new Intent(getActivity(), DengluActivity.class);
				startActivity(it);
			}
		}
	}

	/**
	 * Fetches the list for the current user id and rebuilds carList, the count total and the
	 * summary texts from the response.
	 */
	public void loadData() {
		// 已登录时才请求清单数据
		if (!TextUtils.isEmpty(app.getUid())) {
			Map<String, String> map = new HashMap<String, String>();
			// 设置请求参数
			new GetData(
					map,
					"http://api.example/index.php?s=/Home/List/index/userid/"
							+ app.getUid()) {
				@Override
				public void getResult(String result) {
					try {
						JSONArray array = new JSONArray(result);

						// 清空数据，避免与上次加载的数据重复
						carList.clear();
						// carList and count are reset before parsing, so repeated loads replace
						// the data instead of adding to it.
						count = 0;
						// An empty array hides the content, the edit button and both bottom bars,
						// and shows the empty-list view.
						if (array.length() == 0) {
							layout_content_in.setVisibility(View.GONE);
							car_bianji.setVisibility(View.GONE);
							car_null.setVisibility(View.VISIBLE);
							bianji_nor_layout.setVisibility(View.GONE);
							bianji_check_layout.setVisibility(View.GONE);

						} else {
							car_bianji.setVisibility(View.VISIBLE);
							car_null.setVisibility(View.GONE);
							layout_content_in.setVisibility(View.VISIBLE);
							car_bianji.setText("编辑");
							// Every load with data leaves edit mode, so no checkbox state survives
							// a reload.
							isChecked = false;
							adapter.notifyDataSetChanged();
							bianji_nor_layout.setVisibility(View.VISIBLE);
							bianji_check_layout.setVisibility(View.GONE);

							for (int i = 0; i < array.length(); i++) {
								// Each element of the response is itself an array, and only its
								// first object is read as the item.
								JSONObject object = array.getJSONArray(i)
										.getJSONObject(0);
								Map<String, String> map = new HashMap<String, String>();
								map.put("name", object.getString("name"));
								map.put("shopphoto",
										object.getString("shopphoto"));
								map.put("status", object.getString("status"));
								map.put("aid", object.getString("aid"));
								map.put("qs", object.getString("qs"));
								map.put("all", object.getString("all"));
								map.put("minBuy", object.getString("minBuy"));
								map.put("sy", object.getString("sy"));
								map.put("recordid", object
										.getString("recordid"));
								map.put("joinsum", object.getString("joinsum"));
								// count is the sum of every item's joinsum; a joinsum that is not
								// a number throws NumberFormatException, which the JSONException
								// catch below does not handle.
								count += Integer.parseInt(object
										.getString("joinsum"));
								carList.add(map);
							}
							car_price.setText("共计:" + count + "夺宝币");
							car_nums = carList.size();
							car_num.setText("共参与" + car_nums + "件商品");

							// "共计:" is three characters, so the span from 3 to len+3 colors
							// exactly the digits of count; for count 120, len is 3 and the span
							// covers characters 3 to 6, "120".
							int len = String.valueOf(count).length();
							SpannableStringBuilder builder = new SpannableStringBuilder(
									car_price.getText().toString());
							ForegroundColorSpan colorSpan = new ForegroundColorSpan(
									getResources().getColor(R.color.pink1));
							builder.setSpan(colorSpan, 3, len + 3,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							car_price.setText(builder);
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.startGetTask();
		}
	}

	/**
	 * Running total of coins across all items, set by loadData and kept current by the plus, minus
	 * and 包尾 handlers, which add or subtract the same amount they change joinsum by.
	 */
	private int count = 0;// 共计多少夺宝币

	// 设置删除Item时要使用的变量
	private boolean isChecked = false;
	private boolean ischeckedAll = false;

	/**
	 * recordString and joinNum are scratch values shared by the plus and minus handlers: the
	 * recordid of the row clicked last and the new quantity just computed.
	 */
	private String recordString = "";
	private int joinNum = 0;
	/**
	 * Item count from the last loadData; the select-all handler checks rows 0 to car_nums-1.
	 */
	private int car_nums = 0;// 编辑离checkbox数量
	private String oldNumString = "";
	private LinearLayout layout_content_in;
	private boolean upchecked = false;

	/**
	 * 清单列表适配器
	 */
	class ListitemAdapter extends BaseAdapter {
		/**
		 * The row count is read live from carList, so notifyDataSetChanged after carList changes
		 * is enough to redraw the list.
		 */
		@Override
		public int getCount() {
			return carList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row's map; callers that need the data
			// read carList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 创建ViewHolder
		class ViewHolder {
			LinearLayout content;
			TextView item_add;
			TextView item_reduce;
			TextView item_num;
			TextView item_title;
			TextView baowei;
			TextView item_nums;// 参与人次
			ImageView list_img;
			CheckBox checkbox;
		}

		/**
		 * Rows are reused through the ViewHolder tag, and all listeners are set again on each call
		 * so they capture this position's map instead of the map of the row the view last showed.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.check_list_item, null);
				holder = new ViewHolder();
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.checkbox);
				holder.list_img = (ImageView) convertView
						.findViewById(R.id.list_img);
				holder.item_add = (TextView) convertView
						.findViewById(R.id.item_add);// 加
				holder.item_reduce = (TextView) convertView
						.findViewById(R.id.item_reduce);// 减
				holder.item_num = (TextView) convertView
						.findViewById(R.id.item_num);// 总需
				holder.item_title = (TextView) convertView
						.findViewById(R.id.item_title);// 商品名称
				holder.baowei = (TextView) convertView.findViewById(R.id.baowei);// 包尾
				holder.item_nums = (TextView) convertView
						.findViewById(R.id.item_nums);// 购买数量
				holder.content = (LinearLayout) convertView// 内容区域的父布局id
						.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Map<String, String> map = carList.get(position);
			// 赋值给控件
			bitmap.display(holder.list_img, map.get("shopphoto"));
			holder.item_title.setText(map.get("name"));
			holder.item_num.setText("总需" + map.get("all") + "人次，剩余"
					+ map.get("sy") + "人次");
			// The text is "总需" (2 characters) + all + "人次，剩余" (5 characters) + sy + "人次"; for
			// all=100 and sy=35 the text has 14 characters, so the span runs from 7+3=10 to
			// 14-2=12 and colors only "35".
			int tvlen = map.get("all").length();
			int len = holder.item_num.getText().toString().trim().length();
			SpannableStringBuilder builder = new SpannableStringBuilder(
					holder.item_num.getText().toString());
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(
					Color.BLUE);
			builder.setSpan(colorSpan, 7 + tvlen, len - 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.item_num.setText(builder);
			holder.baowei.setText("包尾");
			holder.item_nums.setText(map.get("joinsum"));
			// Checkbox visibility follows the edit-mode flag, which is why toggling edit mode
			// calls notifyDataSetChanged.
			if (isChecked) {// 编辑状态
				holder.checkbox.setVisibility(View.VISIBLE);
			} else {
				holder.checkbox.setVisibility(View.GONE);
			}

			// 包尾点击事件
			final ViewHolder holder1 = holder;
			// 包尾 sets this item's joinsum to the remaining count sy.
			holder.baowei.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The comparison is on the strings, so the tap does nothing when joinsum
					// already equals sy.
					if (!map.get("sy").equals(map.get("joinsum"))) {
						/**
						 * 点击包尾时，列表数量改为剩余总数
						 * 总共额夺宝币改变
						 */
						holder1.item_nums.setText(map.get("sy"));
						// The total grows by the gap between sy and the old joinsum; for sy=40 and
						// joinsum=15 count rises by 25.
						int allcount = Integer.valueOf(map.get("sy"))
								- Integer.valueOf(map.get("joinsum"));
						count += allcount;
						car_price.setText("共计:" + count + "夺宝币");
						map.put("joinsum", map.get("sy"));
						int len = String.valueOf(count).length();
						SpannableStringBuilder builder = new SpannableStringBuilder(
								car_price.getText().toString());
						ForegroundColorSpan colorSpan = new ForegroundColorSpan(
								getResources().getColor(R.color.pink1));
						builder.setSpan(colorSpan, 3, len + 3,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						car_price.setText(builder);
						// The number sent to the server is read back from the row's text, which
						// was just set to sy.
						upData(map.get("recordid"), Integer
								.parseInt(holder1.item_nums.getText()
										.toString()));
					}
				}
			});

			// 给加赋值
			holder.item_add.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 将当前点击的id赋值给现在通过点击所产生的值途径的部分
					recordString = map.get("recordid");

					/**
					 * 刷新界面数量和总需夺宝币显示
					 */
					holder1.item_nums.getText().toString().trim();
					// The quantity is taken from the stored map rather than the row text, since
					// the map is what the other handlers update.
					int old = Integer.parseInt(map.get("joinsum"));
					// At the remaining count sy nothing changes and no update is sent.
					if (old == Integer.parseInt(map.get("sy"))) {
						holder1.item_nums.setText(map.get("joinsum"));
					} else {
						// A minBuy of "0" means a step of 1; any other value is both the step and,
						// for minus, the amount subtracted.
						if (map.get("minBuy").equals("0")) {
							old += 1;
						} else {
							old += Integer.parseInt(map.get("minBuy"));
						}
						joinNum = old;
						// Clamps to sy; the total then grows by sy minus the original joinsum q,
						// so with joinsum=8, minBuy=5 and sy=10 old becomes 13, joinNum becomes
						// 10, q is 8 and count rises by 2.
						if (joinNum > Integer.parseInt(map.get("sy"))) {
							joinNum = Integer.parseInt(map.get("sy"));
							holder1.item_nums.setText(String.valueOf(joinNum));
							map.put("joinsum", String.valueOf(joinNum));
							// Every carList entry with this recordid gets the new quantity, and
							// count is raised once for each such entry.
							for (int i = 0; i < carList.size(); i++) {
								if (carList.get(i).get("recordid")
										.equals(recordString)) {
									carList.get(i).put("joinsum",
											String.valueOf(joinNum));
									if (map.get("minBuy").equals("0")) {
										count += 1;
									} else {
										int q = old
												- Integer.parseInt(map
														.get("minBuy"));
										count += Integer.parseInt(map
												.get("sy"))
												- q;
									}
								}
							}
						} else {
							// Without clamping, the total rises by exactly one step, the same
							// amount just added to joinsum.
							map.put("joinsum", String.valueOf(joinNum));
							for (int i = 0; i < carList.size(); i++) {
								if (carList.get(i).get("recordid")
										.equals(recordString)) {
									carList.get(i).put("joinsum",
											String.valueOf(joinNum));
									if (map.get("minBuy").equals("0")) {
										count += 1;
									} else {
										count += Integer.parseInt(map
												.get("minBuy"));
									}
								}
							}
						}
						holder1.item_nums.setText(String.valueOf(joinNum));
						car_price.setText("共计:" + count + "夺宝币");
						int len = String.valueOf(count).length();
						SpannableStringBuilder builder = new SpannableStringBuilder(
								car_price.getText().toString());
						ForegroundColorSpan colorSpan = new ForegroundColorSpan(
								getResources().getColor(R.color.pink1));
						builder.setSpan(colorSpan, 3, len + 3,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						car_price.setText(builder);
						// Each tap sends the new quantity to the server immediately; a failed
						// update only shows a toast and leaves the local quantity and total as
						// changed.
						upData(map.get("recordid"), joinNum);
					}
				}
			});
			// 给减赋值
			holder.item_reduce.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 将当前点击的id赋值给现在通过点击所产生的值途径的部分
					recordString = map.get("recordid");
					holder1.item_nums.getText().toString().trim();
					// 当前购买数量
					int old = Integer.parseInt(map.get("joinsum"));
					// A quantity of 1 is the floor for the step of 1, so no update is sent from
					// there.
					if (old != 1) {
						if (map.get("minBuy").equals("0")) {
							old -= 1;
						} else {
							old -= Integer.parseInt(map.get("minBuy"));
							// With a minBuy step the tap is dropped when the result would be zero
							// or less, leaving quantity and total unchanged; for joinsum=5 and
							// minBuy=5, old becomes 0 and nothing happens.
							if (old <= 0) {
								return;
							}
						}
						joinNum = old;
						holder1.item_nums.setText(String.valueOf(joinNum));
						map.put("joinsum", String.valueOf(joinNum));
						// As with plus, each entry sharing this recordid gets the new quantity,
						// and count is lowered by one step per match.
						for (int i = 0; i < carList.size(); i++) {
							if (carList.get(i).get("recordid")
									.equals(recordString)) {
								carList.get(i).put("joinsum",
										String.valueOf(joinNum));
								if (map.get("minBuy").equals("0")) {
									count -= 1;
								} else {
									count -= Integer.parseInt(map.get("minBuy"));
								}
							}
						}
						car_price.setText("共计:" + count + "夺宝币");
						int len = String.valueOf(count).length();
						SpannableStringBuilder builder = new SpannableStringBuilder(
								car_price.getText().toString());
						ForegroundColorSpan colorSpan = new ForegroundColorSpan(
								getResources().getColor(R.color.pink1));
						builder.setSpan(colorSpan, 3, len + 3,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						car_price.setText(builder);
						upData(recordString, joinNum);
					}
				}
			});
			return convertView;
		}
	}

	// 根据recordid,修改数量
	public void upData(String recordid, int num) {
		// Sends one item's new quantity under the keys recordid and joinNum.
		Map<String, String> map = new HashMap<String, String>();
		map.put("recordid", recordid);
		map.put("joinNum", String.valueOf(num));
		new GetData(map,
				"http://api.example/index.php?s=/Home/List/updateRecord") {

			@Override
			public void getResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int status = object.getInt("status");
					// Any status other than 1 counts as failure and gives a toast; a response that
					// is not JSON only prints a stack trace.
					if (status != 1) {
						Toast.makeText(getActivity(), "数量更新失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.startTask();
	}

	public void deleteData(List<String> mdelete) {
		// All recordids go in one request as a single comma-separated value.
		Map<String, String> deleteMap = new HashMap<String, String>();
		String deleteString = zhuanhuan(mdelete);
		deleteMap.put("recordid", deleteString);
		new GetData(deleteMap,
				"http://api.example/index.php?s=/Home/List/deleteRecord") {
			@Override
			public void getResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int status = object.getInt("status");
					// On success the screen leaves edit mode and reloads the list; loadData then
					// rebuilds carList and the totals from the server.
					if (status == 1) {
						car_bianji.setText("编辑");
						isChecked = false;
						bianji_check_layout.setVisibility(View.GONE);
						bianji_nor_layout.setVisibility(View.VISIBLE);
						// The host is cast to MainActivity, so this fragment must run inside that
						// activity for the count refresh to work.
						loadData();
						((MainActivity) getActivity()).upDateNum();
					} else {
						Toast.makeText(getActivity(), "删除失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.startTask();
	}

	// 转换String
	public String zhuanhuan(List<String> list) {
		// Appends each string followed by a comma, then removes the last comma; ["12","15"] gives
		// "12,15".
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			buffer.append(list.get(i) + ",");
		}
		// An empty list would make this index -1; the delete handler calls deleteData only after
		// checking that at least one item is selected.
		buffer.deleteCharAt(buffer.length() - 1);
		return buffer.toString();
	}
}
