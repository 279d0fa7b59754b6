/*
 * Builds a two-pane category browser: a left list of top-level categories and a right pane of
 * grouped sub-items laid out as tables. The category JSON comes from the config as ingredient data
 * when type is MODE_INGREDIENT and as dish data otherwise. init runs once and parses the left
 * data, binds the left list, and sends handler message 1. That message rebuilds the right pane for
 * selectedIndex, then after a short delay scrolls both panes, shows the root and calls the load
 * listener. Tapping a left item re-highlights it and sends the same message. Tapping a right cell
 * logs a statistic and opens HomeSearch with the cell's name.
 */
package amodule.view;

import acore.Logic.AppCommon;
import acore.Logic.SetDataView;
import acore.override.adapter.AdapterSimple;
import acore.tools.Tools;
import acore.tools.ToolsDevice;

import amodule.activity.HomeSearch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.baotangshipu.R;

import config.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import third.umeng.XHClick;

import xh.basic.tool.UtilString;

public class ClassView {

	private ListView leftList;// 左属性列表
	private ScrollView rightScroll; //右gridView嵌套在srollView中。方便滑动
	private LinearLayout rightContent;// 右内容视图
	/**
	 * Holds the same map objects as classList; loadLeftData adds "title" (copied from "name") and
	 * "select" to each, where "1" marks the highlighted row and "0" the rest.
	 */
	private ArrayList<Map<String, String>> leftItems;// 左边的数据
	/**
	 * One inner list per first-level group of the selected category, rebuilt by loadRightData on
	 * each selection; renderRightView strips each list's leading header map before binding it.
	 */
	private ArrayList<ArrayList<Map<String, String>>> rightGroups;// 右边数据

	public final static int MODE_DISH = 1;//分类页面状态:菜品
	public final static int MODE_INGREDIENT = 2;//分类页面状态:食材

	private Handler handler = null;
	private ArrayList<Map<String, String>> classList; //分类数据

	/**
	 * Index into leftItems whose sub-groups fill the right pane; the handler also scrolls the left
	 * list to it.
	 */
	private int selectedIndex = 0;// 默认选中左边的第一项
	private final int initialIndex = 1;//初始化状态
	private int type;//当前页面容器状态
	private Activity activity;
	private View rootView;
	private boolean isLoad = false;
	private OnClassLoadDataListener loadDataListener;//加载页面完毕回调
	/**
	 * Event tag for right-cell tap statistics; loadLeftData switches it to the ingredient tag in
	 * MODE_INGREDIENT.
	 */
	private String statTag = "ADa_dish_tag";
	/**
	 * Title of the highlighted category, sent with every right-cell tap statistic.
	 */
	private String selectedTitle = "";//选中的标题
	public ClassView(Activity activity,int type) {
		this.activity = activity;
		this.type = type;
		rootView = LayoutInflater.from(activity).inflate(R.layout.a_class,null);
	}

