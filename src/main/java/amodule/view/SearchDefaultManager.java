/*
 * Shows the default search panel with hot words and recent history, each read from Config and
 * capped at 10 entries. show() refills both lists and posts a message to handler, whose
 * handleMessage builds the two tables through SetDataView. Tapping an entry records a stat, hides
 * the keyboard and passes the word to the shared OnSearchListener. The clear button wipes stored
 * history and hides its section. initData runs in the constructor because show needs the lists and
 * the handler it creates.
 */
package amodule.view;

import acore.Logic.SetDataView;
import acore.override.adapter.AdapterSimple;
import acore.tools.ToolsDevice;

import amodule.activity.HomeSearch;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import com.baotangshipu.R;

import config.Config;

import java.util.ArrayList;
import java.util.Map;

import third.umeng.XHClick;

public class SearchDefaultManager implements View.OnClickListener {
    private Activity activity;
    private Handler handler;
    private SearchNoDataManager.OnSearchListener listener;
    private TableLayout hotTable;
    private TableLayout historyTable;
    private ArrayList<Map<String,String>> hotData;
    private ArrayList<Map<String,String>> historyData;

    /**
     * Wires the clear button at once, so the activity's layout must already hold these views.
     */
    public SearchDefaultManager(Activity _activity , @NonNull SearchNoDataManager.OnSearchListener _listener){
        activity = _activity;
        listener = _listener;
        hotTable = (TableLayout) activity.findViewById(R.id.a_search_default_hotsearch);
        historyTable = (TableLayout) activity.findViewById(R.id.a_search_default_histrory);
        activity.findViewById(R.id.a_search_default_history_clear).setOnClickListener(this);
        initData();
    }

    /**
     * Reads the panel root's visibility rather than keeping its own flag.
     */
    public boolean isShow(){
        return activity.findViewById(R.id.a_search_default).getVisibility() == View.VISIBLE;
    }

    public void show() {
        activity.findViewById(R.id.a_search_default).setVisibility(View.VISIBLE);
        // Old cells are removed before rebuilding; without this, each show would append a second
        // copy of every row.
        hotTable.removeAllViews();
        historyTable.removeAllViews();
        hotData.clear();
        historyData.clear();
        hotData.addAll(Config.getConfig().getSeachData(activity,10));
        historyData.addAll(Config.getConfig().getSeachHistoryData(activity,10));
        // The tables are built in handleMessage. The no-argument Handler is tied to the looper of
        // the thread that created it in initData, so the build runs there on a later pass of that
        // loop.
        handler.sendEmptyMessage(0);
    }

    public void hind(){
        activity.findViewById(R.id.a_search_default).setVisibility(View.GONE);
    }

    private void initData() {
        hotData = new ArrayList<>();
        historyData = new ArrayList<>();
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A new adapter is made on each message over the lists as they stand at that
                // moment.
                AdapterSimple hotAdapter=new AdapterSimple(hotTable,hotData,R.layout.a_search_nodata_item,new String[]{"name"},new int[]{R.id.name});
                SetDataView.view(hotTable,5,hotAdapter,null,new SetDataView.ClickFunc[]{new SetDataView.ClickFunc() {
                    @Override
                    public void click(int index, View view) {
                        XHClick.mapStat(activity,HomeSearch.statPageId,"热门搜索","");
                        ToolsDevice.keyboardControl(false,activity,activity.findViewById(R.id.a_search_default));
                        // The index is looked up in hotData when the tap happens, so it reflects
                        // the last show.
                        listener.onSearch(hotData.get(index).get("name"));
                    }
                }},ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                // Without history the whole history section is hidden, not just its table.
                if (historyData.size() > 0) {
                    activity.findViewById(R.id.a_search_default_history).setVisibility(View.VISIBLE);
                    AdapterSimple historyAdapter=new AdapterSimple(historyTable,historyData,R.layout.a_search_default_history_item,new String[]{"name"},new int[]{R.id.name});
                    SetDataView.view(historyTable,1,historyAdapter,null,new SetDataView.ClickFunc[]{new SetDataView.ClickFunc() {
                        @Override
                        public void click(int index, View view) {
                            XHClick.mapStat(activity,HomeSearch.statPageId,"最近搜索","");
                            ToolsDevice.keyboardControl(false,activity,activity.findViewById(R.id.a_search_default));
                            listener.onSearch(historyData.get(index).get("name"));
                        }
                    }},ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    activity.findViewById(R.id.a_search_default_history).setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.a_search_default_history_clear:
                XHClick.mapStat(activity,HomeSearch.statPageId,"清空搜索","");
                // Stored history is cleared, but historyData and its rows stay in memory until the
                // next show; only the section is hidden.
                Config.getConfig().clearSeachHistoryData(activity);
                activity.findViewById(R.id.a_search_default_history).setVisibility(View.GONE);
                break;
        }
    }
}
