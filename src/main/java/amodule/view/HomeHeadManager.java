/*
 * Builds and drives the home list header: a search entry, an auto-scrolling pager of recommended
 * dishes with a caption and dot hints, and a grid of hot-category tabs. getHeadView must run
 * first, since it inflates the layout and creates the handler and timer that setData's page and
 * tab setup rely on. A timer thread posts a message every five seconds and the main-thread handler
 * advances the pager. Manual swipes update currentPage through the page listener, so both paths
 * share one counter. showPage loads each page's image only when that page is shown and ties it to
 * its URL through a view tag.
 */
package amodule.view;

import acore.Logic.AppCommon;
import acore.Logic.SetDataView;

import amodule.activity.AllClassisfy;
import amodule.activity.HomeSearch;
import amodule.activity.main.Main;
import amodule.adapter.AdapgerViewPager;
import amodule.adapter.AdapterHotClass;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.baotangshipu.R;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.animation.GlideAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import plug.basic.LoadImage;
import plug.basic.SubBitmapTarget;

import third.umeng.XHClick;

import xh.basic.tool.UtilImage;

/**
 * 首页headview 管理类
 */
public class HomeHeadManager {
    private Activity activity;
    private View headView;
    //推荐菜Views
    private ViewPager headViewPager;
    private TextView recommendNameText;
    //推荐菜viewpger状态
    private ArrayList<View> pageImageViews;
    private Timer pageTimer;
    private Handler pageHandler;
    /**
     * Shared by the timer handler and onPageSelected; the handler only increments it and takes it
     * modulo the page count before use.
     */
    private int currentPage=0;
    private boolean autoScrollStarted = false;
    //热门标签
    private ArrayList<Map<String,String>> tabDataList;
    //推荐item颜色
    private String[] tab_colors ={"#ffea8080","#ffcda22e","#ff80b541","#ff6bd2db","#ffc9893d",
            "#ffd47964","#ff7678cf","#ffc9893d","#ff66dedf","#ff7678cf","#ff80b641","#ff666666"};
    //推荐菜
    private ArrayList<Map<String,String>> headDataList;
    //推荐菜滑动点
    private LinearLayout hintLayout;
    private String statKey = "a_index";

    public HomeHeadManager(Activity act) {
        this.activity = act;
    }

