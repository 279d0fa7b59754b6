/*
 * Adapter for the home menu list. Rows whose isAd value is non-empty use HomeCaiDanView, and all
 * others use HomeNormalView. Each view gets the row's position and then its data. After every bind
 * the optional callback receives the position just bound.
 */
package amodule.adapter;

import amodule.view.HomeCaiDanView;
import amodule.view.HomeNormalView;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 首页精品菜单列表：菜单行用HomeNormalView，广告行用HomeCaiDanView
 */
public class AdapterHomeCaiDan extends BaseAdapter {
    private Context context;
    private List<Map<String, String>> data;
    private HomeAdapterCallBack callBack;

    public AdapterHomeCaiDan(View parent, Context context, List<Map<String, String>> data) {
        this.context = context;
        this.data = data;
    }

    public void setHomeAdapterCallBack(HomeAdapterCallBack callBack) {
        this.callBack = callBack;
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
        // Two types, matching the 0 and 1 returned by getItemViewType.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty isAd gives 0 (a normal row); any text, such as "1", gives 1 (an ad row).
        return TextUtils.isEmpty(data.get(position).get("isAd")) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, String> item = data.get(position);
        if (getItemViewType(position) == 0) {
            HomeNormalView view = convertView == null ? new HomeNormalView(context) : (HomeNormalView) convertView;
            view.setPosition(position);
            view.setData(item);
            convertView = view;
        } else {
            HomeCaiDanView view = convertView == null ? new HomeCaiDanView(context) : (HomeCaiDanView) convertView;
            view.setPosition(position);
            view.setData(item);
            convertView = view;
        }
        // Runs on every bind, including rebinds after notifyDataSetChanged, so the same position
        // can be reported more than once.
        if (callBack != null) {
            callBack.getPosition(position);
        }
        return convertView;
    }

    /**
     * Receives the position that was just bound, not a position the user tapped.
     */
    public interface HomeAdapterCallBack {
        void getPosition(int position);
    }
}
