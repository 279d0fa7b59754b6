/*
 * Builds the top section of a dish detail page and handles its favourite toggle. getHeadView
 * inflates the layout and must be called before setData, which reads every child from it. setData
 * fills the image, name, view and favourite counts, info text and a one-column ingredient table
 * parsed from the "burden" JSON. onClick flips the favourite state only when FavorManager allows
 * it, tells the listener, and redraws the button with the same text and background mapping used in
 * setData.
 */
package amodule.view;

import acore.Logic.SetDataView;
import acore.override.adapter.AdapterSimple;
import acore.tools.FavorManager;
import acore.tools.StringManager;
import acore.tools.Tools;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.baotangshipu.R;

import java.util.ArrayList;
import java.util.Map;

public class DishDeailHead  implements View.OnClickListener {
    private Context context;
    private View headView;
    private OnDishDetailListener listener;
    /**
     * Starts from setData's hasLoveDish argument and is then flipped by each permitted button tap.
     */
    private boolean favored;
    private TextView favButton;

    public DishDeailHead(Context context,OnDishDetailListener listener){
        this.context = context;
        this.listener = listener;
    }
    public View getHeadView(){
        headView = LayoutInflater.from(context).inflate(R.layout.a_dish_detail_head,null);
        return headView;
    }

    public void setData(Map<String, String> data,boolean hasLoveDish) {
        this.favored=hasLoveDish;
        ImageView dish_Img = (ImageView) headView.findViewById(R.id.a_dish_detail_img);
        Tools.setImage(context,dish_Img,data.get("img"));

        TextView dish_Name = (TextView) headView.findViewById(R.id.a_dish_detail_name);
        dish_Name.setText(data.get("name"));

        TextView review_Save = (TextView) headView.findViewById(R.id.a_dish_detail_look);
        review_Save.setText(formatCount(data.get("all_click"))+"浏览/"+formatCount(data.get("favorites"))+"收藏");

        favButton = (TextView) headView.findViewById(R.id.a_dish_detail_tofav);
        favButton.setText(favored?"已收藏":"收藏");
        favButton.setBackgroundResource(favored?R.drawable.bg_round3_cdcdcd:R.drawable.bg_round3_ff6c00);
        favButton.setOnClickListener(this);

        TextView info = (TextView) headView.findViewById(R.id.a_dish_detail_info);
        String infoStr = data.get("info");
        // Empty info hides the view; the text is still set.
        if(TextUtils.isEmpty(infoStr))
            info.setVisibility(View.GONE);
        info.setText(infoStr);

        TableLayout foodTable = (TableLayout) headView.findViewById(R.id.a_dish_detail_food_tab);
        ArrayList<Map<String, String>> foods = StringManager.getListMapByJson(data.get("burden"));
        fillFoodTable(foodTable,foods);
    }

    private void fillFoodTable(TableLayout foodTable, ArrayList<Map<String, String>> foods) {
        SetDataView.view(foodTable,1,new AdapterSimple(foodTable,foods,
                R.layout.a_dish_detail_food, new String[]{"name", "content"}, new int[]{R.id.a_dish_detail_food_name,R.id.a_dish_detail_food_numbers}),
                null,null,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Values above 10000 become tenths of ten-thousands with the remainder truncated, not rounded:
     * 25400 gives "2.5万" and 12999 gives "1.2万". 10000 itself, smaller numbers and empty input
     * come back unchanged, and text that fails to parse is returned as it was.
     */
    private String formatCount(String s){
        try{
            if(!TextUtils.isEmpty(s)){
                int num = Integer.parseInt(s);
                if(num>10000){
                    int ge = num/10000;
                    int deta = num - ge*10000;
                    deta = deta/1000;
                    s = ge+"."+deta+"万";
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return s;
    }

    public interface OnDishDetailListener{
        void onFave();
        void unFave();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch(viewId){
            case R.id.a_dish_detail_tofav://收藏
                // When favouring is not allowed, the state and button stay as they are and only a
                // hint is shown.
                if( FavorManager.getInstance().isCanFavor(context)){
                    favored = !favored;
                    if(favored){
                        if(listener!=null){
                            listener.onFave();
                        }
                    }else{
                        if(listener!=null){
                            listener.unFave();
                        }
                    }
                    favButton.setText(favored?"已收藏":"收藏");
                    favButton.setBackgroundResource(favored?R.drawable.bg_round3_cdcdcd:R.drawable.bg_round3_ff6c00);
                }else{
                    FavorManager.getInstance().showHint(context);
                }
                break;
        }
    }
}
