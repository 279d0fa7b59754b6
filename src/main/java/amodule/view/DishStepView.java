/*
 * Binds one recipe step's map to a layout with a step number, a text description and an image.
 * setData fills the two text views, frees any live drawing-cache bitmap on the image view and then
 * loads the new image URL. recycleView releases the image view's resources when the owner discards
 * the item.
 */
package amodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.baotangshipu.R;

import java.util.Map;

/**
 * 菜谱步骤View
 */
public class DishStepView extends DishBaseView {
    private TextView step_numer;
    private TextView step_info;
    private ImageView step_img;

    public DishStepView(Context context) {
        super(context, R.layout.a_dish_detail_step);
    }

    public DishStepView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.a_dish_detail_step);
    }

    public DishStepView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, R.layout.a_dish_detail_step);
    }

    @Override
    public void initView() {
        super.initView();
        step_numer = (TextView) findViewById(R.id.make_numer);
        step_info = (TextView) findViewById(R.id.make_name);
        step_img = (ImageView) findViewById(R.id.make_img);
    }

    @Override
    public void setData(Map<String, String> data) {
        super.setData(data);
        setTextView(data.get("num"),step_numer);
        setTextView(data.get("info"),step_info);
        // getDrawingCache returns null when no cache has been built, so the bitmap is recycled
        // only if one exists and is not already recycled, and always before the new image load
        // starts.
        if(step_img.getDrawingCache() != null && !step_img.getDrawingCache().isRecycled()){
                Log.i("zyj","释放资源：：：————————————————step————");
            step_img.getDrawingCache().recycle();
        }
        setViewImage(step_img,data.get("img"));
    }

    @Override
    public void recycleView() {
        releaseImageViewResouce(step_img);
        Log.i("zyj","释放资源：：：————————————————step————");
    }
}
