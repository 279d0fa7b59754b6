/*
 * Shows one dish's detail page: a header with the dish and a favourite toggle, its cooking steps,
 * a share row, and then recommended dishes with ads mixed in. The dish code comes from the intent,
 * and one encrypted request loads the dish. fillData then records the dish in local history, works
 * out its favourite state and builds the step rows. A background thread later adds recommendations
 * and posts back to a main-thread handler, which sets the loaded flag that gates every share
 * action. Favourite changes go to the local table when it has records and to the server otherwise.
 */
package amodule.activity;

import acore.override.activity.BaseActivity;
import acore.tools.StringManager;
import acore.tools.Tools;

import amodule.adapter.AdapterDishDetail;
import amodule.db.UserFavHistoryData;
import amodule.db.UserFavHistorySqlite;
import amodule.tools.DishListAdControl;
import amodule.view.DishDeailHead;
import amodule.view.DishOtherView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baotangshipu.R;

import config.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import plug.basic.InternetCallback;
import plug.basic.ReqEncyptInternet;

import third.ad.tools.GdtAdTools;
import third.share.BarShare;
import third.share.ShareTools;
import third.umeng.XHClick;

public class DishDetail extends BaseActivity implements View.OnClickListener {
	/**
	 * Local favourite table helper, created in fillData; null until the dish has loaded.
	 */
	private UserFavHistorySqlite favSqlite;
	/**
	 * Favourite and history record of the current dish; the share texts and the back result read
	 * from it.
	 */
	private UserFavHistoryData favData;

	private String code;
	private Map<String, String> dishInfo;
	private ArrayList<Map<String, String>> dataList;
	private ArrayList<Map<String, String>> recommendList;//相关推荐
	private ListView listView;
	private DishDeailHead headView;
	private DishListAdControl adControl;
	private Handler handler;
	private AdapterDishDetail adapter;
	private String tag = "ADa_dish_detail";