    /**
     * 获取headview
     */
    public View getHeadView() {
        // Inflated without a parent, so the caller attaches it; each call builds a new view and
        // replaces headView.
        headView = LayoutInflater.from(activity).inflate(R.layout.a_home_listview_head, null, false);
        //搜索框
        headView.findViewById(R.id.home_listview_head_seach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XHClick.mapStat(activity,statKey,"搜索框","");
                Intent it = new Intent(activity, HomeSearch.class);
                activity.startActivity(it);
            }
        });
        //推荐菜标题
        recommendNameText = (TextView) headView.findViewById(R.id.home_listview_head_recomend_name);
        hintLayout = (LinearLayout) headView.findViewById(R.id.home_listview_head_hint);
        // Each timer tick moves to the next page and wraps with the page count; for example, with
        // 6 pages currentPage 5 goes to 6 and shows page 0.
        pageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                int position = ++currentPage % pageImageViews.size();
                headViewPager.setCurrentItem(position);
                showPage(position);
                super.handleMessage(msg);
            }
        };
        // The timer is created here but scheduled only in startAutoScroll, once there is at least
        // one page.
        pageTimer = new Timer();
        return headView;
    }

    /**
     * 开始自动滚动推荐菜
     */
    private void startAutoScroll(){
        autoScrollStarted = true;
        TimerTask pageTask = new TimerTask() {
            @Override
            public void run() {
                // Once the page is closed the timer stops, so its thread no longer holds the activity.
                if (activity.isFinishing()) {
                    pageTimer.cancel();
                    return;
                }
                pageHandler.sendEmptyMessage(1);
            }
        };
        // First tick after 5 s, then every 5 s; the task runs on the timer thread, so it posts to
        // pageHandler rather than touching the pager itself.
        pageTimer.schedule(pageTask, 5 * 1000, 5 * 1000);
    }

    /**
     * 设置headview的数据源
     */
    public void setData(ArrayList<Map<String,String>> headDataLists,ArrayList<Map<String,String>> tabDatas){
        // The caller's tab list is modified: a "更多" entry is appended, which initTabs treats as
        // the last position. initPages and initTabs read headView, so getHeadView must already
        // have run.
        this.headDataList = headDataLists;
        this.tabDataList = tabDatas;
        Map<String,String> map = new HashMap<>();
        map.put("name","更多");
        map.put("appurl","更多");
        this.tabDataList.add(map);
        initPages();
        initTabs();
    }

    /**
     * 初始化推荐菜
     */
    private void initPages() {
        pageImageViews = new ArrayList<>();
        // One ImageView per recommended dish; its picture is loaded later by showPage, when that
        // page is shown.
        for (int i=0; i<headDataList.size(); i++) {
            ImageView image = new ImageView(activity);
            final int index = i;
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XHClick.mapStat(activity,statKey,"三餐推荐", "");
                    AppCommon.openUrl(activity,headDataList.get(index).get("appurl"));
                }
            });
            pageImageViews.add(image);
        }
        headViewPager = (ViewPager)headView.findViewById(R.id.home_listview_head_viewpager);
        headViewPager.setAdapter(new AdapgerViewPager(pageImageViews));
        headViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Keeps the shared counter in step with swipes, so the next timer tick continues
                // from the page the user chose.
                currentPage = position;
                showPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // With no recommended items there is no page to show or scroll to.
        if (pageImageViews.isEmpty()) return;
        showPage(currentPage);
        startAutoScroll();
    }

    /**
     * 显示当前page的小圆圈和图片描述以及图片
     */
    private void showPage(final int index){
        if(activity!=null){
            ImageView image = (ImageView) pageImageViews.get(index);
            final String url = headDataList.get(index).get("img");
            // The tag records which URL this view now expects, so getTarget can drop a bitmap that
            // arrives for an earlier request.
            image.setTag(R.string.tag, url);
            BitmapRequestBuilder<GlideUrl, Bitmap> load = LoadImage.with(activity).load(url).setPlaceholderId(R.drawable.bg_round_user_icon)
                    .setErrorId(R.drawable.bg_round_user_icon).build();
            // A null builder skips the load, and the view keeps whatever it showed before.
            if(load != null)load.into(getTarget(image, url));
        }
        recommendNameText.setText("今日推荐："+headDataList.get(index).get("name"));
        // The hint bar's first six children are coloured: the one at index gets opaque orange, the
        // rest the same colour with zero alpha, so they show nothing; with index 2, only child 2
        // is lit.
        for (int i=0; i<6; i++) {
            View view = hintLayout.getChildAt(i);
            if(i==index)
                view.setBackgroundColor(Color.parseColor("#ff6c00"));
            else
                view.setBackgroundColor(Color.parseColor("#00ff6c00"));
        }
    }

    public SubBitmapTarget getTarget(final ImageView imageView, final String url) {
        return new SubBitmapTarget() {
            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                showBitmap((Bitmap) resource, glideAnimation);
            }

            public void showBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                final Object tag = imageView.getTag(R.string.tag);
                // A result whose URL no longer matches the view's tag is ignored, as is a null
                // bitmap.
                if (!tag.equals(url)) return;
                if (resource == null) return;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                UtilImage.setImgViewByWH(imageView, resource, 0, 0, false);
            }
        };
    }

    /**
     * 初始化标签
     */
    private void initTabs(){
        TableLayout mListTab = (TableLayout) headView.findViewById(R.id.home_listview_head_tablayout);
        SetDataView.view(mListTab, 4, new AdapterHotClass(mListTab,tabDataList, tab_colors, R.layout.a_home_listview_head_tab_item,
                new String[]{"name"}, new int[]{R.id.home_head_tab_item_name}), null, new SetDataView.ClickFunc[]{new SetDataView.ClickFunc() {
            @Override
            public void click(int position, View v) {
                String name=tabDataList.get(position).get("name");
                XHClick.mapStat(activity,statKey,"热门分类",name);
                // The "更多" entry appended by setData sits last, so it switches the main screen to
                // the category tab; any other tab opens search with its name as the "s" extra.
                if(position == tabDataList.size()-1 ){
                    Main.instance.setCurrentTabByClass(AllClassisfy.class);	//调用父类Activity,
                }else {
                    Intent it = new Intent(activity,HomeSearch.class);
                    it.putExtra("s",name);
                    activity.startActivity(it);
                }
            }
        }}, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
