/*
 * Renders one recommended-dish card with image, name, info, favourite and view counts, and an ad
 * badge. setData binds a string map and treats the item as an ad when "index" or "isAd" is
 * non-empty; it reports ad display to the ListAdControl if one is set. Clicks without "index" log
 * a statistic and open "appurl" through AppCommon, which needs an Activity context. Clicks with
 * "index" go to the ad control. recycleView frees the image bitmap.
 */
package amodule.view;

import acore.Logic.AppCommon;

import amodule.tools.ListAdControl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baotangshipu.R;

import java.util.Map;

import third.umeng.XHClick;

/**
 * 推荐条目
 */
public class DishRecommendView extends DishBaseView implements View.OnClickListener
{
	private ImageView itemImage;
	private TextView nameView,infoView,lookView,favorView;
	private ListAdControl adControl;
	/**
	 * These initializers run after the DishBaseView constructor, so the views set in initView are
	 * not overwritten.
	 */
	private boolean isAd = false;
	private String statPage = "ADa_dish_detail";
	public DishRecommendView(Context context) {
		super(context,R.layout.dish_item);
	}

	public DishRecommendView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.dish_item);
	}

	public DishRecommendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, R.layout.dish_item);
	}

	@Override
	public void initView() {
		super.initView();
		itemImage = (ImageView) findViewById(R.id.item_img);
		lookView = (TextView) findViewById(R.id.item_look);
		favorView = (TextView) findViewById(R.id.item_favor);
		nameView = (TextView) findViewById(R.id.item_name);
		infoView = (TextView) findViewById(R.id.item_info);
		setOnClickListener(this);
	}

	@Override
	public void setData(Map<String, String> data) {
		super.setData(data);

		// The image's drawing-cache bitmap is recycled before the view is bound to new data.
		if(itemImage.getDrawingCache() != null && !itemImage.getDrawingCache().isRecycled()){
			Log.i("DishRecommend", "释放资源：：：————————————————————");
			itemImage.getDrawingCache().recycle();
		}
		setViewImage(itemImage, data.get("img"));
		setTextView(data.get("name"), nameView);
		setTextView(data.get("info"), infoView);
		// The count text and icon show only when the key is present and its value is not empty.
		if(data.containsKey("favorites")&&!TextUtils.isEmpty(data.get("favorites"))){
			setTextView(data.get("favorites"), favorView);
			findViewById(R.id.item_favor_img).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.item_favor_img).setVisibility(View.GONE);
		}
		if(data.containsKey("all_click")&&!TextUtils.isEmpty(data.get("all_click"))) {
			setTextView(data.get("all_click"), lookView);
			findViewById(R.id.item_look_img).setVisibility(VISIBLE);
		}else {
			findViewById(R.id.item_look_img).setVisibility(View.GONE);
		}

		// A map with "isAd" but no "index" still shows as an ad here, yet onClick sends it through
		// the normal open-URL path.
		if(TextUtils.isEmpty(data.get("index"))&& TextUtils.isEmpty(data.get("isAd"))){
			isAd = false;
			findViewById(R.id.item_adlayout).setVisibility(View.GONE);
			findViewById(R.id.item_ad).setVisibility(View.GONE);
		}else{
			isAd = true;
			if(adControl != null) adControl.onAdShow(data,this);
			findViewById(R.id.item_adlayout).setVisibility(View.VISIBLE);
			findViewById(R.id.item_ad).setVisibility(View.VISIBLE);
		}
	}
	public void setADContorl(ListAdControl adControl){
		this.adControl = adControl;
	}

	@Override
	public void onClick(View v) {
		// data is the map from the last setData call, so a click before any setData would find it
		// null.
		if(TextUtils.isEmpty(data.get("index"))){
			XHClick.mapStat(context,statPage,"热门推荐","");
			AppCommon.openUrl((Activity) context,data.get("appurl"));
		}else{
			if(adControl != null) adControl.onAdClick(data,this);
		}

	}

	@Override
	public void recycleView() {
		// Frees the card image's bitmap; the next setData loads a fresh one through setViewImage.
		releaseImageViewResouce(itemImage);
		Log.i("DishRecommend", "释放资源：：：————————————————————");
	}

}
