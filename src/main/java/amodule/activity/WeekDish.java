/*
 * Lists popular soup recipes fetched from the server's dish search API, 10 per page, sorted with
 * sort=2 and filtered by the keywords array. Each response has its browse and collection counts
 * reformatted into display labels, and is then merged with ad rows by WeekListAdControl. The ad
 * control merges again whenever its ads finish loading. Tapping a dish opens DishDetail, while ad
 * rows, marked by "index" or "isAd", forward clicks and exposures to the ad control.
 */
package amodule.activity;

import acore.override.activity.BaseActivity;
import acore.override.adapter.AdapterSimple;
import acore.tools.StringManager;
import acore.tools.Tools;

import amodule.tools.ListAdControl;
import amodule.tools.WeekListAdControl;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baotangshipu.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

import plug.basic.InternetCallback;
import plug.basic.ReqInternet;

import third.ad.tools.GdtAdTools;
import third.umeng.XHClick;

/**
 * 周热菜功能
 */
public class WeekDish extends BaseActivity implements View.OnClickListener {
	private ListView listView;
	/**
	 * Replaced by the result of getAdvertAndDishData after every page and every ad load.
	 */
	private ArrayList<Map<String, String>> dishList = new ArrayList<>();
	private AdapterSimple adapter;
	/**
	 * Stays 0 until a response carries rows, then keeps that first non-zero batch size.
	 */
	private int firstPageSize;
	private WeekListAdControl adControl;
	private String statEventId = "ADa_weekpopular";
	/**
	 * Starts at 0 because loadData increments before requesting, so the first request asks for
	 * page 1.
	 */
	private int currentPage = 0;
	/**
	 * Sent as a JSON array string in the keyword parameter.
	 */
	String[] keywords = { "煲汤" };

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("最热煲汤食谱", 2, 0, 0, R.layout.a_week_dish);
		initViews();
		setupAdapter();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listview);
		findViewById(R.id.back).setOnClickListener(this);
	}

	private void setupAdapter(){

		// The ad control starts loading here. When it finishes, its callback re-merges the ads
		// into whatever dishes are already loaded.
		adControl = new WeekListAdControl();
		adControl.loadAd(this, "weekID", GdtAdTools.WEEK_DISH_AD_ID);
		adControl.setAdLoadCallBack(new ListAdControl.AdLoadCallBack() {
			@Override
			public void loadSucess() {
				dishList = adControl.getAdvertAndDishData(dishList, false);
				adapter.notifyDataSetChanged();
			}
		});
		adapter = new AdapterSimple(listView, dishList, R.layout.dish_item,
				new String[] { "name", "info", "img", "collection", "collectionImg", "browse", "browseImg", "isAd" },
				new int[] { R.id.item_name, R.id.item_info, R.id.item_img, R.id.item_favor, R.id.item_favor_img,
						R.id.item_look, R.id.item_look_img, R.id.item_ad }) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final View itemView = super.getView(position, convertView, parent);

				RelativeLayout itemRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.item_img_layout);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemRelativeLayout.getLayoutParams();
				// Rows carrying "index" are sized as 1280:720 by screen width, e.g. 720 px wide
				// gives 405 px. Others get a fixed dp_190.
				if (TextUtils.isEmpty(dishList.get(position).get("index"))) {
					lp.height = Tools.getDimen(WeekDish.this, R.dimen.dp_190);
				} else {
					lp.height = getWindowManager().getDefaultDisplay().getWidth() * 720 / 1280;
				}
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A row opens the recipe only when it has neither "index" nor "isAd".
						// Anything else is passed to adControl as an ad click.
						if (TextUtils.isEmpty(dishList.get(position).get("index"))
								&& TextUtils.isEmpty(dishList.get(position).get("isAd"))) {
							XHClick.mapStat(WeekDish.this, statEventId, "页面点击量", "");
							Intent toDetail = new Intent(WeekDish.this, DishDetail.class);
							toDetail.putExtra("code", dishList.get(position).get("code"));
							startActivity(toDetail);
						} else {
							adControl.onAdClick(dishList.get(position), itemView);
						}
					}
				});
				// Exposure is reported on every bind of an indexed row. Any deduplication is left
				// to adControl.
				if (!TextUtils.isEmpty(dishList.get(position).get("index"))) {
					adControl.onAdShow(dishList.get(position), itemView);
				}
				return itemView;
			}
		};
		// The load listener fetches the next page.
		loadManager.setLoading(listView, adapter, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
	}

	private void loadData() {
		currentPage++;
		// Signals a load in progress with -1 counts before the request returns.
		loadManager.changeMoreBtn(50, -1, -1, currentPage, dishList.size() == 0);
		String url = StringManager.API_DISH_SEARCH;
		String text = "";
		try {
			JSONArray jsonArray = new JSONArray();
			for (String keyword : keywords) {
				jsonArray.put(keyword);
			}
			// Turns the keywords into a JSON array string. If this fails, text stays empty and the
			// request is sent without a keyword value.
			text = URLDecoder.decode(jsonArray.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// E.g. page 2 gives size=10&page=2&keyword=<json array>&sort=2.
		String params = "size=10&page=" + currentPage + "&keyword=" + text + "&sort=2";
		ReqInternet.in().doPost(url, params, new InternetCallback(this) {
			@Override
			public void loaded(int statusCode, String url, Object object) {
				int loadSize = 0;
				// Status codes of 50 and above are treated as a successful response. Below that,
				// no rows are added and loadSize stays 0.
				if (statusCode >= 50) {
					Log.i("WeekDish", "接口数据返回了。");

					ArrayList<Map<String, String>> dataList = StringManager.getListMapByJson(object);
					loadSize = dataList.size();
					for (int i = 0; i < loadSize; i++) {
						Map<String, String> dishMap = dataList.get(i);
						if (dishMap.containsKey("browse")) {
							if (!TextUtils.isEmpty(dishMap.get("browse"))) // 浏览
							{
								// Only non-empty counts are rewritten. browseImg copies the
								// finished label so its bound view receives text too.
								String browseCount = formatCount(dishMap.get("browse"));
								dishMap.put("browse", browseCount + "浏览");
								dishMap.put("browseImg", dishMap.get("browse"));
							}
						}
						//收藏
						if (dishMap.containsKey("collection") && !TextUtils.isEmpty(dishMap.get("collection"))) {
							String collectionCount = formatCount(dishMap.get("collection"));
							dishMap.put("collection", collectionCount + "收藏");
							dishMap.put("collectionImg", dishMap.get("collection"));
						}

						dishList.add(dishMap);
					}
					// Ads are merged only after the whole page has been appended.
					dishList = adControl.getAdvertAndDishData(dishList, false);
					adapter.notifyDataSetChanged();
				}
				loadManager.hideProgressBar();
				if (firstPageSize == 0) {
					firstPageSize = loadSize;
				}
				// loadSize is passed as both size arguments, and the page number returned by
				// changeMoreBtn replaces currentPage.
				currentPage = loadManager.changeMoreBtn(statusCode, loadSize, loadSize, currentPage, dishList.size() == 0);
				Log.i("WeekDish", "页面数据：：" + currentPage);

			}
		});
	}

	/**
	 * Counts above 10000 become ten-thousands with one truncated decimal, e.g. 123456 gives 12 and
	 * (123456-120000)/1000 = 3, so "12.3万". 10000 itself and non-numeric input are returned
	 * unchanged.
	 */
	private String formatCount(String count) {
		try {
			if (!TextUtils.isEmpty(count)) {
				int countNum = Integer.parseInt(count);
				if (countNum > 10000) {
					int wans = countNum / 10000;
					count = wans + "." + (countNum - wans * 10000) / 1000 + "万";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// The back button in this layout closes the page.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
}
