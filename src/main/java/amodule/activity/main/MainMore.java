/*
 * "More" tab screen that builds three groups of menu rows, appends server-supplied ad rows and an
 * embedded web view, and sends taps to favorites, history, rating, sharing, email feedback or a
 * debug data refresh. addMenuItems gives each row a tag from the shared itemIndex counter, and
 * onClick switches on that tag. The order of the addMenuItems calls in initViews therefore fixes
 * the meaning of each case. Ad rows have no tag and use their own click listener instead. The
 * debug-only refresh downloads several API responses and writes each one to a text file.
 */
package amodule.activity.main;

import acore.Logic.FeedbackByEmailHelper;
import acore.override.activity.MainBaseActivity;
import acore.tools.FileManager;
import acore.tools.StringManager;
import acore.tools.Tools;

import amodule.activity.UserFav;
import amodule.activity.UserHistory;
import amodule.activity.WebActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baotangshipu.R;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

import plug.basic.InternetCallback;
import plug.basic.ReqInternet;

import third.share.BarShare;
import third.umeng.OnLineParems;
import third.umeng.XHClick;

import xh.basic.BasicConf;

//更多
public class MainMore extends MainBaseActivity implements View.OnClickListener {
	private LinearLayout groupFavor, groupShare, groupTools;
	/**
	 * Labels and icons are parallel arrays: entry i of a label array is drawn with entry i of its
	 * icon array.
	 */
	private final String[] favorLabels = { "我的收藏", "浏览记录" };
	private String[] shareLabels = { "陛下，赏个好评吧", "推荐给好友", "意见反馈" };
	private String[] toolLabels = { "更新数据" };
	private final int[] favorIcons = { R.drawable.i_more_favor, R.drawable.i_more_record };
	private int[] shareIcons = { R.drawable.i_more_praise, R.drawable.i_more_recommend, R.drawable.i_more_contactus };
	private int[] toolIcons = { R.drawable.i_more_favor };
	/**
	 * Running counter shared by every addMenuItems call, so tags keep counting across groups:
	 * favor rows get 0–1, share rows 2–4, and the debug tool row 5.
	 */
	private int itemIndex = 0;
	private String statPageId = "ADa_other";

