/*
 * Home list item for a featured menu: setData fills a title, a count and an optional image from an
 * item map. The divider is hidden for the first position, and a click logs a 1-based position and
 * opens CaiDanDish with the item's code. The layout resource is passed to DishBaseView by every
 * constructor, and initView then looks up the child views and registers this view as its own click
 * listener.
 */
package amodule.view;

import amodule.activity.CaiDanDish;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baotangshipu.R;

import java.util.Map;

import third.umeng.XHClick;

/**
 * 首页的item视图
 */

public class HomeNormalView extends DishBaseView implements View.OnClickListener {

    private ImageView itemImage;
    private TextView titleView,numView;
    private String statEventId ="ADa_index";

    private int position;

    public HomeNormalView(Context context) {
        super(context, R.layout.home_normal_caidan);
    }

    public HomeNormalView(Context context, AttributeSet attrs) {
        super(context, attrs,R.layout.home_normal_caidan);
    }

    public HomeNormalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr,R.layout.home_normal_caidan);
    }

    @Override
    public void initView() {
        super.initView();
        itemImage=(ImageView)findViewById(R.id.item_img);
        titleView=(TextView) findViewById(R.id.title);
        numView = (TextView) findViewById(R.id.caidan_num);

        setOnClickListener(this);
    }

    /**
     * Stored for the click statistics. Position 0 hides line_rela so the first item has no divider
     * above it.
     */
    public void setPosition(int pos){
        position = pos;
        if(position == 0){
            findViewById(R.id.line_rela).setVisibility(GONE);
        }else{
            findViewById(R.id.line_rela).setVisibility(VISIBLE);
        }
    }

    @Override
    public void setData(Map<String, String> itemData) {
        super.setData(itemData);
        // The image block is shown only when "img" is non-empty. The else branch hides
        // album_container but leaves layer_view as it was.
        if(!TextUtils.isEmpty(itemData.get("img"))){
            findViewById(R.id.album_container).setVisibility(VISIBLE);
            findViewById(R.id.layer_view).setVisibility(VISIBLE);
            setViewImage(itemImage, itemData.get("img"));
        }else{
            findViewById(R.id.album_container).setVisibility(GONE);
        }
        setTextView(itemData.get("name"),titleView);
        setTextView(itemData.get("num"),numView);
    }

    @Override
    public void onClick(View v) {
        // Statistics label uses a 1-based position, so the first item reports "位置1".
        XHClick.mapStat(context,statEventId,"精品菜单","位置"+(position+1));
        Intent intent = new Intent(context, CaiDanDish.class);
        // Passes the "code" of the item bound by the last setData to the menu detail screen.
        intent.putExtra("code",data.get("code"));
        context.startActivity(intent);
    }
}
