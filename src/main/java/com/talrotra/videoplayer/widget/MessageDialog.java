/*
 * Non-cancelable dialog assembled by a fluent Builder. The setters only store the title, message,
 * button texts and listeners. create inflates the layout, binds those values and returns the
 * dialog without showing it. Listeners receive the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE,
 * so they can dismiss it themselves.
 */
package com.talrotra.videoplayer.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotra.videoplayer.R;

public class MessageDialog extends Dialog {
    public MessageDialog(Context context, int theme) {
        super(context, theme);
        // With both flags off, back presses and outside touches do not close the dialog; closing
        // is left to the button listeners or the caller.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Each setter returns this for chaining. Every create call builds a new dialog from the values
     * stored at that moment.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Create the custom dialog
         */
        public MessageDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final MessageDialog dialog = new MessageDialog(context,
                    R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the title
            ((TextView) layout.findViewById(R.id.ok_title)).setText(title);

            // A null listener means this code sets no click handler on the button.
            if (positiveListener != null) {
                layout.findViewById(R.id.ok_button).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                positiveListener.onClick(dialog,
                                        DialogInterface.BUTTON_POSITIVE);
                            }
                        });
            }
            // A null or empty text keeps whatever text the layout already defines.
            if (!TextUtils.isEmpty(positiveText)) {
                ((TextView) layout.findViewById(R.id.ok_button)).setText(positiveText);
            }
            if (!TextUtils.isEmpty(negativeText)) {
                ((TextView) layout.findViewById(R.id.cancel_btn)).setText(negativeText);
            }
            if (negativeListener != null) {
                layout.findViewById(R.id.cancel_btn).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                negativeListener.onClick(dialog,
                                        DialogInterface.BUTTON_NEGATIVE);

                            }
                        });
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.ok_title_one))
                        .setText(message);
            } else {
                ((TextView) layout.findViewById(R.id.ok_title_one))
                        .setVisibility(View.GONE);
            }
            // The dialog is returned unshown, so the caller must call show.
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * A null message hides the message view in create, while an empty string keeps the view
         * visible but blank.
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Both values are stored as given. create applies the text only when it is non-empty and
         * the handler only when it is non-null.
         */
        public Builder setNegativeButton(String negativeText,
                                      DialogInterface.OnClickListener negativeListener) {
            this.negativeText = negativeText;
            this.negativeListener = negativeListener;
            return this;
        }

        public Builder setPositiveButton(String positiveText,
                                      DialogInterface.OnClickListener positiveListener) {
            this.positiveText = positiveText;
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
