/*
 * Ad control for dish lists. It copies an ad's all_click and clickImg values into the browse and
 * browseImg keys that the list rows bind to. It changes the given map in place and returns it.
 */
package amodule.tools;

import java.util.Map;

/**
 * 菜谱列表（本周流行、菜单、三餐）的广告：浏览数放到列表行用的browse键
 */
public class WeekListAdControl extends ListAdControl {

    public WeekListAdControl() {
    }

    public WeekListAdControl(int[] adPositions, int adCount) {
        super(adPositions, adCount);
    }

    @Override
    public Map<String, String> handlerData(Map<String, String> data) {
        // If all_click is missing, browse is set to null.
        data.put("browse", data.get("all_click"));
        data.put("browseImg", data.get("clickImg"));
        return data;
    }
}
