package com.talrotra.videoplayer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.talrotra.videoplayer.R;

/**
 * Asks before leaving the app: the exit button reports onConfirm, the cancel button onCancel and
 * the close icon onClose. Each of them dismisses the dialog first.
 */
public class ExitDialog {

    public interface Callback {
        void onCancel();

        void onConfirm();

        void onClose();
    }

    public static void show(Activity activity, final Callback callback) {
        final Dialog dialog = new Dialog(activity, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_exit);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v.getId() == R.id.exit_confirm) {
                    callback.onConfirm();
                } else if (v.getId() == R.id.exit_cancel) {
                    callback.onCancel();
                } else {
                    callback.onClose();
                }
            }
        };
        dialog.findViewById(R.id.exit_confirm).setOnClickListener(listener);
        dialog.findViewById(R.id.exit_cancel).setOnClickListener(listener);
        dialog.findViewById(R.id.exit_close).setOnClickListener(listener);
        dialog.show();
    }
}
