/*
 * A RelativeLayout that shows one meal time's dishes in a pull-to-refresh list, loads them page by
 * page from an encrypted request and mixes advert rows into the same list. setTimeData must run
 * before initData, because initData reads the list view and the host activity's LoadManager that
 * setTimeData binds. Both load listeners go through setRequest, which appends each page to
 * dataList. The adapter, the click handlers and the ad controller all read and replace dataList,
 * so it is the shared state.
 */
package amodule.view;

import acore.Logic.load.LoadManager;
import acore.override.adapter.AdapterSimple;
import acore.tools.StringManager;
import acore.tools.Tools;
import acore.widget.DownRefreshList;

import amodule.activity.DishDetail;
import amodule.activity.TimeDish;
import amodule.tools.ListAdControl;
import amodule.tools.WeekListAdControl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baotangshipu.R;

import java.util.ArrayList;
import java.util.Map;

import plug.basic.InternetCallback;
import plug.basic.ReqEncyptInternet;

import third.ad.tools.GdtAdTools;
import third.umeng.XHClick;

import xh.basic.tool.UtilString;

public class TimeView extends RelativeLayout {

    private DownRefreshList listView;
    private LoadManager loadManager;
    /**
     * page stays 0 until the first request. totalCount takes the row count of the first answered
     * load and then keeps it.
     */
    private int page = 0, totalCount;
    private int timeType = -1;//1表示早餐、2表示中餐、3表示晚餐
    private boolean initialized = false;
    private ArrayList<Map<String, String>> dataList = new ArrayList<>();
    private AdapterSimple adapter;
    private String statEventId = "ADa_dishrecommend";
    private String tabName = "";
    private WeekListAdControl adControl;//广告控制器
    private TimeDish activity;

    public TimeView(Context context) {
        super(context);
        initView(context);
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public TimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.a_time_fragment, this, true);
    }


    /**
     * timeType is also sent as the request parameter. A value outside 1 to 3 leaves tabName empty,
     * so click stats carry an empty tab label.
     */
    public void setTimeData(TimeDish activity, int timeType) {
        this.activity = activity;
        this.timeType = timeType;
        bindViews();
        switch (this.timeType) {
            case 1:
                tabName = "早餐tab";
                break;
            case 2:
                tabName = "午餐tab";
                break;
            case 3:
                tabName = "晚餐tab";
                break;
            default:
                break;
        }
    }

    private void bindViews() {
        listView = (DownRefreshList) findViewById(R.id.refresh_listView);
        loadManager = activity.loadManager;
    }

    /**
     * 初始化数据
     */
    public void initData() {
        adapter = new AdapterSimple(listView, dataList, R.layout.dish_item,
                new String[]{"name", "info", "img", "favorites", "favorImg", "all_click", "clickImg","isAd"},
                new int[]{R.id.item_name, R.id.item_info, R.id.item_img, R.id.item_favor, R.id.item_favor_img, R.id.item_look, R.id.item_look_img,R.id.item_ad}) {
            // These are computed once, when the adapter is built, not on each getView call.
            int dishHeight = Tools.getDimen(activity, R.dimen.dp_195);
            int adHeight = (int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 720 / 1280.0f);

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                convertView = super.getView(position, convertView, parent);
                RelativeLayout img = (RelativeLayout) convertView.findViewById(R.id.item_img_layout);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img.getLayoutParams();
                final String index = dataList.get(position).get("index");
                // Rows carrying an "index" value use the display-derived adHeight, other rows the
                // fixed dp_195 dishHeight. For a 1080 px wide screen, adHeight = 1080 * 720 / 1280
                // = 607 px.
                lp.height = TextUtils.isEmpty(index) ? dishHeight : adHeight;
                /**
                 * 菜谱与广告点击事件控制
                 */
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row opens the dish page only when it has neither "index" nor "isAd".
                        // So an "isAd" row without "index" keeps the dish height but still routes
                        // its clicks to the ad controller.
                        if (TextUtils.isEmpty(index) && TextUtils.isEmpty(dataList.get(position).get("isAd"))) {
                            XHClick.mapStat(activity, statEventId,tabName,"页面点击量");
                            Intent itDish = new Intent(activity, DishDetail.class);
                            itDish.putExtra("code", dataList.get(position).get("code"));
                            activity.startActivity(itDish);
                        } else {
                            adControl.onAdClick(dataList.get(position), v);
                        }
                    }
                });
                // This runs on every bind of an indexed row, so scrolling a row back into view
                // reports it again.
                if(!TextUtils.isEmpty(index)) {
                    adControl.onAdShow(dataList.get(position), convertView);
                }
                return convertView;
            }
        };

        // The adapter above is rebuilt on every call. The ad controller and the load listeners are
        // wired only on the first call.
        if (initialized)
            return;
        adControl = new WeekListAdControl();
        adControl.loadAd(activity, "timeID", GdtAdTools.timeDishAdId);
        adControl.setAdLoadCallBack(new ListAdControl.AdLoadCallBack() {

            @Override
            public void loadSucess() {
                // The merged list from the ad controller replaces dataList, which getView and the
                // click handlers then index by position.
                dataList = adControl.getAdvertAndDishData(dataList, false);
                adapter.notifyDataSetChanged();
            }
        });
        loadManager.showProgressBar();
        // The first listener calls setRequest(false) to fetch the next page. The second calls
        // setRequest(true) to reload from page 1.
        loadManager.setLoading(listView, adapter, true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequest(false);
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequest(true);

            }
        });
        initialized = true;
    }

    private void setRequest(final boolean isDownRefresh) {
        // For example, a refresh sets page to 1, and the next load-more makes it 2. A first
        // load-more from the initial 0 also gives 1.
        page = (isDownRefresh ? 1 : page + 1);
        // Before the answer arrives, state 50 and -1 counts are passed, together with whether the
        // list is still empty.
        loadManager.changeMoreBtn(listView, 50, -1, -1, page, dataList.size() == 0);
        ReqEncyptInternet.in().doEncypt(StringManager.timeDishUrl, "timeType=" + timeType + "&page=" + page, new InternetCallback(activity) {
            @Override
            public void loaded(int state, String netUrl, Object returnObj) {
                int size = 0;
                // Only states of 50 or more merge data. Below that, size stays 0 and the list is
                // left unchanged.
                if (state >= 50) {
                    if (isDownRefresh) {
                        // Rows are cleared only after a successful answer, so a failed refresh
                        // keeps the rows already shown.
                        dataList.clear();
                    }
                    ArrayList<Map<String, String>> list = UtilString.getListMapByJson(returnObj);
                    size = list.size();
                    for (int i = 0; i < list.size(); i++) {
                        dataList.add(list.get(i));
                    }
                    // isDownRefresh tells the ad controller that the dish rows restarted from page
                    // 1.
                    dataList = adControl.getAdvertAndDishData(dataList, isDownRefresh);
                    adapter.notifyDataSetChanged();
                }
                // The first answered load fixes totalCount. After a failed first load it stays 0,
                // so the next load sets it again.
                if (totalCount == 0)
                    totalCount = size;
                loadManager.hideProgressBar();
                // page takes whatever changeMoreBtn returns, so the next load-more counts from
                // that value, not from the one sent.
                page = loadManager.changeMoreBtn(listView, state, totalCount, size, page, dataList.size() == 0);
                if (isDownRefresh) {
                    // This runs only for refreshes, after the new rows are in place, and then ends
                    // the pull-refresh state.
                    listView.setSelection(1);
                    listView.onRefreshComplete();
                }
            }

        });
    }

}
