/*
 * Builds the home list header: a looping banner of three meal pages with indicator dots, two
 * shortcut tiles, and a grid of hot categories ending in a "more" cell. The constructor inflates
 * the layout and runs initViews before initData, because initData fills the pager, indicator and
 * table that initViews looks up. Banners first show local drawables. An encrypted request then
 * fills bannerData, and its callback reloads a network image over each banner view. At build time
 * the clock picks the starting banner, and currentPage, bannerViews and bannerData are shared by
 * the pager listener, the adapter and the network callback.
 */
package amodule.view;

import acore.Logic.AppCommon;
import acore.Logic.SetDataView;
import acore.override.adapter.AdapterSimple;
import acore.tools.StringManager;
import acore.tools.Tools;
import acore.tools.ToolsDevice;

import amodule.activity.AllClassisfy;
import amodule.activity.HotDish;
import amodule.activity.TimeDish;
import amodule.activity.WeekDish;
import amodule.activity.main.Main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.baotangshipu.R;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.animation.GlideAnimation;

import config.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import plug.basic.InternetCallback;
import plug.basic.LoadImage;
import plug.basic.ReqEncyptInternet;
import plug.basic.SubBitmapTarget;

import third.umeng.XHClick;

/**
 * 主页header的view管理，包括三餐，banner，本周流行等
 */

public class HomeHeaderViewManager
{
    /**
     * Same resource id that loadBannerImage and getTarget use as the view tag key for the URL an
     * image view is waiting on.
     */
    public static final int TAG_KEY = R.string.tag;

    private View headerView;
    private Activity activity;

    private ViewPager bannerPager;
    private LinearLayout pagerIndicator;
    private TableLayout categoryTable;

    /**
     * saveType, defaultImageRes and scaleType are read each time an image request is built or a
     * bitmap is shown. Changes made after construction therefore affect only the later network
     * reload of the banners.
     */
    public String saveType = "cache";
    public int defaultImageRes=R.drawable.i_nopic;
    public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    private ArrayList<Map<String,String>> categoryList;
    private ArrayList<Map<String,String>> categories;
    /**
     * One inflated page per entry of bannerResIds, in the same order; the pager adapter and the
     * network callback both index into it.
     */
    private ArrayList<View> bannerViews = new ArrayList<>();

    /**
     * Real banner index 0..2, not the virtual pager position.
     */
    private int currentPage = 0;

    /**
     * Empty until the banner request succeeds; loadBannerImage skips any position past its size.
     */
    private ArrayList<Map<String,String>> bannerData = new ArrayList<>();

    private String statEventId="ADa_index";

    /**
     * Its length sets the number of banner pages and indicator dots. Indices 0, 1 and 2 are
     * treated as breakfast, lunch and dinner by the click handler and selectTimeBanner.
     */
    private int[] bannerResIds={
            R.drawable.homebanner_one,
            R.drawable.homebanner_two,
            R.drawable.homebanner_three
    };

    String [] categoryNames={
            "家常菜","川菜","凉菜","素菜","煲汤","下饭菜","烘培"
    };

    boolean isInit = false;


    public HomeHeaderViewManager(Activity activity) {
        this.activity=activity;
        headerView= LayoutInflater.from(activity).inflate(R.layout.a_home_listview_header_new,null);
        initViews();
        initData();
    }

