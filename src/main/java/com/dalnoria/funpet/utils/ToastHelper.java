/*
 * Null-checked toast helpers plus a mapping from numeric error codes to fixed messages. The string
 * form of showErrorToast parses the code and passes it to the int form. The int form picks a
 * message and shows it as a short toast through showToast.
 */
package com.dalnoria.funpet.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    /**
     * A null context or message shows nothing.
     */
    public static void showToast(Context context, String msgStr) {
        if (context != null && msgStr != null) {
            Toast.makeText(context, msgStr, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongToast(Context context, String msgStr) {
        if (context != null && msgStr != null) {
            Toast.makeText(context, msgStr, Toast.LENGTH_LONG).show();
        }
    }

    public static void showErrorToast(Context context, String code) {
        if (context != null && code != null) {
            // Integer.parseInt throws NumberFormatException for an empty or non-numeric code, and
            // that exception reaches the caller.
            showErrorToast(context, Integer.parseInt(code));
        }
    }


    public static void showErrorToast(Context context, int code) {
        String msgStr = null;
        // Codes 101 to 104 and 10001 to 10008 have their own messages; any other code, such as 0
        // or 500, falls through to the default network-error message.
        switch (code) {
            case 101:
                msgStr = "参数错误";
                break;
            case 102:
                msgStr = "数据库调取错误";
                break;
            case 103:
                msgStr = "未知错误(语法或其他)";
                break;
            case 104:
                msgStr = "身份验证检查失败";
                break;
            case 10005:
                msgStr = "该账户未注册";
                break;
            case 10004:
                msgStr = "该视频不存在";
                break;
            case 10003:
                msgStr = "该主题不存在";
                break;
            case 10002:
                msgStr = "主机不存在";
                break;
            case 10001:
                msgStr = "未定义用户参数";
                break;
            case 10006:
                msgStr = "手机已注册小葫芦通行证，请直接登录";
                break;
            case 10007:
                msgStr = "注册失败，请重试";
                break;
            case 10008:
                msgStr = "登录失败，请重试";
                break;
            default:
                msgStr = "网络连接错误";
                break;
        }
        showToast(context, msgStr);
    }


}