	/**
	 * Set only by the handler after recommendations are merged; until then the share buttons do
	 * nothing.
	 */
	boolean loaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		code = getIntent().getStringExtra("code");
		// finish() does not stop onCreate, so it returns here: no setup and no request without a code.
		if (TextUtils.isEmpty(code)) {
			Tools.showToast(this, "数据展示异常");
			finish();
			return;
		}
		initActivity("", 2, 0, R.layout.a_title_bar,R.layout.a_dish_detail);
		dataList = new ArrayList<>();
		recommendList = new ArrayList<>();
		initAd();
		initViews();
		loadDetail();
	}

	/**
	 * 加载广告
	 */
	private void initAd() {
		adControl = new DishListAdControl(new int[]{0,5},2);
		adControl.loadAd(this, "dishDetailID", GdtAdTools.dishDetailAdId);
	}

	@SuppressLint("HandlerLeak")
	private void loadDetail() {
		// Created during onCreate on the main thread, so handleMessage runs there and may update
		// the adapter; it appends the recommendations after the step rows and the share row.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dataList.addAll(recommendList);
				adapter.notifyDataSetChanged();
				loaded = true;
			}
		};
		loadManager.showProgressBar();
		String path = StringManager.dishInfoUrl;
		String params = "code=" + code;
		ReqEncyptInternet.in().doEncypt(path, params, new InternetCallback(this) {
			@Override
			public void loaded(int flag, String url, Object obj) {
				// A flag of 50 or more means success. An empty result or a failure shows a toast
				// and closes the screen, and on failure the returned object is the toast text.
				if (flag >= 50) {
					ArrayList<Map<String, String>> infoList = StringManager.getListMapByJson(obj);
					if (infoList.size() > 0) {
						dishInfo = infoList.get(0);
						fillData();
						// The list is made visible and the progress bar hidden only after fillData
						// has filled the header and the steps.
						listView.setVisibility(View.VISIBLE);
						loadManager.hideProgressBar();
					} else {
						Tools.showToast(DishDetail.this, "数据展示异常");
						DishDetail.this.finish();
					}
				} else {
					Tools.showToast(DishDetail.this, String.valueOf(obj));
					DishDetail.this.finish();
				}
			}
		});
	}

	private String formatCount(String curCount) {
		try {
			if (!TextUtils.isEmpty(curCount)) {
				int count = Integer.parseInt(curCount);
				// Uses the same shortening as the menu list: 23456 gives 2 and (23456 − 20000) /
				// 1000 = 3, so "2.3万". Counts up to 10000 stay as given, and non-integer text is
				// returned unchanged.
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

	private void initViews() {
		ImageView righImg = (ImageView) findViewById(R.id.righ_img);
		righImg.setImageResource(R.drawable.i_bar_share);
		righImg.setOnClickListener(this);
		righImg.setVisibility(View.VISIBLE);
		findViewById(R.id.a_dish_detail_share).setOnClickListener(this);
		findViewById(R.id.a_dish_detail_gotop).setOnClickListener(this);
		
		// The header's favourite button updates favData first, then saves state "1" for a
		// favourite or "2" for a removal; both calls pass no callback.
		headView = new DishDeailHead(DishDetail.this,new DishDeailHead.OnDishDetailListener() {
			
			@Override
			public void onFave() {
				Tools.showToast(DishDetail.this, "收藏成功");
				XHClick.mapStat(DishDetail.this, tag, "收藏", "收藏");
				favData.setDsIsFav(true);
				saveFavState("1", null);
			}
			
			@Override
			public void unFave() {
				Tools.showToast(DishDetail.this, "已取消");
				XHClick.mapStat(DishDetail.this, tag, "收藏", "取消收藏");
				favData.setDsIsFav(false);
				saveFavState("2", null);
			}
		});

		listView = (ListView) findViewById(R.id.a_dish_detail_listview);
		listView.addHeaderView(headView.getHeadView());

		adapter = new AdapterDishDetail(listView, this, dataList);
		adapter.setADContorl(adControl);
		adapter.setOnShareClickCallback(new DishOtherView.OnShareClickCallback() {
			@Override
			public void onShare(String styleName) {
				shareToPlatform(styleName);
			}
		});

		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The quick action bar is shown once the first visible row is past the header,
				// i.e. firstVisibleItem is at least 1.
				findViewById(R.id.a_dish_detail_quiklayout).setVisibility(firstVisibleItem >= 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	private void fillData() {
		((TextView) findViewById(R.id.title)).setText(dishInfo.get("name"));
		favSqlite = new UserFavHistorySqlite(this, UserFavHistorySqlite.FAV_TABLE, UserFavHistorySqlite.FAV_VERSION);
		UserFavHistorySqlite historySqlite = new UserFavHistorySqlite(this, UserFavHistorySqlite.HISTORY_TABLE, UserFavHistorySqlite.HISTORY_VERSION, 50);
		// With no local favourites, a fresh record is used and the server's is_collection decides
		// the state, with "2" meaning favourite; otherwise the stored record for this code
		// supplies it.
		favData = favSqlite.isEmpty() ? new UserFavHistoryData() : favSqlite.getDataByCode(code);
		favData.setDsCode(code);
		favData.setDsImg(dishInfo.get("img"));
		favData.setDsName(dishInfo.get("name"));
		if (favSqlite.isEmpty()) {
			favData.setDsIsFav("2".equals(dishInfo.get("is_collection")));
		}
		// Deleting by code before inserting keeps one history entry per dish.
		historySqlite.deleteByCode(code);
		historySqlite.insert(favData);
		headView.setData(dishInfo,favData.getDsIsFav());
		buildSteps();
		// Recommendations load on a separate thread after a one-second pause, asking the config
		// for 10. They reach the list only through the handler message.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				recommendList.addAll(Config.getConfig().getDishRec(DishDetail.this,10));
				for (Map<String, String> item : recommendList){
					String clectionCount = item.get("favorites");
					String browseCount = item.get("all_click");
					// Icon keys are set only when the matching count exists, so rows without a
					// count get an empty key.
					item.put("favorImg",TextUtils.isEmpty(clectionCount)? "":"ico2130837625");
					item.put("clickImg",TextUtils.isEmpty(browseCount)? "":"ico2130837624");

					item.put("favorites", formatCount(clectionCount));
					item.put("all_click",formatCount(browseCount));
					item.put("dataStyle", "recommen");
					String info = item.get("info");
					// Descriptions longer than 25 characters are cut to their first 25 plus "...",
					// so a 30-character text loses its last 5.
					if(!TextUtils.isEmpty(info)&&info.length()>25){
						item.put("info",info.substring(0,25) +"...");
					}
				}
				// Ads are merged last, and the merged list replaces recommendList before the
				// handler reads it.
				recommendList = adControl.getAdvertAndDishData(recommendList,true);
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Adds one "step" row for each entry of the dish's "makes" JSON, in order, then one "other"
	 * row carrying the remark as the share row; recommendations added later come after it.
	 */
	private void buildSteps() {
		Map<String,String> item = new HashMap<>();
		item.put("dataStyle","other");
		item.put("remark", dishInfo.get("remark"));

		ArrayList<Map<String, String>> listMap = StringManager.getListMapByJson(dishInfo.get("makes"));
		if(listMap != null && listMap.size() >0){
			int listSize = listMap.size();
			for(int i=0; i<listSize; i++){
				Map<String,String> itemInfo = listMap.get(i);
				itemInfo.put("dataStyle","step");
				dataList.add(itemInfo);
			}
		}
		//分享提示
		dataList.add(item);
	}

	@Override
	public void onClick(View v) {
		// The three platform buttons log a bottom-share event and share straight to that platform.
		// The two bar buttons open the share bar with different statistic ids.
		switch (v.getId()) {
			case R.id.a_dish_detail_share_weixin:
				XHClick.mapStat(DishDetail.this, tag, "底部分享", "微信好友");
				shareToPlatform(ShareTools.WEIXIN_FRIEND);
				break;
			case R.id.a_dish_detail_share_quan:
				XHClick.mapStat(DishDetail.this, tag, "底部分享", "朋友圈");
				shareToPlatform(ShareTools.WEIXIN_MOMENTS);
				break;
			case R.id.a_dish_detail_share_qq:
				XHClick.mapStat(DishDetail.this, tag, "底部分享", "QQ");
				shareToPlatform(ShareTools.QQ);
				break;
			case R.id.a_dish_detail_share://右下角分享按钮
				shareByBar("分享成功", "右下角分享按钮");
				break;
			case R.id.righ_img://顶部分享
				shareByBar("分享成功", "顶部分享");
				break;
			case R.id.a_dish_detail_gotop:
				XHClick.mapStat(DishDetail.this, tag, "回顶部", "");
				// Position 0 is the header view, so this scrolls to the very top.
				listView.setSelection(0);
				break;
		}
	}

	/**
	 * Reports whether a favourite change was saved: the server path gives true for a flag of 50 or
	 * more, and the local path always gives true.
	 */
	interface FavResultCallback {
		void onResult(boolean isSuccess);
	}

	/**
	 * 保存收藏状态：本地已有收藏记录时存本地，否则提交到服务器
	 */
	private void saveFavState(String isFavor, @NonNull final FavResultCallback callback) {
		// The server gets the change when there is no local table yet or it holds no records. The
		// type is "1" to favourite and "2" to remove, sent with the dish code, name and image.
		if (favSqlite == null || favSqlite.isEmpty()) {
			LinkedHashMap<String, String> params = new LinkedHashMap<>();
			params.put("type", isFavor);
			params.put("code", favData.getDsCode());
			params.put("name", favData.getDsName());
			params.put("imgurl", favData.getDsImg());
			ReqEncyptInternet.in().doEncypt(StringManager.dishFavUrl, params, new InternetCallback(this) {
				@Override
				public void loaded(int flag, String url, Object returnObj) {
					if (callback != null) {
						callback.onResult(flag >= 50);
					}
				}
			});
		} else {
			if ("1".equals(isFavor)) {
				// The new row id is kept on favData only when the insert returns a non-negative
				// id; a later removal deletes by that id.
				int favId = favSqlite.insert(favData);
				if (favId > -1) {
					favData.setDsId(String.valueOf(favId));
				}
			} else if ("2".equals(isFavor)) {
				favSqlite.deleteById(Integer.parseInt(favData.getDsId()));
			}
			if (callback != null) {
				callback.onResult(true);
			}
		}
	}

	private void shareByBar(String statArg, String statId) {
		// Before recommendations are merged, loaded is false and the tap does nothing.
		if (loaded) {
			XHClick.mapStat(this, tag, statId, "");
			BarShare share = new BarShare(this, statArg, statId);
			share.setShare(getShareAppUrl(), getShareTitle(), getShareText(), getShareImage(), getShareLink());
			share.openShare();
		}
	}

	private void shareToPlatform(String styleName){
		// Uses the same gate as shareByBar. styleName picks the platform and comes from the bottom
		// buttons or the adapter's share row.
		if (loaded){
			ShareTools.getBarShare(this).showSharePlatform(getShareTitle(), getShareText(), getShareAppUrl(), getShareImage(), getShareLink(), styleName, "", "");
		}
	}

	private String getShareTitle() {
		return favData.getDsName() + "的做法";
	}

	private String getShareText() {
		return new StringBuffer(getResources().getString(R.string.app_name)).append("，最好用的美食菜谱软件！")
				.toString();
	}

	private String getShareImage() {
		return new StringBuffer("").append(favData.getDsImg()).toString();
	}

	private String getShareAppUrl() {
		return ShareTools.shareAppUrl;
	}

	private String getShareLink() {
		// The share link is the dish share URL prefix followed by the dish code.
		return StringManager.dishShareUrl + favData.getDsCode();
	}

	@Override
	public void onBackPressed() {
		// Only when opened from UserFav, and once the dish has loaded, is the current favourite
		// state returned to the caller as the activity result.
		if (favData != null && UserFav.class.getSimpleName().equals(getIntent().getStringExtra("from"))) {
			Intent intent = new Intent();
			intent.putExtra("code", code);
			intent.putExtra("isFav", favData.getDsFav());
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}
}