    private void initViews(){
        FrameLayout caipuWeek=(FrameLayout) headerView.findViewById(R.id.caipu_week);
        FrameLayout caipuHot =(FrameLayout) headerView.findViewById(R.id.caipu_hot);
        int windowWidth= ToolsDevice.getWindowPx(activity).widthPixels;
        // Two tiles share a row with side padding and a gap between them. For example, with a
        // 1080px screen, dp_20 at 60px and dp_13 at 39px, the width is (1080-120-39)/2 = 460 and
        // the height is 460*450/650 = 318.
        int itemWidth=(windowWidth-Tools.getDimen(activity,R.dimen.dp_20)*2-Tools.getDimen(activity,R.dimen.dp_13))/2;
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(itemWidth,itemWidth*450/650);
        caipuWeek.setLayoutParams(params);
        caipuHot.setLayoutParams(params);
        caipuWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XHClick.mapStat(activity, statEventId,"本周流行菜谱","");
                activity.startActivity(new Intent(activity,WeekDish.class));
            }
        });

        caipuHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XHClick.mapStat(activity,statEventId,"热门排行榜","");
                activity.startActivity(new Intent(activity,HotDish.class));
            }
        });

        bannerPager=(ViewPager) headerView.findViewById(R.id.viewpager);
        // The banner keeps a 1125:285 ratio of the screen width, so a 1080px screen gives
        // 1080*285/1125 = 273px.
        RelativeLayout.LayoutParams pagerParams =new RelativeLayout.LayoutParams(windowWidth,windowWidth*285/1125);
        bannerPager.setLayoutParams(pagerParams);

        categoryTable=(TableLayout) headerView.findViewById(R.id.tablayout);
        pagerIndicator=(LinearLayout) headerView.findViewById(R.id.viewpager_position);
        // Hidden until initCategoryTab finds at least one category.
        categoryTable.setVisibility(View.GONE);
    }

    private void initData(){
        loadCategories();
        // initBanners must fill bannerViews before the request starts, since its callback calls
        // bannerViews.get(index) for every banner index.
        initBanners();
        loadBannerData();
    }

    private void loadCategories(){
        categories=new ArrayList<>();
        for (int i = 0,len=categoryNames.length;i< len;i++) {
            Map<String,String>map=new HashMap<>();
            map.put("name",categoryNames[i]);
            categories.add(map);
        }
        // Replaces the list built from categoryNames with the hot categories from config.
        categories = Config.getConfig().getCategoryHot(activity);
        // Capped at seven, so after initCategoryTab appends "more" the grid holds at most eight
        // cells.
        if(categories.size()>7){
            categories = new ArrayList<>(categories.subList(0,7));
        }
        initCategoryTab();
    }

    private void loadBannerData(){
        String url = StringManager.homeBannerUrl;
        ReqEncyptInternet.in().doEncypt(url, "", new InternetCallback(activity) {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                // Only flags of 50 or more are handled. On any other flag the banners keep their
                // local drawables.
                if(flag>=50){
                    bannerData = StringManager.getListMapByJson(returnObj);
                    // Loops over every banner index, and loadBannerImage ignores indices that
                    // bannerData does not cover.
                    for(int index=0;index<bannerResIds.length;index++){
                        loadBannerImage(index,(ImageView) bannerViews.get(index).findViewById(R.id.img_showUrl));
                    }
                }
            }
        });
    }

    private void initBanners(){
        for(int index=0;index<bannerResIds.length;index++){
            View pagerView= LayoutInflater.from(activity).inflate(R.layout.a_home_viewpager_item,null);
            final ImageView bannerImage=(ImageView) pagerView.findViewById(R.id.img_icon);
            // The local drawable is the background of img_icon, while the network image goes into
            // the separate img_showUrl view stacked in the same item.
            bannerImage.setBackgroundResource(bannerResIds[index]);
            final int position = index;
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("zyj", "setOnClickListener");
                    String name = "";
                    // Positions outside 0..2 leave the statistics label empty.
                    switch (position){
                        case 0:
                            name = "早餐banner点击量";
                            break;
                        case 1:
                            name = "午餐banner点击量";
                            break;
                        case 2:
                            name = "晚餐banner点击量";
                            break;
                    }
                    XHClick.mapStat(activity,statEventId,"三餐推荐",name);
                    Intent intent = new Intent(activity, TimeDish.class);
                    // TimeDish receives the real index 0..2, not the virtual pager position.
                    intent.putExtra("index", position);
                    activity.startActivity(intent);
                }
            });
            // bannerData is still empty during construction, so this draws nothing yet;
            // loadBannerData's callback repeats the call once data arrives.
            loadBannerImage(index,(ImageView) pagerView.findViewById(R.id.img_showUrl));
            bannerViews.add(pagerView);
            //下面的小圆点
            ImageView img=new ImageView(activity);
            int padding = Tools.getDimen(activity,R.dimen.dp_3);
            int size = Tools.getDimen(activity,R.dimen.dp_5);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(size,size);
            params.setMargins(padding,0,padding,0);
            img.setLayoutParams(params);
            // Each dot's child index in pagerIndicator equals its banner index, which
            // updateIndicator relies on.
            pagerIndicator.addView(img);
        }

        bannerPager.setAdapter(new AdapgerHomeViewPager(bannerViews));

        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int selectedPage;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the virtual position from the looping adapter back to a real index. For
                // example, position 1073741825 gives 1073741825 % 3 = 2.
                selectedPage =position%bannerViews.size();
                currentPage=selectedPage;
                updateIndicator(selectedPage);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        selectTimeBanner();
    }

    private void selectTimeBanner(){
        SimpleDateFormat dateFormat =new SimpleDateFormat("HH:mm");
        try{
            // Formatting then parsing as HH:mm keeps only the clock time and drops seconds, so
            // 10:00:45 is compared as exactly 10:00.
            Date currentDate=dateFormat.parse(dateFormat.format(new Date()));
            // belongCalendar excludes both ends, so exactly 00:00, 10:00, 14:00 or 22:00 matches
            // no branch. In that case currentPage keeps its previous value, which is 0 at
            // construction.
            if(belongCalendar(currentDate,dateFormat.parse("22:00"),dateFormat.parse("24:00"))
                    ||belongCalendar(currentDate,dateFormat.parse("00:00"),dateFormat.parse("10:00"))){
                currentPage = 0 ; //早餐
            }else if(belongCalendar(currentDate,dateFormat.parse("10:00"),dateFormat.parse("14:00"))){
                currentPage = 1;//午餐
            }else if(belongCalendar(currentDate,dateFormat.parse("14:00"),dateFormat.parse("22:00"))){
                currentPage = 2; //晚餐
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Starting in the middle of the huge virtual range lets the user swipe both ways.
        // Integer.MAX_VALUE/2 is 1073741823, which is divisible by 3, so adding currentPage lands
        // on that same real page.
        bannerPager.setCurrentItem(Integer.MAX_VALUE/2+currentPage);
        updateIndicator(currentPage);
    }

    private void initCategoryTab(){
        if(categories!=null && categories.size()>0) {
            categoryTable.setVisibility(View.VISIBLE);
            // The "more" entry is appended last, and the click handler treats the last position as
            // "more" instead of opening its appurl.
            Map<String, String> more = new HashMap<>();
            more.put("name", "更多");
            more.put("appurl", "更多");
            categories.add(more);
            // 设置标签布局
            String[] from={"name"};
            int[] to={R.id.home_head_tab_item_name};
            AdapterSimple adapter = new AdapterSimple(categoryTable, categories
                    , R.layout.a_home_listview_head_tab_item, from, to);
            SetDataView.view(categoryTable,4, adapter, null, new SetDataView.ClickFunc[]{new SetDataView.ClickFunc() {
                @Override
                public void click(int position, View view) {
                    String name=categories.get(position).get("name");
                    XHClick.mapStat(activity, statEventId,"热门分类",name);
                    // The last cell switches the main screen to the category tab through the
                    // static Main.instance, while every other cell opens its appurl.
                    if (position == categories.size() - 1) {
                        Main.instance.setCurrentTabByClass(AllClassisfy.class);
                    } else {
                        AppCommon.openUrl(activity, categories.get(position).get("appurl"));
                    }
                }
            }}, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }else {
            categoryTable.setVisibility(View.GONE);
        }
    }

    /**
     * 更新指示器的圆点
     * @param current
     */
    private void updateIndicator(int current){
        // Walks every banner index and marks only the one equal to current red.
        int count=bannerResIds.length;
        for (int i=0;i<count;i++){
            if(i==current){
                ((ImageView)pagerIndicator.getChildAt(i)).setBackgroundResource(R.drawable.bg_home_viewpage_position_red);
            }else {
                ((ImageView)pagerIndicator.getChildAt(i)).setBackgroundResource(R.drawable.bg_home_viewpage_position_backgroup);
            }
        }
    }

    private void loadBannerImage(int position,ImageView imageView){
        // Skips the call when no banner data has arrived or the position has no matching entry.
        if(bannerData!=null&&bannerData.size()>0&&position<bannerData.size()){
            String url = bannerData.get(position).get("img");
            if (!TextUtils.isEmpty(url)) {
                // Tagging the view with its URL lets getTarget drop a bitmap that arrives after
                // the view has been tagged with a different URL.
                imageView.setTag(R.string.tag,url);
                BitmapRequestBuilder<GlideUrl, Bitmap> builder = LoadImage.with(activity)
                        .load(url)
                        .setImageRound(0)
                        .setPlaceholderId(defaultImageRes)
                        .setErrorId(defaultImageRes)
                        .setSaveType(saveType)
                        .build();
                // If the loader returns no builder, nothing is requested and the view keeps its
                // current content.
                if (null != builder) {
                    builder.into(getTarget(imageView, url));
                }
            }
        }
    }

    public SubBitmapTarget getTarget(final ImageView imageView, final String url) {
       return new SubBitmapTarget() {
            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                showBitmap((Bitmap) resource, glideAnimation);
            }

            public void showBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // Shows the bitmap only if the view is still waiting for this URL and the resource
                // is not null. scaleType is read at this moment, not when the request started.
                if (imageView.getTag(R.string.tag).equals(url) && null != resource) {
                    imageView.setScaleType(scaleType);
                    imageView.setImageBitmap(resource);
                }
            }
        };
    }

    public View getView(){
        return headerView;
    }

    /**
     * Both comparisons are strict, so a time equal to beginDate or endDate returns false.
     */
    public static boolean belongCalendar(Date currentDate, Date beginDate, Date endDate) {
        Calendar current = Calendar.getInstance();
        current.setTime(currentDate);
        Calendar begin = Calendar.getInstance();
        begin.setTime(beginDate);
        Calendar end = Calendar.getInstance();
        end.setTime(endDate);
        return current.after(begin) && current.before(end);
    }

    public void hideCaidanLinear(){
        // Hides or shows the caidan_linear block inside the header.
        headerView.findViewById(R.id.caidan_linear).setVisibility(View.GONE);
    }

    public void showCaidanLinear(){
        headerView.findViewById(R.id.caidan_linear).setVisibility(View.VISIBLE);
    }

    /**
     * Finite adapter: one page per view, added to the pager on instantiate and removed on destroy.
     */
    public class pagerAdapter extends PagerAdapter{
        private ArrayList<View> views;

        public pagerAdapter(ArrayList<View> views) {
            this.views=views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view==o;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager)container).addView(views.get(position));
            return views.get(position);
        }
    }

    /**
     * Looping adapter that reports Integer.MAX_VALUE pages and maps each virtual position onto the
     * few real views by modulo.
     */
    public class AdapgerHomeViewPager extends PagerAdapter{
        private ArrayList<View> views;

        public AdapgerHomeViewPager(ArrayList<View> views) {
            this.views=views;
        }

        @Override
        public int getCount() {
            //数量无穷大
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view==o;
        }

        /**
         * Leaves the view attached. instantiateItem detaches it when the same real view is needed
         * for another virtual position.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int currentPosition=position%views.size();
            // Shifts a negative remainder into 0..size-1.
            if(currentPosition<0){
                currentPosition=currentPosition+views.size();
            }
            View v=views.get(currentPosition);
            ViewParent viewParent=v.getParent();
            // An Android View can have only one parent, and addView throws if it is still
            // attached. With three views reused across many positions, the view must be removed
            // from its old parent first.
            if (viewParent!=null){
                ViewGroup parent = (ViewGroup) viewParent;
                parent.removeView(v);
            }
            container.addView(v);
            return v;
        }
    }
}
