/*
 * Shows the user's locally stored browsing history in pages of 10 and lets the user delete one
 * entry or clear them all. Rows are read from the history table on a worker thread into
 * loadedList, then handed to the main thread through handler messages, which append them to
 * displayList, the list the adapter shows. At most one native ad row is built from the ad SDK's
 * data and placed at index 1. It goes in either when the first page arrives or when the ad
 * arrives, whichever happens second. Returning from a detail page with isFav "1" removes that dish
 * from the list.
 */
package amodule.activity;

import acore.override.activity.BaseActivity;
import acore.override.adapter.AdapterSimple;
import acore.tools.Tools;
import acore.widget.DownRefreshList;

import amodule.activity.main.Main;
import amodule.activity.main.MainHomePageNew;
import amodule.db.UserFavHistorySqlite;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baotangshipu.R;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import third.ad.tools.AdConfigTools;
import third.ad.tools.GdtAdTools;
import third.umeng.XHClick;

import xh.windowview.XhDialog;

/**
 * 用户浏览记录页面
 * */
public class UserHistory extends BaseActivity implements View.OnClickListener{
	/**
	 * Request code passed to startActivityForResult so onActivityResult can pick out results
	 * coming back from DishDetail.
	 */
	public static final int REQUEST_DISH_DETAIL = 1; //查看详情
	private UserFavHistorySqlite historyDb;
	private AdapterSimple adapter;
	private DownRefreshList dishList;
	private TextView clearButton;
	/**
	 * displayList backs the adapter. loadedList is a scratch buffer that the worker thread refills
	 * for each page and the handler then appends.
	 */
	private ArrayList<Map<String, String>> displayList, loadedList;
	private Handler handler = null;
	/**
	 * Message codes from the loader thread: msgLoaded means rows are ready, msgEmpty means the
	 * history has nothing to show.
	 */
	private final int msgLoaded = 2, msgEmpty = 3;
	/**
	 * Written by the worker thread just before msgLoaded is sent. It tells the handler to reset
	 * the list and to insert the ad row.
	 */
	private boolean isFirstPage = false;
	//广点通
	private NativeADDataRef adDataRef;
	/**
	 * Ad row built in loadAd. Its isAd value "2" is what getView and the click handler use to tell
	 * it apart from history rows.
	 */
	private Map<String, String> adItem;
	/**
	 * adId starts as the default from GdtAdTools and is replaced by the configured id for
	 * adConfigKey when one exists. statEventId tags every stat event on this page.
	 */
	private String adConfigKey = "userHistoryDish", adId = GdtAdTools.USER_HISTORY_AD_ID, statEventId = "ADa_my_browsing";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("浏览记录", 2, 0, R.layout.a_title_bar, R.layout.a_user_dish);
		initViews();
	}

	@SuppressLint("HandlerLeak")
	private void initViews(){
		historyDb = new UserFavHistorySqlite(UserHistory.this,UserFavHistorySqlite.HISTORY_TABLE, UserFavHistorySqlite.HISTORY_VERSION);
		clearButton = (TextView) findViewById(R.id.righ_tv);
		clearButton.setText("全部清除");
		clearButton.setOnClickListener(this);
		TextView noDataTv = (TextView) findViewById(R.id.user_dish_nodata_tv);
		noDataTv.setText("您的浏览夹还空空如也哦~");
		findViewById(R.id.user_dish_golook).setOnClickListener(this);
		displayList = new ArrayList<>(); loadedList = new ArrayList<>();
		dishList = (DownRefreshList) findViewById(R.id.user_dish_list);
		// The key arrays bind each map key to the view at the same index, e.g. "dishName" to
		// user_dish_item_name.
		adapter = new AdapterSimple(dishList, displayList, R.layout.a_user_fav_his_item,
				new String[]{"dishImg", "dishName","ad","dishId"},
				new int[]{R.id.user_dish_item_img, R.id.user_dish_item_name,R.id.a_home_good_dish_item_ad,R.id.user_dish_item_fav}) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final View itemView = super.getView(position, convertView, parent);
				if (itemView != null) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((ImageView) itemView.findViewById(R.id.user_dish_item_img)).getLayoutParams();
					// History rows get a fixed dp_220 image height. Ad rows get a 1280:720 box
					// from the screen width, e.g. 1080 px wide gives 1080*720/1280 = 607 px after
					// integer division.
					if (TextUtils.isEmpty(displayList.get(position).get("isAd"))) {
						lp.height = Tools.getDimen(UserHistory.this,R.dimen.dp_220);
					} else {
						lp.height = getWindowManager().getDefaultDisplay().getWidth() * 720 / 1280;
					}
					View isFav = itemView.findViewById(R.id.user_dish_item_fav);
					isFav.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Deletes the database row by the numeric dishId first, then drops the
							// row at the position captured when the view was bound.
							historyDb.deleteById(Integer.parseInt(displayList.get(position).get("dishId")));
							displayList.remove(position);
							adapter.notifyDataSetChanged();
							Tools.showToast(UserHistory.this, "取消成功");
						}
					});
					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Ad rows forward the click and the row view to the ad SDK. Other rows
							// open DishDetail for a result so a favourite change can be reflected
							// here.
							if ("2".equals(displayList.get(position).get("isAd"))) {
								if (adDataRef != null && itemView != null){
									GdtAdTools.newInstance().onAdClick(adDataRef, itemView);
								}
							} else {
								XHClick.mapStat(UserHistory.this, statEventId, "浏览内容点击", "");
								Intent detail = new Intent(UserHistory.this, DishDetail.class);
								detail.putExtra("code", displayList.get(position).get("dishCode"));
								startActivityForResult(detail,REQUEST_DISH_DETAIL);
							}
						}
					});
				}
				// Runs on every bind, including when a row scrolls back in. onAdShow's isShow flag
				// keeps the exposure from being counted twice.
				if ("2".equals(displayList.get(position).get("isAd"))) {
					onAdShow(displayList.get(position),itemView);
				}
				return itemView;
			}
		};
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
                    case msgLoaded:
                        // A first-page result replaces whatever was shown before, so a refresh
                        // from the top does not duplicate rows, and it switches from the empty
                        // view back to the list.
                        if(isFirstPage) {
                            clearButton.setVisibility(View.VISIBLE);
                            dishList.setVisibility(View.VISIBLE);
                            findViewById(R.id.user_fav_nodata).setVisibility(View.GONE);
                            displayList.clear();
                        }
						displayList.addAll(loadedList);
                        // Covers the case where the ad arrived before the data: the ad becomes the
                        // second row, and only on a non-empty first page.
                        if (isFirstPage && adItem != null && displayList.size() > 0) {displayList.add(1,adItem);}
                        adapter.notifyDataSetChanged();
                        // Reports 50 as the status plus this batch's size, and takes back the page
                        // number from changeMoreBtn.
                        currentPage = loadManager.changeMoreBtn(50, defaultPageSize, loadedList.size(), currentPage,displayList.size() == 0);
                        dishList.onRefreshComplete();
                        break;
                    // Used both for an empty first page and after clear-all. It hides the clear
                    // button and the list and shows the no-data view.
                    case msgEmpty:
                        clearButton.setVisibility(View.GONE);
                        dishList.setVisibility(View.GONE);
                        findViewById(R.id.user_fav_nodata).setVisibility(View.VISIBLE);
                        currentPage = loadManager.changeMoreBtn(50, defaultPageSize, loadedList.size(), currentPage,displayList.size() == 0);
                        break;
                    default:
                        break;
                }
			}
		};
		// The first listener loads the next page and the second reloads from page 1.
		loadManager.setLoading(dishList, adapter, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(false);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(true);
			}
		});
		// Started after the list is wired so either ordering of ad and data still lands the ad at
		// index 1.
		loadAd();
	}

	private void loadData(final boolean isTop){
		// A top reload restarts at page 1. Otherwise the page counter advances before the query.
		if(isTop){	currentPage = 1;
		}else{	currentPage++;	}
		// The -1 counts are passed before the query runs, while nothing has been loaded yet.
		loadManager.changeMoreBtn(50, -1, -1, currentPage,displayList.size() == 0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadedList.clear();
				// Reads page currentPage with 10 rows per page from the history table, off the
				// main thread.
				loadedList.addAll(historyDb.getDataInDB(currentPage,10));
				// Only an empty first page shows the empty view. An empty later page still goes
				// through msgLoaded, so changeMoreBtn sees a batch of 0.
				if(currentPage == 1 && loadedList.size() == 0){
					handler.sendEmptyMessage(msgEmpty);
				}else{
					isFirstPage = currentPage == 1;
					handler.sendEmptyMessage(msgLoaded);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.righ_tv:
				final XhDialog dialog = new XhDialog(this);
				// Cancel only logs a stat. Confirm wipes the table and the in-memory list, then
				// sends msgEmpty to show the empty state.
				dialog.setTitle("确定清除全部浏览吗？")
						.setCanselButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								XHClick.mapStat(UserHistory.this,statEventId,"全部清除","取消");
								dialog.cancel();
							}
						})
						.setSureButton("清除", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								XHClick.mapStat(UserHistory.this,statEventId,"全部清除","确定");
								dialog.cancel();
								historyDb.deleteAll();
								//清除后操作
								displayList.clear();
								adapter.notifyDataSetChanged();
								handler.sendEmptyMessage(msgEmpty);
							}
						}).show();
				break;
			case R.id.user_dish_golook:
				XHClick.mapStat(this,statEventId,"推荐点击","");
				finish();
				// Closes this page and switches the main screen to the MainHomePageNew tab through
				// Main.instance.
				Main.instance.setCurrentTabByClass(MainHomePageNew.class);
				break;
		}
	}

	/**加载广点通原生广告
	 * */
	public void loadAd(){
		// Nothing is requested unless the ad config enables this slot. A configured id overrides
		// the default adId.
		if (AdConfigTools.getInstance().isShowAd(UserHistory.this, adConfigKey)){	//加载广告
			String adIdData = AdConfigTools.getInstance().getAdIdData(this, adConfigKey);
			if (adIdData != null) {
				adId = adIdData;
			}
			// Asks for exactly one native ad.
			GdtAdTools.newInstance().loadNativeAD(UserHistory.this, adId, 1, new GdtAdTools.GdtNativeCallback() {
				@Override
				public void onNativeLoad(List<NativeADDataRef> list) {
					if (list.size() > 0) {
						// The first ad is kept in adDataRef because click and exposure reporting
						// both need it later.
						adDataRef = list.get(0);
						GdtAdTools.newInstance().getNativeData(null, adDataRef, GdtAdTools.newInstance().new AddAdView() {
							@Override
							public void addAdView(String title, String des, String iconUrl, String imgUrl, View.OnClickListener adListener) {
								// Keys match the adapter bindings. isShow starts as "false" so the
								// first bind reports one exposure.
								adItem = new HashMap<String, String>();
								adItem.put("dishName",title);
								adItem.put("dishImg",imgUrl);
								adItem.put("isAd","2");
								adItem.put("ad","广告");
								adItem.put("isShow","false");
								// Inserted at once only if rows are already shown. Otherwise the
								// handler inserts adItem when the first page arrives.
								if (displayList.size() > 0) {
									displayList.add(1, adItem);
									adapter.notifyDataSetChanged();
								}
							}
						});
					} else {
						Tools.showLog("fav no Ad");
					}
				}

				@Override
				public void onNativeFail(NativeADDataRef nativeADDataRef, String error) {}
				@Override
				public void onADStatusChanged(NativeADDataRef nativeADDataRef) {  }
			});
		}
	}
	/**广告展示调用
	 * isShow 防止重复计数  isShow字段由使用者保存，方法内会进行判断。
	 * 因为Listview存在复用机制，View在退出可视区重新滚入又会触发这个方法，注意这种情况。
	 */
	public void onAdShow(Map<String, String> adData, View itemView) {
		Tools.showLog("onAdShow");
		// Only a map whose isShow is exactly "false" is reported. It is flipped to "true" first,
		// so later binds of the same row skip it.
		if ("false".equals(adData.get("isShow")) && adDataRef != null && itemView != null) {
			adData.put("isShow","true");
			Tools.showLog("onAdShow 22222");
			adDataRef.onExposured(itemView);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case UserHistory.REQUEST_DISH_DETAIL:
				if(resultCode == RESULT_OK && data != null){
					String dishCode = data.getStringExtra("code");
					String isFav = data.getStringExtra("isFav");
					// Acts only on a non-empty code with isFav "1". The loop breaks right after
					// the remove so iteration never continues over the modified list.
					if(!TextUtils.isEmpty(dishCode) && "1".equals(isFav)){
						for(Map<String, String> map : displayList){
							if(dishCode.equals(map.get("dishCode"))){
								displayList.remove(map);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
				break;
			default:
				break;
		}
	}
}
