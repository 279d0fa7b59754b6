/*
 * Builds the cooking-steps section of a dish detail page. getHeadView inflates the layout and must
 * come before setData. setData fills a one-per-row table of steps parsed from the "makes" JSON,
 * binding number, text and image, and shows the "remark" tip only when it is not empty.
 */
package amodule.view;

import acore.Logic.SetDataView;
import acore.override.adapter.AdapterSimple;
import acore.tools.StringManager;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.baotangshipu.R;

import java.util.ArrayList;
import java.util.Map;

public class DishDeailHead2 {
    private Context context;
    private View headView;
    private boolean selected;
    private TextView tipText;

    public DishDeailHead2(Context context){
        this.context = context;
    }
    public View getHeadView(){
        headView = LayoutInflater.from(context).inflate(R.layout.a_dish_detail_head2,null);
        return headView;
    }

    public void setData(Map<String, String> data) {
        TableLayout makeTable = (TableLayout) headView.findViewById(R.id.a_dish_detail_make_tab);
        ArrayList<Map<String, String>> makes = StringManager.getListMapByJson(data.get("makes"));
        fillMakeTable(makeTable,makes);

        TextView tipText = (TextView) headView.findViewById(R.id.a_dish_detail_tieshi);
        tipText.setText(data.get("remark"));
        // An empty remark hides both the tip text and its label view.
        if(TextUtils.isEmpty(data.get("remark"))){
            tipText.setVisibility(View.GONE);
            headView.findViewById(R.id.a_dish_detail_tieshi_hind).setVisibility(View.GONE);
        }
    }

    private void fillMakeTable(TableLayout makeTable, ArrayList<Map<String, String>> makes) {
        SetDataView.view(makeTable,1, new AdapterSimple(makeTable, makes,
                R.layout.a_dish_detail_make, new String[]{"num","info","img"}, new int[]{R.id.a_dish_detail_make_numer,R.id.a_dish_detail_make_name,R.id.a_dish_detail_make_img}),

                null,null,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
