/*
 * Renders the bottom of a dish detail page: a tip text and three share buttons. Each button click
 * logs a statistic on page "ADa_dish_detail" under the bottom-share category, then passes the
 * matching ShareTools platform constant to the callback if one is set. setData shows the tip label
 * only when "remark" is not empty.
 */
package amodule.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.baotangshipu.R;

import java.util.Map;

import third.share.ShareTools;
import third.umeng.XHClick;

public class DishOtherView extends DishBaseView implements View.OnClickListener
{
	private OnShareClickCallback shareCallback;
	private TextView tipView;
	private String statPage = "ADa_dish_detail";
	public DishOtherView(Context context) {
		super(context,R.layout.a_dish_detail_other);
	}

	public DishOtherView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.a_dish_detail_other);
	}

	public DishOtherView(Context context, AttributeSet attrs,  int defStyle) {
		super(context, attrs, defStyle, R.layout.a_dish_detail_other);
	}

	@Override
	public void initView() {
		super.initView();
		tipView = (TextView) findViewById(R.id.tieshi);
		findViewById(R.id.share_weixin).setOnClickListener(this);
		findViewById(R.id.share_quan).setOnClickListener(this);
		findViewById(R.id.share_qq).setOnClickListener(this);
	}

	@Override
	public void setData(Map<String, String> data) {
		super.setData(data);
		setTextView(data.get("remark"), tipView);
		if(!data.containsKey("remark") || TextUtils.isEmpty(data.get("remark"))){
			findViewById(R.id.tieshi_hind).setVisibility(View.GONE);
		}else
			findViewById(R.id.tieshi_hind).setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.share_weixin:
				XHClick.mapStat(context,statPage,"底部分享","微信好友");
				if(shareCallback!=null){
					shareCallback.onShare(ShareTools.WEIXIN_FRIEND);
				}
				break;
			case R.id.share_quan:
				XHClick.mapStat(context,statPage,"底部分享","朋友圈");
				if(shareCallback!=null){
					shareCallback.onShare(ShareTools.WEIXIN_MOMENTS);
				}
				break;
			case R.id.share_qq:
				XHClick.mapStat(context,statPage,"底部分享","QQ");
				if(shareCallback!=null){
					shareCallback.onShare(ShareTools.QQ);
				}
				break;
		}
	}
	public void setOnShareClickCallback(OnShareClickCallback shareCallback){
		this.shareCallback = shareCallback;
	}
	public interface OnShareClickCallback{
		/**
		 * Receives a ShareTools platform constant: WEIXIN_FRIEND, WEIXIN_MOMENTS or QQ.
		 */
		void onShare(String platform);
	}

}
