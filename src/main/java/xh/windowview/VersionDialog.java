/*
 * Same layout and setters as XhDialog, but as a Dialog subclass. Each setter fills one view of
 * xh_dialog and makes it visible, and every setter except setTitle returns this for chaining.
 */
package xh.windowview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baotangshipu.R;

/**
 * 版本更新提示框（直接继承 Dialog：VersionUpload 通过反射父类的 mShowing 强制关闭）
 */
public class VersionDialog extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private Button cancelButton;
    private Button sureButton;

    public VersionDialog(Context context) {
        super(context);
        // Requested before setContentView, as the framework requires; the layout's own title view
        // takes the place of the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xh_dialog);
        titleView = (TextView) findViewById(R.id.xh_dialog_title);
        messageView = (TextView) findViewById(R.id.xh_dialog_message);
        cancelButton = (Button) findViewById(R.id.xh_dialog_cancel);
        sureButton = (Button) findViewById(R.id.xh_dialog_sure);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * @param forced 强制更新时提示：不更新将退出应用
     */
    public VersionDialog setMessage(String message, boolean forced) {
        // With forced true, the text becomes the message, a line break, and then the
        // xh_version_forced_hint string.
        messageView.setText(forced ? message + "\n" + getContext().getString(R.string.xh_version_forced_hint) : message);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public VersionDialog setSureButton(String text, View.OnClickListener listener) {
        sureButton.setText(text);
        sureButton.setOnClickListener(listener);
        sureButton.setVisibility(View.VISIBLE);
        return this;
    }

    public VersionDialog setCanselButton(String text, View.OnClickListener listener) {
        cancelButton.setText(text);
        cancelButton.setOnClickListener(listener);
        cancelButton.setVisibility(View.VISIBLE);
        return this;
    }
}