	public View getView()
	{
		return rootView;
	}
	/**
	 * 初始化类
	 */
	public void init() {
		// Repeat calls return here, so the views, handler and adapter are built only once per
		// instance.
		if(isLoad)
			return;
		isLoad = true;
		leftList = (ListView) rootView.findViewById(R.id.classify_left_list);
		leftList.setDivider(null);
		rightContent = (LinearLayout) rootView.findViewById(R.id.classify_right_content_layout);
		rightScroll = (ScrollView) rootView.findViewById(R.id.classify_right_scrollView);
		// Message 1 is the only code handled; it is sent once at the end of setupLeftList and
		// again on each left-item tap.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
					case 1:
					{
						// Data is rebuilt before rendering, and rightContent is cleared before
						// rendering, because renderRightView finds each group's views by child
						// index.
						loadRightData(selectedIndex);
						rightContent.removeAllViews();
						renderRightView(rightGroups);
						// The scrolls, the reveal of rootView and the listener callback wait 100
						// ms, after the new right-pane views have been added.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								rightScroll.smoothScrollTo(0, 0);
								AppCommon.scorllToIndex(leftList, selectedIndex);
								rootView.setVisibility(View.VISIBLE);
								if(loadDataListener != null)
									loadDataListener.loadDataOk();
							}
						}, 100);
					}
						break;
				}
				return false;
			}
		});
		loadLeftData();
		setupLeftList();
	}
	public void setLoadDataListener(OnClassLoadDataListener loadDataListener) {
		this.loadDataListener = loadDataListener;
	}
	/**
	 * 加载左边的数据
	 */
	private void loadLeftData() {
		leftItems = new ArrayList<>();
		rightGroups = new ArrayList<>();
		String  classData = "";
		// Any type other than MODE_INGREDIENT, including MODE_DISH, reads the dish category data.
		if(type == MODE_INGREDIENT)
		{
			statTag = "ADa_ingredients_tag";
			classData = Config.getConfig().getClassFootData(activity);
		}else{
			classData =  Config.getConfig().getClassData(activity);
		}
		classList = UtilString.getListMapByJson(classData);
		for (Map<String, String> classMap : classList) {
			classMap.put("title",classMap.get("name"));
			classMap.put("select", "0");
			leftItems.add(classMap);
		}
		// Only the default first item is highlighted here; the title recorded for statistics
		// starts as that item's title.
		if (selectedIndex == 0) {
			selectedTitle = leftItems.get(0).get("title");
			leftItems.get(0).put("select", "1");
		}
	}

	/**
	 * 填充左边ListView
	 *
	 */
	private void setupLeftList() {
		// The left column takes 180/750 of the screen width with integer division, e.g. 1080 px
		// gives 1080*180/750 = 259, and each row is half that high, 129.
		final int top_Width = ToolsDevice.getWindowPx(activity).widthPixels * 180/750;//左侧宽度
		final AdapterSimple adapter = new AdapterSimple(leftList,leftItems,
				R.layout.a_xh_classify_item_left, new String[]{"title", "select"}, new int[]{R.id.classify_left_title,R.id.classify_left_item});
		adapter.viewWidth = top_Width;
		adapter.viewHeight = top_Width/2;
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
					@Override
					public boolean setViewValue(View view, Object data, String textRepresentation) {
						switch (view.getId()) {
							case R.id.classify_left_item: {
								TextView title = (TextView) view.findViewById(R.id.classify_left_title);
								// data is the row's "select" value, bound to the item container;
								// "0" draws a plain row, anything else draws the theme-coloured
								// title, white background and left marker.
								if (data.equals("0")) {
									title.setTextColor(Color.parseColor("#4c4c4c"));
									view.setBackgroundColor(Color.TRANSPARENT);
									view.findViewById(R.id.line_left).setVisibility(View.GONE);
									view.findViewById(R.id.line_right).setVisibility(View.GONE);
								}else{
									title.setTextColor(Color.parseColor(Tools.getColorStr(activity,R.color.theam_color)));
									view.setBackgroundColor(Color.parseColor("#FFFFFF"));
									view.findViewById(R.id.line_left).setVisibility(View.VISIBLE);
									view.findViewById(R.id.line_right).setVisibility(View.GONE);
								}
								return true;
							}
							default: {
								// Views other than the item container return false so the adapter
								// binds them itself.
								return false;
							}
						}
					}
				});
		leftList.getLayoutParams().width = top_Width;
		leftList.setAdapter(adapter);
		leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				selectedTitle = leftItems.get(pos).get("title");
				// Every row is rewritten so exactly one row ends with "1" after the tap.
				for (int i = 0; i < leftItems.size(); i++) {
					if (i == pos) {
						leftItems.get(i).put("select", "1");
					} else {
						leftItems.get(i).put("select", "0");
					}
				}
				adapter.notifyDataSetChanged();
				// selectedIndex is updated before the message is sent, so the handler loads the
				// tapped category.
				selectedIndex = pos;
				handler.sendEmptyMessage(1);
			}
		});
		handler.sendEmptyMessage(1);
	}

	/**
	 * 加载右边的数据
	 *
	 * @param position
	 */
	private void loadRightData(int position) {
		// If classList is empty, rightGroups stays empty and the right pane renders nothing.
		rightGroups.clear();
		if (classList.size() > 0) {
			//一级分类
			ArrayList<Map<String, String>> classList1 = UtilString.getListMapByJson(classList.get(position).get("list"));
			for (Map<String, String> classMap1 : classList1) {
				//二级分类
				ArrayList<Map<String, String>> rightItems = UtilString.getListMapByJson(classMap1.get("list"));
				Map<String,String>  selectMap = new HashMap<String, String>();
				selectMap.put("classfiyName", classMap1.get("name"));
				// A header map is placed first in each group, e.g. group "A" with items x and y
				// becomes [{classfiyName: A}, x, y]; renderRightView reads and removes it.
				rightItems.add(0,selectMap);
				rightGroups.add(rightItems);
			}
		}
	}

	/**
	 * 动态构造右边数据
	 *
	 * @param rightGroups
	 */
	private void renderRightView(ArrayList<ArrayList<Map<String, String>>> rightGroups) {
		// Passed to SetDataView as the number of cells per table row.
		int item_px = 3;//每行几个
		// 将每个一级分类添加到右边的线性布局中
		int groupSize = rightGroups.size();
		for (int i = 0; i < groupSize; i++) {
			final ArrayList<Map<String, String>> group = rightGroups.get(i);
			// 加载二级分类表头
			LayoutInflater.from(activity).inflate(R.layout.a_xh_classify_item_right, rightContent);//后一个是父布局
			// Child i is the view inflated for group i; this holds only because rightContent was
			// emptied before rendering and each inflate adds one child.
			final TextView rightTitle = (TextView) rightContent.getChildAt(i).findViewById(R.id.classify_right_title);
			rightTitle.setText(group.get(0).get("classfiyName"));
			// An empty group name hides both the title and its container, so the table shows with
			// no header.
			if(group.get(0).get("classfiyName").length() == 0)
			{
				rightTitle.setVisibility(View.GONE);
				rightContent.getChildAt(i).findViewById(R.id.classify_right_title_rela).setVisibility(View.GONE);
			}
			// Removing the header leaves only the items, so table positions and tap indices match
			// group entries.
			group.remove(0);
			final TableLayout table = (TableLayout) rightContent.getChildAt(i).findViewById(R.id.classify_right_table);
			// Each tap records statTag with the selected category title and the cell name, then
			// starts HomeSearch with the cell name in extra "s".
			SetDataView.view(table, item_px, new AdapterSimple(table, group,
					R.layout.a_xh_classify_item_right_table, new String[]{"name"},
					new int[]{R.id.classify_right_table_tv}), null, new SetDataView.ClickFunc[]{
					new SetDataView.ClickFunc() {
						@Override
						public void click(int index, View convertView) {
							// index is the tapped cell's index in group, which no longer
							// holds its header map.
							XHClick.mapStat(activity,statTag,selectedTitle,group.get(index).get("name"));
							Intent intent = new Intent(activity,HomeSearch.class);
							intent.putExtra("s",group.get(index).get("name"));
							activity.startActivity(intent);
						}
					}
			}, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		}
	}
	/**
	 * 加载数据完毕回调
	 */
	public interface OnClassLoadDataListener
	{
		void loadDataOk();
	}
}
