/*
 * Cancels the stored BottomDialog whenever a view using this listener is clicked.
 */
package xh.windowview;

import android.view.View;

class BottomDialogCancelClickListener implements View.OnClickListener{
    private BottomDialog dialog;

    BottomDialogCancelClickListener(BottomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
