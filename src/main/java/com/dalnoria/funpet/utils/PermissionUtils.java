/*
 * Permission requests and manifest meta-data lookup. checkPermission passes one permission and a
 * request code to AndPermission, which reports the outcome to the caller's listener. The
 * rationaleListener field builds a dialog on the stored context that lets the user resume or
 * cancel a pending request. getAppMetaData is static and does not use the instance.
 */
package com.dalnoria.funpet.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.RationaleListener;

public class PermissionUtils {

    /**
     * Both the permission request and the rationale dialog are built from this context, so it must
     * be able to show dialogs.
     */
    private Context context;

    public PermissionUtils(Context context) {
        this.context = context;
    }

    /**
     * The requestCode is passed through so that one listener serving several requests can tell
     * which one finished.
     */
    public void checkPermission(int requestCode, String permission,PermissionListener listener) {
        AndPermission.with(context)
                .requestCode(requestCode)
                .permission(permission)
                .callback(listener)
                .start();
    }

    private RationaleListener rationaleListener = (requestCode, rationale) -> {
        AlertDialog.newBuilder(context)
                .setTitle("权限申请")
                .setMessage("我们需要的一些权限被您拒绝，请您到设置页面手动授权，否则功能无法正常使用！")
                .setPositiveButton("允许", (dialog, which) -> {
                    // 如果用户继续：
                    rationale.resume();
                })
                .setNegativeButton("拒绝", (dialog, which) -> {
                    // 如果用户中断：
                    rationale.cancel();
                })
                .show();
    };

    /**
     * 获取 Application META_DATA 中指定 key 的值
     */
    public static String getAppMetaData(Context context, String key) {
        // Stays null for a null context, a null or empty key, a missing metaData bundle, an absent
        // key, or a failed package lookup, so callers must handle null.
        String appMetaData = null;
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                PackageManager manager = context.getPackageManager();
                if (manager != null) {
                    ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
                    if (info != null && info.metaData != null) {
                        // Bundle.getString returns null when the value stored under key is not a
                        // string, for example an integer meta-data entry.
                        appMetaData = info.metaData.getString(key);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return appMetaData;
    }
}