	/**
	 * Parallel to dataUrls: index i downloads dataUrls[i] and saves it under fileNames[i].
	 */
	private String[] fileNames = { "dish_class", "home", "class_foot" };
	private String[] dataUrls = { StringManager.apiDishClass, StringManager.apiHome, StringManager.apiClassFoot };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("更多", R.layout.bar_title, R.color.backgroup_color, R.layout.a_main_more);
		if (Main.instance != null && Main.instance.tabPages != null) {
			Main.instance.tabPages.put("MainMore", this);
		}
		initViews();
	}

	private void initViews() {
		groupFavor = (LinearLayout) findViewById(R.id.more_group1);
		groupShare = (LinearLayout) findViewById(R.id.more_group2);
		groupTools = (LinearLayout) findViewById(R.id.more_group3);
		addMenuItems(groupFavor, favorLabels, favorIcons);
		addMenuItems(groupShare, shareLabels, shareIcons);
		// The tools group and its tag-5 refresh row are added only in debug builds, so case 5 in
		// onClick is reachable only there.
		if (BasicConf.isDebug) {
			groupTools.setVisibility(View.VISIBLE);
			addMenuItems(groupTools, toolLabels, toolIcons);
		}
		// 活动广告
		addAdItems(groupFavor, OnLineParems.getMoreADData(this));
		try {
			WebView webView = new WebView(this);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(StringManager.adWebUrl);
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			webView.setLayoutParams(params);
			// Index 0 puts the web view above any tool rows already in the group.
			groupTools.addView(webView, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	private void addMenuItems(LinearLayout layout, String[] array, int[] icon) {
		final LayoutInflater inflater = LayoutInflater.from(this);
		int size = array.length;
		for (int i = 0; i < size; i++) {
			View item = inflater.inflate(R.layout.a_main_more_item, null);
			item.setTag(itemIndex++);
			item.setOnClickListener(this);
			// The last row of each group hides its divider line.
			if (i == size - 1)
				item.findViewById(R.id.more_item_line).setVisibility(View.GONE);
			// 我要赏
			if (shareLabels[0].equals(array[i])) {
				item.findViewById(R.id.more_item_go).setVisibility(View.GONE);
			}
			((ImageView) item.findViewById(R.id.more_item_icon)).setImageResource(icon[i]);
			((TextView) item.findViewById(R.id.more_item_text)).setText(array[i]);
			layout.addView(item);
		}
	}

	private void addAdItems(LinearLayout layout, String data) {
		if (!TextUtils.isEmpty(data)) {
			List<Map<String, String>> mData = StringManager.getListMapByJson(data);

			// Turns the divider back on for the last existing menu row, which addMenuItems had
			// hidden, because ad rows now follow it.
			if (!mData.isEmpty() && layout.getChildCount() > 0) {
				layout.getChildAt(layout.getChildCount() - 1).findViewById(R.id.more_item_line).setVisibility(View.VISIBLE);
			}
			final LayoutInflater inflater = LayoutInflater.from(this);
			int size = mData.size();
			for (int i = 0; i < size; i++) {
				final Map<String, String> item = mData.get(i);
				// Skips entries marked isShow "1" and entries missing a title, image URL or link.
				if ("1".equals(item.get("isShow"))
						|| TextUtils.isEmpty(item.get("title"))
						|| TextUtils.isEmpty(item.get("imageurl"))
						|| TextUtils.isEmpty(item.get("url")))
					continue;
				View menuItem = inflater.inflate(R.layout.a_main_more_item, null);
				menuItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener reads the final map captured for this row, so each ad row
						// opens its own title and URL.
						WebActivity.startActiivty(MainMore.this,item.get("title"),item.get("url"));
					}
				});
				if (i == size - 1)
					menuItem.findViewById(R.id.more_item_line).setVisibility(View.GONE);
				ImageView bannerView = ((ImageView) menuItem.findViewById(R.id.more_item_icon));
				Glide.with(this).load(item.get("imageurl")).dontAnimate().into(bannerView);
				((TextView) menuItem.findViewById(R.id.more_item_text)).setText(item.get("title"));
				layout.addView(menuItem);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every view registered with this listener comes from addMenuItems and carries an Integer
		// tag, so the cast is valid for them.
		switch ((Integer) v.getTag()) {
		case 0:
			// 我的收藏
			XHClick.mapStat(this, statPageId, "我的收藏", "");
			startActivity(new Intent(this, UserFav.class));
			break;
		case 1:
			// 浏览记录
			XHClick.mapStat(this, statPageId, "浏览记录", "");
			startActivity(new Intent(this, UserHistory.class));
			break;
		case 2:// 赏
			XHClick.mapStat(this, statPageId, "赏个好评", "");
			Tools.goPing(this);
			break;
		case 3:// 推荐
			XHClick.mapStat(this, statPageId, "推荐给好友", "");
			BarShare barShare = new BarShare(this, "推荐给好友", "更多");
			barShare.setShare(BarShare.defaultType, getResources().getString(R.string.app_name), "我用过的最好用的精品菜谱app，点击下载吧~", "", StringManager.appDownloadUrl);
			barShare.openShare();
			break;
		case 4:// 意见反馈
			FeedbackByEmailHelper.sendEmail(this);
			break;
		case 5:// 刷新数据
			fetchAndSaveData();
			break;
		}
	}

	private void fetchAndSaveData() {
		int length = fileNames.length;
		for (int i = 0; i < length; i++) {
			// Copied into a final local so each callback saves under the file name for its own
			// request.
			final int position = i;
			ReqInternet.in().doGet(dataUrls[i] + "?LVCqYLyDmQ=xHYSiyNdsVIf0R3GPQ7vmkXW", new InternetCallback(this) {
				@Override
				public void loaded(int flag, String url, Object returnObj) {
					// Records every response flag, including failures, before the success check.
					XHClick.mapStat(MainMore.this, "test", "2222", "33333:" + flag);
					String path = FileManager.getSDDir();
					Tools.showLog("路径：" + path);
					// Writes each successful response to the storage directory under its file name
					// plus ".txt", e.g. "home.txt".
					if (flag >= 50)
						FileManager.saveFileToCompletePath(path + fileNames[position] + ".txt", returnObj.toString(), false);
				}
			});

		}
	}
}
