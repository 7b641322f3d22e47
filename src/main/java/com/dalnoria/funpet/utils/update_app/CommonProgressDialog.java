package com.dalnoria.funpet.utils.update_app;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Horizontal progress dialog of the APK download.
 */
@SuppressWarnings("deprecation")
public class CommonProgressDialog extends ProgressDialog {

    public CommonProgressDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }
}
