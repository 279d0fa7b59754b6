/*
 * Shows one curated menu, with its name and description in a list header and its dishes as list
 * rows with ads mixed in. The menu code comes from the launching intent's extras. One encrypted
 * request for that code returns the menu: its first entry fills the header info, and its nested
 * dish list becomes the rows. Count fields are shortened for display, and then the ad control
 * merges ad rows into the list. Tapping a row opens the dish detail or hands the tap to the ad
 * control.
 */
package amodule.activity;

import acore.override.activity.BaseActivity;
import acore.override.adapter.AdapterSimple;
import acore.tools.StringManager;

import amodule.tools.ListAdControl;
import amodule.tools.WeekListAdControl;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baotangshipu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import plug.basic.InternetCallback;
import plug.basic.ReqEncyptInternet;

import third.ad.tools.GdtAdTools;

/**
 * 精品菜单的菜谱列表
 */
public class CaiDanDish extends BaseActivity implements View.OnClickListener {

	/**
	 * Menu code from the intent extras; stays empty when there are no extras, and is the request's
	 * only parameter.
	 */
	private String code = "";
	/**
	 * Backing rows for the adapter; dish rows and rows merged in by the ad control share this
	 * list.
	 */
	private ArrayList<Map<String, String>> dishList = new ArrayList<Map<String, String>>();
	/**
	 * Header data copied from the first response entry; fillHeader returns early while it is
	 * empty.
	 */
	private Map<String, String> info = new HashMap<>();
	private TextView titleView;
	private ListView listView;
	private View headerView;
	private AdapterSimple adapter;
	private WeekListAdControl adControl;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("菜单", 2, 0, 0, R.layout.a_caidan_dish);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			code = bundle.getString("code");
		}
		initViews();
		initAdapter();
	}

	/**
	 * 初始化配置
	 */
	private void initViews() {
		listView = (ListView) findViewById(R.id.listview);
		findViewById(R.id.back).setOnClickListener(this);

		// The header starts hidden and is shown by fillHeader only after a menu has loaded.
		headerView = LayoutInflater.from(this).inflate(R.layout.header_caidan_item, null);
		headerView.setVisibility(View.GONE);
		listView.addHeaderView(headerView);

		titleView = (TextView) findViewById(R.id.title_name);
		titleView.setText("精品菜单");
	}

	/**
	 * 初始化数据格式并提供监听回调事件，广告管控
	 */
	private void initAdapter() {
		adControl = new WeekListAdControl(new int[] { 0, 9 }, 2);
		adControl.loadAd(this, "CaiDanListID", GdtAdTools.caiDanListAdId);
		// When ads arrive, the current rows are run through the ad control again and the list is
		// redrawn.
		adControl.setAdLoadCallBack(new ListAdControl.AdLoadCallBack() {
			@Override
			public void loadSucess() {
				dishList = adControl.getAdvertAndDishData(dishList, false);
				adapter.notifyDataSetChanged();
			}
		});
		// Each key is bound to the view id at the same position in the second array, so "browse"
		// fills the view-count text and "isAd" the ad marker.
		adapter = new AdapterSimple(listView, dishList, R.layout.dish_item, new String[] { "name", "info", "img", "collection", "collectionImg", "browse", "browseImg", "isAd" },
				new int[] { R.id.item_name, R.id.item_info, R.id.item_img, R.id.item_favor, R.id.item_favor_img, R.id.item_look, R.id.item_look_img, R.id.item_ad }) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A row with neither an "index" nor an "isAd" value is a dish and opens
						// DishDetail with its code; any other row goes to the ad control.
						if (TextUtils.isEmpty(dishList.get(position).get("index")) && TextUtils.isEmpty(dishList.get(position).get("isAd"))) {
							Intent cdDish = new Intent(CaiDanDish.this, DishDetail.class);
							cdDish.putExtra("code", dishList.get(position).get("code"));
							startActivity(cdDish);
						} else {
							adControl.onAdClick(dishList.get(position), v);
						}
					}
				});
				// Rows carrying an "index" are reported to the ad control as shown each time their
				// view is built.
				if (!TextUtils.isEmpty(dishList.get(position).get("index"))) {
					adControl.onAdShow(dishList.get(position), v);
				}
				return v;
			}
		};
		listView.addFooterView(LayoutInflater.from(this).inflate(R.layout.a_home_food, null));
		// The menu comes in one answer, so the list has no "more" button; the loading manager runs
		// loadDishes through this listener at once.
		loadManager.setLoading(listView, adapter, false, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDishes();
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void loadDishes() {
		loadManager.changeMoreBtn(50, -1, -1, 1, dishList.size() == 0);
		String path = StringManager.caiDanInfoUrl;
		String params = "code=" + code;
		ReqEncyptInternet.in().doEncypt(path, params, new InternetCallback(this) {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// A flag of 50 or more counts as success; on a lower flag nothing is added and
				// only the progress bar is hidden.
				if (flag >= 50) {
					ArrayList<Map<String, String>> infolist = StringManager.getListMapByJson(returnObj);
					// An empty response hides the progress bar and returns.
					if (infolist.size() <= 0) {
						loadManager.hideProgressBar();
						return;
					}
					info.put("code", infolist.get(0).get("code"));
					info.put("name", infolist.get(0).get("name"));
					info.put("alias", infolist.get(0).get("alias"));
					info.put("info", infolist.get(0).get("info"));
					// The dishes arrive as a nested JSON value under "dishs" inside the first
					// entry.
					ArrayList<Map<String, String>> dataList = StringManager.getListMapByJson(infolist.get(0).get("dishs"));
					int size = dataList.size();
					for (int i = 0; i < size; i++) {
						Map<String, String> item = dataList.get(i);
						// A count is replaced by shortened text plus a suffix, and the matching
						// image key gets that same text, so image keys are set only for rows that
						// have a count.
						if (item.containsKey("browse") && !TextUtils.isEmpty(item.get("browse"))) {
							item.put("browse", formatCount(item.get("browse")) + "浏览");
							item.put("browseImg", item.get("browse"));
						}
						if (item.containsKey("collection") && !TextUtils.isEmpty(item.get("collection"))) {
							item.put("collection", formatCount(item.get("collection")) + "收藏");
							item.put("collectionImg", item.get("collection"));
						}
						dishList.add(item);
					}
					// Ad rows are merged after all dishes have been added, and the merged list
					// replaces dishList.
					dishList = adControl.getAdvertAndDishData(dishList, false);
					adapter.notifyDataSetChanged();
					fillHeader();
				}
				loadManager.hideProgressBar();
			}
		});
	}

	/**
	 * 装配头部菜单说明
	 */
	private void fillHeader() {
		// Returns early while no menu data has been copied into info, leaving the header hidden.
		if (info == null || info.size() <= 0) {
			return;
		}
		headerView.setVisibility(View.VISIBLE);
		TextView vTitle = (TextView) headerView.findViewById(R.id.title);
		// Title and description are hidden separately when their value is empty, so a menu with
		// only a name shows just the title.
		if (!TextUtils.isEmpty(info.get("name"))) {
			vTitle.setText(info.get("name"));
			vTitle.setVisibility(View.VISIBLE);
		} else {
			vTitle.setVisibility(View.GONE);
		}
		TextView vContent = (TextView) headerView.findViewById(R.id.content);
		if (!TextUtils.isEmpty(info.get("info"))) {
			vContent.setText(info.get("info"));
			vContent.setVisibility(View.VISIBLE);
		} else {
			vContent.setVisibility(View.GONE);
		}
	}

	/**
	 * 收藏数和浏览数格式化
	 */
	private String formatCount(String curCount) {
		// Text that is not an integer makes parseInt throw; the error is printed and the text is
		// returned unchanged.
		try {
			if (!TextUtils.isEmpty(curCount)) {
				int count = Integer.parseInt(curCount);
				// Counts above 10000 become tens of thousands with one truncated decimal: 12345
				// gives 1 and (12345 − 10000) / 1000 = 2, so "1.2万". A count of exactly 10000 or
				// less is returned as given.
				if (count > 10000) {
					int totalfirst = count / 10000;
					int total4next = (count - totalfirst * 10000) / 1000;
					curCount = totalfirst + "." + total4next + "万";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return curCount;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button closes this screen.
		case R.id.back:
			finish();
			break;
		}
	}
}
