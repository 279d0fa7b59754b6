/*
 * Renders one home list card with a name, description, count and fixed-height image, and also
 * serves as the view for ad entries mixed into the same list. setData fills the fields, shows the
 * ad label row only when the map has a non-empty "isAd" value, and passes the map to HomeAdControl
 * to report exposure. The view's own click listener forwards clicks there as well. HomeAdControl
 * returns early for maps without an "index" key, so plain dish cards pass through both calls with
 * no effect.
 */
package amodule.view;

import acore.tools.Tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baotangshipu.R;

import java.util.Map;

/**
 * 首页菜单Item
 */
public class HomeCaiDanView extends DishBaseView implements View.OnClickListener {
    private TextView item_name;
    private TextView item_info;
    private TextView item_num;
    private TextView item_ad;

    private LinearLayout item_adlayout;
    private ImageView item_img;
    private int position;

    private String adIndexKey = "ADa_index";

    public HomeCaiDanView(Context context) {
        super(context, R.layout.a_home_caidan_item);
    }

    public HomeCaiDanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, R.layout.a_home_caidan_item);
    }

    public HomeCaiDanView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, R.layout.a_home_caidan_item);
    }

    @Override
    public void initView() {
        super.initView();
        item_name = (TextView) findViewById(R.id.item_name);
        item_info = (TextView) findViewById(R.id.item_info);
        item_num = (TextView) findViewById(R.id.item_num);
        item_ad = (TextView) findViewById(R.id.item_ad);
        item_img = (ImageView) findViewById(R.id.item_img);

        item_adlayout = (LinearLayout) findViewById(R.id.item_adlayout);

        // 设置图片高度
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.img_layout);
        // The image container's existing params object is edited in place, so the image area takes
        // its height from the dp_195 dimension.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl.getLayoutParams();
        layoutParams.height = Tools.getDimen(context, R.dimen.dp_195);
        // 设置监听
        setOnClickListener(this);
    }

    /**
     * The first item hides the line_rela divider; every other position shows it.
     */
    public void setPosition(int position) {
        this.position = position;
        if (position == 0) {
            findViewById(R.id.line_rela).setVisibility(View.GONE);
        } else {
            findViewById(R.id.line_rela).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setData(Map<String, String> data) {
        super.setData(data);
        setTextView(data.get("name"), item_name);
        setTextView(data.get("info"), item_info);
        setTextView(data.get("num"), item_num);
        setViewImage(item_img, data.get("img"));

        if(data.containsKey("isAd") && !TextUtils.isEmpty(data.get("isAd"))){
            item_adlayout.setVisibility(View.VISIBLE);
            item_ad.setVisibility(View.VISIBLE);
        }else{
            item_adlayout.setVisibility(View.GONE);
            item_ad.setVisibility(View.GONE);
        }

        // Called on every bind, since a reused view gets a new map; HomeAdControl's isShow flag
        // keeps it to one exposure per ad map.
        HomeAdControl.getInstance().onAdShow(data, this);
    }

    @Override
    public void onClick(View v) {
        // Forwards the data held by the base view from the last bind; clicks on cards that are not
        // gdt-style ads do nothing here.
        HomeAdControl.getInstance().onAdClick(data, v);
    }
}
