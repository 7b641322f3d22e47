/*
 * Gets the OAID on a Nubia device by calling the getOAID method of the cn.nubia.identity content
 * provider and reports the result through the inherited getter. The returned Bundle's code decides
 * the outcome: 0 with a non-empty id is SUCCESS, and 0 with no id is OAID_GET_NULL. Any other
 * code, a null Bundle or an exception is OAID_GET_EXCEPTION, and a missing provider is
 * VENDOR_NOT_SUPPORT.
 */
package com.belmeno.mgpa.deviceid.vendor;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.util.DeviceIdLog;

/**
 * nubia 手机 OAID 获取
 */
public class NubiaDeviceIdReader extends DirectDeviceIdReader {
    private static final String ACTION_ID = "getOAID";
    private static final String RESULT_CODE_KEY = "code";

    public NubiaDeviceIdReader(Context context, IDeviceIDGetter getter) {
        super(context, getter);
    }


    public void readDeviceId() {
        try {
            Uri uri = Uri.parse("content://cn.nubia.identity/identity");
            ContentProviderClient providerClient = context.getContentResolver().acquireContentProviderClient(uri);
            // A null client means no provider answers this authority on the device.
            if (providerClient == null) {
                DeviceIdLog.d("the device get id failed, uri get null.");
                getter.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
            } else {
                Bundle bundle = providerClient.call(ACTION_ID, null, null);
                // ContentProviderClient.close() exists from API 24, and older releases use
                // release(); the client is freed before the Bundle is read, since reading it does
                // not need the client.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    providerClient.close();
                } else {
                    providerClient.release();
                }
                if (null == bundle) {
                    DeviceIdLog.d("get device id failed, bundle is null!.");
                    getter.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
                } else {
                    // A missing code key reads as -1, so only an explicit 0 counts as success.
                    int resultCode = bundle.getInt(RESULT_CODE_KEY, -1);
                    if (0 == resultCode) {
                        String id = bundle.getString("id");
                        if (TextUtils.isEmpty(id)) {
                            getter.onComplete(DeviceIDResult.OAID_GET_NULL, null);
                        } else {
                            getter.onComplete(DeviceIDResult.SUCCESS, id);
                        }
                    } else {
                        // The provider's message is only logged; the getter receives no detail
                        // beyond OAID_GET_EXCEPTION.
                        String message = bundle.getString("message");
                        DeviceIdLog.d("get device id failed, msg: " + message);
                        getter.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
                    }
                }
            }
        } catch (Exception e) {
            DeviceIdLog.e("get device id exception.", e);
            getter.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
        }
    }
}
