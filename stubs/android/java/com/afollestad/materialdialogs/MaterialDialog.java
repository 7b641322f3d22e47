// Local replacement of material-dialogs 0.9's MaterialDialog: only the Builder members this app calls.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with an optional title, a message and up to two text buttons (negative, positive).
 * A button tap calls its callback and then, with autoDismiss on (the default), closes the dialog.
 */
public class MaterialDialog extends Dialog {
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    private final Builder builder;

    protected MaterialDialog(Builder b) {
        super(b.context);
        builder = b;
        float d = b.context.getResources().getDisplayMetrics().density;
        int pad = (int) (24 * d);
        LinearLayout root = new LinearLayout(b.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, (int) (8 * d));
        root.setBackgroundColor(0xFFFFFFFF);
        if (b.title != null) {
            TextView title = text(b.title, 18, 0xDE000000);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(0, 0, 0, (int) (16 * d));
            root.addView(title);
        }
        if (b.content != null) root.addView(text(b.content, 15, 0x8A000000));
        LinearLayout buttons = new LinearLayout(b.context);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, (int) (16 * d), 0, 0);
        if (b.negativeText != null) buttons.addView(button(b.negativeText, b.negativeColor, DialogAction.NEGATIVE, b.onNegative));
        // The stub builds only negative and positive buttons and has no neutral one, unlike
        // material-dialogs 0.9, whose Builder also offers neutralText.
        if (b.positiveText != null) buttons.addView(button(b.positiveText, b.positiveColor, DialogAction.POSITIVE, b.onPositive));
        root.addView(buttons);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(root);
        setCancelable(b.cancelable);
        setCanceledOnTouchOutside(b.cancelable);
        if (b.dismissListener != null) setOnDismissListener(b.dismissListener);
    }

    private TextView text(CharSequence s, int sp, int color) {
        TextView tv = new TextView(builder.context);
        tv.setText(s);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        return tv;
    }

    private TextView button(CharSequence label, int color, final DialogAction which, final SingleButtonCallback callback) {
        TextView b = text(label, 14, color);
        int pad = (int) (12 * builder.context.getResources().getDisplayMetrics().density);
        b.setPadding(pad, pad, pad, pad);
        b.setTypeface(Typeface.DEFAULT_BOLD);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onClick(MaterialDialog.this, which);
                if (builder.autoDismiss) dismiss();
            }
        });
        return b;
    }

    public static class Builder {
        protected final Context context;
        protected CharSequence title, content, positiveText, negativeText;
        /**
         * Both button colors default to a fixed teal in this stub, while material-dialogs 0.9
         * takes its default button colors from the theme's accent color.
         */
        protected int positiveColor = 0xFF009688, negativeColor = 0xFF009688;
        protected SingleButtonCallback onPositive, onNegative;
        protected DialogInterface.OnDismissListener dismissListener;
        protected boolean autoDismiss = true, cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) { this.title = title; return this; }
        public Builder content(CharSequence content) { this.content = content; return this; }
        public Builder content(int contentRes) { return content(context.getText(contentRes)); }
        public Builder positiveText(CharSequence text) { positiveText = text; return this; }
        public Builder positiveText(int textRes) { return positiveText(context.getText(textRes)); }
        public Builder negativeText(CharSequence text) { negativeText = text; return this; }
        public Builder positiveColor(int color) { positiveColor = color; return this; }
        public Builder negativeColor(int color) { negativeColor = color; return this; }
        public Builder negativeColorRes(int colorRes) { return negativeColor(context.getResources().getColor(colorRes)); }
        public Builder onPositive(SingleButtonCallback callback) { onPositive = callback; return this; }
        public Builder onNegative(SingleButtonCallback callback) { onNegative = callback; return this; }
        public Builder dismissListener(DialogInterface.OnDismissListener listener) { dismissListener = listener; return this; }
        public Builder autoDismiss(boolean dismiss) { autoDismiss = dismiss; return this; }
        public Builder cancelable(boolean cancelable) { this.cancelable = cancelable; return this; }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
