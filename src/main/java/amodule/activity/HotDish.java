/*
 * Shows a paged list of dishes from the dish search endpoint, requested with sort=2 and no
 * keyword, ten per page, and opens DishDetail with the tapped row's code. onCreate builds an
 * AdapterSimple over dishList and passes it to loadManager.setLoading. The listener given there is
 * the only caller of loadData. loadData advances currentPage, posts the request, adds display text
 * to each returned map and appends it to dishList. It then lets loadManager.changeMoreBtn set the
 * next page number and the state of the more button. The adapter, the row click handler and the
 * callback all share dishList, and the code here only appends to it.
 */
package amodule.activity;

import acore.override.activity.BaseActivity;
import acore.override.adapter.AdapterSimple;
import acore.tools.StringManager;
import acore.tools.Tools;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baotangshipu.R;

import java.util.ArrayList;
import java.util.Map;

import plug.basic.InternetCallback;
import plug.basic.ReqInternet;

import third.umeng.XHClick;

/**
 * 热门排行榜：按浏览量排序的菜谱，每页10条，点击进入菜谱详情
 */
public class HotDish extends BaseActivity implements View.OnClickListener {
	/**
	 * Backing list of the adapter; loadData appends to it and row clicks read the code key of the
	 * row at the clicked position.
	 */
	private ArrayList<Map<String, String>> dishList = new ArrayList<>();
	private AdapterSimple adapter;
	/**
	 * Event id sent with every row-click statistic.
	 */
	private String statEventId = "ADa_hotdish";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("热门排行榜", 2, 0, 0, R.layout.a_week_dish);
		// 沿用本周流行的布局，标题改成本页的
		((TextView) findViewById(R.id.title)).setText("热门排行榜");
		findViewById(R.id.back).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.listview);
		// The from keys and to ids pair up by index, so name binds to item_name and browseImg to
		// item_look_img; the two Img keys receive the same text as their counts in loadData.
		adapter = new AdapterSimple(listView, dishList, R.layout.dish_item,
				new String[] { "name", "info", "img", "collection", "collectionImg", "browse", "browseImg" },
				new int[] { R.id.item_name, R.id.item_info, R.id.item_img, R.id.item_favor, R.id.item_favor_img,
						R.id.item_look, R.id.item_look_img }) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View itemView = super.getView(position, convertView, parent);
				// Sets the image container height on every bind, recycled rows included; the cast
				// needs item_img_layout to sit inside a LinearLayout.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemView.findViewById(R.id.item_img_layout).getLayoutParams();
				lp.height = Tools.getDimen(HotDish.this, R.dimen.dp_190);
				// A fresh listener is attached on each bind, capturing this bind's position, so a
				// recycled row opens the dish it now shows.
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						XHClick.mapStat(HotDish.this, statEventId, "页面点击量", "");
						Intent toDetail = new Intent(HotDish.this, DishDetail.class);
						toDetail.putExtra("code", dishList.get(position).get("code"));
						startActivity(toDetail);
					}
				});
				return itemView;
			}
		};
		loadManager.setLoading(listView, adapter, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
	}

	private void loadData() {
		// The page number is raised before the request is sent; the callback then replaces
		// currentPage with whatever changeMoreBtn returns.
		currentPage++;
		// Runs before the request with flag 50 and sizes of -1; the last argument is true only
		// while nothing has been loaded yet.
		loadManager.changeMoreBtn(50, -1, -1, currentPage, dishList.size() == 0);
		// 不带关键词，sort=2按浏览量从高到低
		String params = "size=10&page=" + currentPage + "&sort=2";
		ReqInternet.in().doPost(StringManager.API_DISH_SEARCH, params, new InternetCallback(this) {
			@Override
			public void loaded(int flag, String url, Object object) {
				int loadSize = 0;
				// Flags of 50 and above count as success; below that nothing is appended, but
				// changeMoreBtn still runs with loadSize 0.
				if (flag >= 50) {
					ArrayList<Map<String, String>> list = StringManager.getListMapByJson(object);
					loadSize = list.size();
					for (Map<String, String> dish : list) {
						// A count of "1200" becomes "1200浏览" and browseImg gets that same text; an
						// empty or missing count leaves both keys untouched.
						if (!TextUtils.isEmpty(dish.get("browse"))) {
							dish.put("browse", dish.get("browse") + "浏览");
							dish.put("browseImg", dish.get("browse"));
						}
						if (!TextUtils.isEmpty(dish.get("collection"))) {
							dish.put("collection", dish.get("collection") + "收藏");
							dish.put("collectionImg", dish.get("collection"));
						}
						dishList.add(dish);
					}
					adapter.notifyDataSetChanged();
				}
				loadManager.hideProgressBar();
				// Passes the requested page size 10 and the number of rows received; the returned
				// value becomes the new currentPage.
				currentPage = loadManager.changeMoreBtn(flag, 10, loadSize, currentPage, dishList.size() == 0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
		}
	}
}
