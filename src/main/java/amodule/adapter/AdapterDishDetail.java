/*
 * List adapter for dish detail rows that picks one of three views from each row's dataStyle.
 * "step" goes to DishStepView, "other" to DishOtherView with the share callback, and any other
 * value, including a missing one, to DishRecommendView with the ad control. Both setters only
 * store a reference that getView hands to views as they bind. Rows bound before a setter is called
 * get whatever value was stored at that moment, possibly null.
 */
package amodule.adapter;

import amodule.tools.ListAdControl;
import amodule.view.DishOtherView;
import amodule.view.DishRecommendView;
import amodule.view.DishStepView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 菜谱详情列表：dataStyle为step的行是步骤，other是小贴士和分享，recommen是相关推荐（含广告）
 */
public class AdapterDishDetail extends BaseAdapter {
    private Context context;
    private List<Map<String, String>> data;
    /**
     * DishListAdControl tags its ad rows with dataStyle "recommen", so they fall into view type 2
     * and receive this control.
     */
    private ListAdControl adControl;
    private DishOtherView.OnShareClickCallback shareCallback;

    public AdapterDishDetail(View parent, Context context, List<Map<String, String>> data) {
        this.context = context;
        this.data = data;
    }

    public void setADContorl(ListAdControl adControl) {
        this.adControl = adControl;
    }

    public void setOnShareClickCallback(DishOtherView.OnShareClickCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Has to match the three values 0, 1 and 2 returned by getItemViewType, so the list
        // recycles each kind of view separately.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        String style = data.get(position).get("dataStyle");
        // equals is called on the constant, so a row without dataStyle does not throw and falls
        // through to type 2.
        if ("step".equals(style)) return 0;
        if ("other".equals(style)) return 1;
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, String> item = data.get(position);
        // The list only offers a convertView of the same view type, so each cast matches the view
        // built for that branch.
        switch (getItemViewType(position)) {
            case 0:
                DishStepView stepView = convertView == null ? new DishStepView(context) : (DishStepView) convertView;
                stepView.setData(item);
                return stepView;
            case 1:
                DishOtherView otherView = convertView == null ? new DishOtherView(context) : (DishOtherView) convertView;
                // Set again on every bind, so a recycled view picks up the callback stored now.
                otherView.setOnShareClickCallback(shareCallback);
                otherView.setData(item);
                return otherView;
            default:
                DishRecommendView recommendView = convertView == null ? new DishRecommendView(context) : (DishRecommendView) convertView;
                // Same for the ad control: a recycled recommendation view always gets the current
                // one.
                recommendView.setADContorl(adControl);
                recommendView.setData(item);
                return recommendView;
        }
    }
}
