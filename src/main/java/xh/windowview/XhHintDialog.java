/*
 * A title-less Dialog showing the xh_hint_dialog layout, with its text set through setMessage.
 */
package xh.windowview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.baotangshipu.R;

/**
 * 带转圈的等待提示框
 */
public class XhHintDialog extends Dialog {

    public XhHintDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xh_hint_dialog);
    }

    /**
     * Looks up the text view on each call and returns this, so the call can be chained before
     * show.
     */
    public XhHintDialog setMessage(String message) {
        ((TextView) findViewById(R.id.xh_hint_dialog_message)).setText(message);
        return this;
    }
}
