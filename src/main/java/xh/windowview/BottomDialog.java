/*
 * A Dialog pinned to the bottom edge at full width. addButton fills its option row, and the
 * constructor wires up its cancel button.
 */
package xh.windowview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baotangshipu.R;

/**
 * 从底部弹出的选项框：一排按钮加一个取消按钮
 */
public class BottomDialog extends Dialog {
    private LinearLayout content;

    public BottomDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView, as the framework
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xh_bottom_dialog);
        content = (LinearLayout) findViewById(R.id.xh_bottom_dialog_content);
        findViewById(R.id.xh_bottom_dialog_cancel).setOnClickListener(new BottomDialogCancelClickListener(this));
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** 在选项行里加一个按钮，各按钮等分宽度 */
    public BottomDialog addButton(String text, View.OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        // 16 dp of vertical padding converted to pixels: at density 2.0 this is 32 px.
        int padding = (int) (getContext().getResources().getDisplayMetrics().density * 16);
        button.setPadding(0, padding, 0, padding);
        button.setOnClickListener(listener);
        // Width 0 with weight 1 gives each button an equal share of the row, however many are
        // added.
        content.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return this;
    }
}
