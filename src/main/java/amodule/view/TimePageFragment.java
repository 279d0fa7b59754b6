/*
 * One page of a paged time-dish list, with its type taken from the ARG_PAGE argument set by
 * newInstance. The list is set up lazily: tryInitList runs initList only once the view exists and
 * the page is visible, whichever comes last, and listInitialized stops it repeating for that view.
 * Loading goes through the host TimeDish's loadManager, whose listeners call loadData to refresh
 * or fetch the next page, and each reply replaces or extends dataList.
 */
package amodule.view;

import acore.Logic.load.LoadManager;
import acore.override.adapter.AdapterSimple;
import acore.tools.StringManager;
import acore.widget.DownRefreshList;

import amodule.activity.TimeDish;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baotangshipu.R;

import java.util.ArrayList;
import java.util.Map;

import plug.basic.InternetCallback;
import plug.basic.ReqEncyptInternet;

import xh.basic.tool.UtilString;

public class TimePageFragment extends Fragment {
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Set from setUserVisibleHint; one of the two conditions tryInitList waits for.
     */
    protected boolean pageVisible;
    protected boolean viewCreated = false;

    private int pageType;
    /**
     * Starts at 0; a refresh sets it to 1 and each next-page load adds one.
     */
    private int page = 0;
    /**
     * Taken from the first reply's row count; while that count is 0 it stays 0 and a later reply
     * sets it.
     */
    private int firstPageSize;
    private TimeDish activity;
    private DownRefreshList listView;
    private View rootView;
    private LoadManager loadManager = null;
    private AdapterSimple adapter;
    private ArrayList<Map<String, String>> dataList = new ArrayList<>();
    private boolean listInitialized = false;

    /**
     * 返回一个这个Fragment实例，给他一个int值作为页面编号
     */
    public static TimePageFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        TimePageFragment fragment = new TimePageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is expected to be non-null, as it is for instances made through
        // newInstance.
        pageType = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a TimeDish; any other activity makes this cast throw.
        this.activity = (TimeDish) activity;
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.a_time_fragment, container ,false);
        listView = (DownRefreshList) rootView.findViewById(R.id.refresh_listView);
        loadManager = activity.loadManager;
        // Reset with each new view, so a recreated view gets its list set up again.
        listInitialized = false;
        viewCreated = true;
        tryInitList();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can arrive before onCreateView. tryInitList then waits, and onCreateView finishes
        // the setup.
        if (getUserVisibleHint()) {
            pageVisible = true;
            updateProgress();
        } else {
            pageVisible = false;
            onHidden();
        }
    }

    protected void updateProgress() {
        tryInitList();
        // loadManager is null until onCreateView has run.
        if (loadManager != null) {
            if (dataList.size() == 0)
                loadManager.showProgressBar();
            else
                loadManager.hideProgressBar();
        }
    }

    protected void onHidden() {
    }

    protected void tryInitList() {
        if (viewCreated && pageVisible && !listInitialized) {
            initList();
        }
    }

    private void initList() {
        adapter = new AdapterSimple(listView, dataList,R.layout.a_home_good_dish_item,
                new String[]{"name", "info","img",}, new int[]{R.id.a_home_good_dish_item_name,
                R.id.a_home_good_dish_item_info,R.id.a_home_good_dish_item_img});
        if(!listInitialized){
            loadManager.showProgressBar();
            // The first listener loads the next page and the second refreshes.
            loadManager.setLoading(listView,adapter,true,
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            loadData(false);
                        }
                    }, new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            loadData(true);
                        }
                    });
            listInitialized = true;
        }
    }

    /**
     * 加载数据
     * @param isUP 是否主动下拉刷新
     */
    private void loadData(final boolean isUP) {
        if(isUP){
            page = 1;
        }else{
            page ++;
        }
        // Called with flag 50 and -1 counts before the request; it is called again with the real
        // flag and counts when the reply arrives.
        loadManager.changeMoreBtn(50,-1,-1,page,dataList.size()==0);
        String path = StringManager.timeDishUrl;
        // Both values are ints, so the query string needs no escaping.
        String keyStr="timeType="+pageType+"&page="+page;
        ReqEncyptInternet.in().doEncypt(path, keyStr, new InternetCallback(activity) {
            @Override
            public void loaded(int flag, String url, Object object) {
                loadManager.loadOver(flag, 1, true);
                int showCount=0;
                if(flag>=50){
                    ArrayList<Map<String,String>> myData=UtilString.getListMapByJson(object);
                    showCount=myData.size();
                    // Rows are cleared only on a successful refresh, so a failed one keeps the old
                    // list.
                    if(isUP) dataList.clear();
                    for (int i = 0; i < myData.size(); i++) {
                        dataList.add(myData.get(i));
                    }
                    adapter.notifyDataSetChanged();
                    // After a refresh the list is moved just past its first header row.
                    if (isUP) listView.setSelection(1);
                }
                loadManager.hideProgressBar();
                if (firstPageSize == 0) {
                    firstPageSize = showCount;
                }
                // The reply's row count is passed as both page size and shown count, and the
                // returned page number replaces page.
                page=loadManager.changeMoreBtn(flag,showCount,showCount,page,dataList.size()==0);
                listView.onRefreshComplete();
            }
        });
    }
}
