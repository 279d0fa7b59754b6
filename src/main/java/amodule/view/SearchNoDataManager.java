/*
 * Shows the no-results panel with up to 4 hot words from Config; tapping one passes its name to
 * OnSearchListener. The first show fetches the words on a background thread and then posts to
 * handler, while later shows reuse dataList and only post. handleMessage rebuilds the table with a
 * fresh adapter each time.
 */
package amodule.view;

import acore.Logic.SetDataView;
import acore.override.adapter.AdapterSimple;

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

public class SearchNoDataManager {
    private Activity activity;
    private OnSearchListener listener;//点击搜索历史或者搜索热词时的回调
    private Handler handler;
    private ArrayList<Map<String,String>> dataList;
    private TableLayout table;
    private AdapterSimple adapter;
    public SearchNoDataManager(Activity _activity,@NonNull OnSearchListener _listener){
        activity = _activity;
        listener = _listener;
        table = (TableLayout) activity.findViewById(R.id.a_search_nodata_tablayout);
        initHandler();
    }

    public void show(){
        activity.findViewById(R.id.a_search_nodata).setVisibility(View.VISIBLE);
        // The table is emptied before rebuilding so repeated shows do not stack rows.
        table.removeAllViews();
        // dataList is created in initHandler, so the size check decides whether to fetch. If a
        // fetch returns nothing, the next show fetches again.
        if(dataList == null || dataList.size() < 1){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    dataList.addAll(Config.getConfig().getSeachData(activity,4));
                    handler.sendEmptyMessage(0);
                }
            }).start();
        }else {
            handler.sendEmptyMessage(0);
        }
    }

    private void initHandler(){
        dataList = new ArrayList<>();
        // Created on the constructing thread, so the table is built on that thread's looper even
        // when the message comes from the worker thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                adapter=new AdapterSimple(table,dataList,R.layout.a_search_nodata_item,new String[]{"name"},new int[]{R.id.name});
                SetDataView.view(table,4,adapter,null,new SetDataView.ClickFunc[]{
                        new SetDataView.ClickFunc() {
                            @Override
                            public void click(int index, View view) {
                                // The word is read from dataList by the tapped cell's index.
                                listener.onSearch(dataList.get(index).get("name"));
                            }
                        }
                },ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
    }

    public void hind(){
        activity.findViewById(R.id.a_search_nodata).setVisibility(View.GONE);
    }

    public interface OnSearchListener {
        void onSearch(String key);
    }
}
