/*
 * Receives the XhDialog itself when its cancel listener forwards the cancel.
 */
package xh.windowview;

/**
 * XhDialog 取消时的回调
 */
public interface OnXhDialogListener {
    void onCancel(XhDialog dialog);
}
