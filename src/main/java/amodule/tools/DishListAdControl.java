/*
 * Ad control for the dish detail page: it tags each ad row with dataStyle "recommen" so
 * AdapterDishDetail renders it as type 2 with DishRecommendView.
 */
package amodule.tools;

import java.util.Map;

/**
 * 菜谱详情页的广告：广告按相关推荐条目展示
 */
public class DishListAdControl extends ListAdControl {

    public DishListAdControl(int[] adPositions, int adCount) {
        super(adPositions, adCount);
    }

    @Override
    public Map<String, String> handlerData(Map<String, String> data) {
        // Changes the given map in place and returns that same map.
        data.put("dataStyle", "recommen");
        return data;
    }
}
