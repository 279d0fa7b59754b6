/*
 * Relays the platform cancel callback to an OnXhDialogListener, passing the stored XhDialog rather
 * than the DialogInterface it receives.
 */
package xh.windowview;

import android.content.DialogInterface;

class XhDialogCancelForwarder implements DialogInterface.OnCancelListener {

    private XhDialog dialog;
    private OnXhDialogListener listener;

    XhDialogCancelForwarder(XhDialog dialog, OnXhDialogListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A null listener makes this throw on cancel.
        listener.onCancel(this.dialog);
    }
}
