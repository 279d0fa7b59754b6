/*
 * Home tab screen that fetches a single page of dish entries from the home dish-list API and shows
 * them in a ListView with a header, a food footer and a back-to-top button. onCreate builds the
 * header, footer and adapter before the first request, so the callback can call headerManager and
 * dishAdapter. The network callback fills the shared dishList, merges ads into it and refreshes
 * the adapter. The loading flag keeps onCreate and onResume from sending overlapping requests.
 */
package amodule.activity.main;

import acore.override.activity.MainBaseActivity;
import acore.tools.StringManager;

import amodule.activity.HomeSearch;
import amodule.adapter.AdapterHomeCaiDan;
import amodule.view.HomeAdControl;
import amodule.view.HomeHeaderViewManager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.baotangshipu.R;

import java.util.ArrayList;
import java.util.Map;

import plug.basic.InternetCallback;
import plug.basic.ReqEncyptInternet;

import third.umeng.XHClick;

//主页
public class MainHomePageNew extends MainBaseActivity implements View.OnClickListener {
    private View backToTopView;
    private ListView dishListView;
    private HomeHeaderViewManager headerManager;
    private AdapterHomeCaiDan dishAdapter;
    /**
     * Page id passed to XHClick.mapStat for click statistics on this screen.
     */
    private String statPageId = "ADa_index";

    /**
     * 菜谱数据
     */
    private ArrayList<Map<String, String>> dishList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("", 0, 0, R.layout.a_main_home);
        // Registers this page in the host's tab map under a fixed key, only when the host and its
        // map exist.
        if (Main.instance != null && Main.instance.tabPages != null) {
            Main.instance.tabPages.put("MainHomePageNew", this);
        }

        initViews();
        initAdapter();
        loadDishList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries the load when an earlier request failed or returned nothing, because a failed
        // load leaves the list empty.
        if (dishList.isEmpty())
            loadDishList();
    }

    private void initViews() {
        findViewById(R.id.title_so_linear).setOnClickListener(this);
        dishListView = (ListView) findViewById(R.id.home_listview);
        backToTopView = findViewById(R.id.home_gotop);
    }

    private void initAdapter() {
        headerManager = new HomeHeaderViewManager(this);
        dishListView.addHeaderView(headerManager.getView());
        LayoutInflater inflater = LayoutInflater.from(this);
        View footer = inflater.inflate(R.layout.a_home_food, null);
        dishListView.addFooterView(footer);

        dishAdapter = new AdapterHomeCaiDan(dishListView, this, dishList);
        dishAdapter.setHomeAdapterCallBack(new AdapterHomeCaiDan.HomeAdapterCallBack() {
            @Override
            public void getPosition(int position) {
                // Positions 0 and 1 hide the back-to-top button and any later position shows it,
                // so e.g. position 2 makes it visible.
                if (position < 2) {
                    backToTopView.setVisibility(View.GONE);
                } else {
                    backToTopView.setVisibility(View.VISIBLE);
                }
            }
        });

        dishListView.setAdapter(dishAdapter);
        backToTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the button right away instead of waiting for the next position callback
                // from the adapter.
                backToTopView.setVisibility(View.GONE);
                dishListView.setSelection(0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_so_linear:
                XHClick.mapStat(this, statPageId, "搜索框", "");
                startActivity(new Intent(this, HomeSearch.class));
                break;
        }
    }

    /**
     * Set before a request is sent and cleared in its callback whatever the flag, so only one
     * request runs at a time.
     */
    boolean loading = false;

    /**
     * 加载接口数据
     */
    private void loadDishList() {
        if (!loading) {
            loading = true;
            String url = StringManager.apiHomeDishList;
            // Always asks for page 1 with 10 items; there is no paging beyond the first page.
            String localData = "size=10&page=1";
            ReqEncyptInternet.in().doEncypt(url, localData, new InternetCallback(this) {

                @Override
                public void loaded(int flag, String url, Object returnObj) {
                    // Flags of 50 or above count as success; on any lower flag the list is left as
                    // it was.
                    if (flag >= 50) {
                        if (headerManager != null)
                            headerManager.showCaidanLinear();
                        ArrayList<Map<String, String>> list = StringManager.getListMapByJson(returnObj);
                        int size = list.size();
                        Log.i("zyj", "数据：：" + size);
                        for (int i = 0; i < size; i++) {
                            Map<String, String> map = list.get(i);
                            // Rewrites the count into a display label, e.g. num "12" becomes
                            // "#12道菜谱#".
                            map.put("num", "#" + map.get("num") + "道菜谱#");
                            dishList.add(map);
                        }
                        // Ad entries are merged into the dish list after the dishes are appended,
                        // and the result replaces dishList.
                        dishList = HomeAdControl.getInstance().getAdvertAndDishData(dishList);
                        dishAdapter.notifyDataSetChanged();
                    }
                    loading = false;
                }
            });
        }
    }
}
