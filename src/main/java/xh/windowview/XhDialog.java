/*
 * Holds a plain Dialog built from the xh_dialog layout and exposes chainable setters, each filling
 * one view and making it visible. show and cancel pass straight to that Dialog. Because the Dialog
 * is wrapped rather than extended, callers reach only the Dialog calls forwarded here.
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
 * 通用提示框：标题、内容、取消/确定两个按钮，setter 可链式调用；未设置的部分不显示
 */
public class XhDialog {
    private Dialog dialog;
    private TextView titleView;
    private TextView messageView;
    private Button cancelButton;
    private Button sureButton;

    public XhDialog(Context context) {
        dialog = new Dialog(context);
        // Must come before setContentView, as the framework requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.xh_dialog);
        titleView = (TextView) dialog.findViewById(R.id.xh_dialog_title);
        messageView = (TextView) dialog.findViewById(R.id.xh_dialog_message);
        cancelButton = (Button) dialog.findViewById(R.id.xh_dialog_cancel);
        sureButton = (Button) dialog.findViewById(R.id.xh_dialog_sure);
    }

    public XhDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public XhDialog setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public XhDialog setCanselButton(String text, View.OnClickListener listener) {
        cancelButton.setText(text);
        cancelButton.setOnClickListener(listener);
        cancelButton.setVisibility(View.VISIBLE);
        return this;
    }

    public XhDialog setSureButton(String text, View.OnClickListener listener) {
        sureButton.setText(text);
        sureButton.setOnClickListener(listener);
        sureButton.setVisibility(View.VISIBLE);
        return this;
    }

    public XhDialog setCancelable(boolean cancelable) {
        // With false, neither the back key nor a touch outside cancels, so the listener from
        // setOnCancelListener fires only through cancel().
        dialog.setCancelable(cancelable);
        return this;
    }

    /** 返回键或点外部取消时回调 listener */
    public XhDialog setOnCancelListener(OnXhDialogListener listener) {
        // XhDialogCancelForwarder is given this wrapper and the listener, which matches onCancel's
        // XhDialog parameter.
        dialog.setOnCancelListener(new XhDialogCancelForwarder(this, listener));
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void cancel() {
        // Dialog.cancel also runs the cancel listener, which a dismiss would not.
        dialog.cancel();
    }
}
