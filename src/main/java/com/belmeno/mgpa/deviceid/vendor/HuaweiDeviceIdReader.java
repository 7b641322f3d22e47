/*
 * Gets the device's OAID on a Huawei device and reports it through the inherited getter.
 * readDeviceId first reads the pps_oaid global setting, and a non-empty value ends the lookup with
 * SUCCESS. Otherwise readFromService picks a target package and binds the OPENIDS service through
 * bindIdService. On bind it hands the binder to a new thread, where handleOaid queries the AIDL
 * interface and reports SUCCESS, OAID_GET_NULL or OAID_GET_EXCEPTION. All these methods share the
 * inherited context and getter.
 */
package com.belmeno.mgpa.deviceid.vendor;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.aidl.OpenDeviceIdentifierService;
import com.belmeno.mgpa.deviceid.util.DeviceIdLog;
import com.belmeno.mgpa.deviceid.util.PackageUtil;

/**
 *     huawei
 */
public class HuaweiDeviceIdReader extends ServiceDeviceIdReader {

    public HuaweiDeviceIdReader(Context context, IDeviceIDGetter getter) {
        super(context, getter);
    }

    /**
     * Reads the OAID from the global setting first and only falls back to binding the vendor
     * service when that value is null or empty.
     */
    public void readDeviceId() {
        // The flag feeds only the log line below; it does not change which path is taken.
        boolean isTrackLimited = this.isTrackLimited();
        final String oaid = getSettingOaid();
        DeviceIdLog.d("get device id by setting, limit: " + isTrackLimited + " , oaid: " + oaid);
        if (!TextUtils.isEmpty(oaid)) {
            DeviceIdLog.i("get huawei device id by setting success!");
            getter.onComplete(DeviceIDResult.SUCCESS, oaid);
        } else {
            // Reached when the setting is null or empty; the service path reports its own result
            // through the getter.
            readFromService();
        }
    }


    public void readFromService() {
        DeviceIdLog.i("get huawei device id by setting failed! now try service.");
        String action = "com.uodis.opendevice.OPENIDS_SERVICE";
        String pkgName = "com.huawei.hwid";

        // Tries hwid, then hwid.tv, then hms; hms is set without an install check, so when none is
        // present the intent still targets com.huawei.hms and bindIdService decides the outcome.
        if (!PackageUtil.isPackageInstalled(context, pkgName)) {
            pkgName = "com.huawei.hwid.tv";
            if (!PackageUtil.isPackageInstalled(context, pkgName)) {
                pkgName = "com.huawei.hms";
            }
        }

        Intent intent = new Intent(action);
        intent.setPackage(pkgName);
        bindIdService(intent, new ServiceCallback() {
            @Override
            public void onBound(final IBinder service) {
                // Runs the blocking binder calls on a fresh thread instead of inside onBound, so
                // the getter is called back from that worker thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handleOaid(service);
                    }
                }).start();
            }
        });
    }


    private void handleOaid(IBinder service) {
        try {
            OpenDeviceIdentifierService oaidInterface = OpenDeviceIdentifierService.Stub.asInterface(service);
            String oaid = oaidInterface.getOaid();
            boolean isTrackLimited = oaidInterface.isOaidTrackLimited();

            DeviceIdLog.d("huawei device limit status: " + isTrackLimited + " , oaid: " + oaid);
            // A null or empty OAID from the service is reported as OAID_GET_NULL; any exception
            // from asInterface or the remote calls falls to OAID_GET_EXCEPTION.
            if (TextUtils.isEmpty(oaid)) {
                getter.onComplete(DeviceIDResult.OAID_GET_NULL, null);
            } else {
                getter.onComplete(DeviceIDResult.SUCCESS, oaid);
            }
        } catch (Exception e) {
            DeviceIdLog.e("get device id exception!", e);
            getter.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
        }
    }


    private String getSettingOaid() {
        String settingOaid;
        // Below API 24 the setting is not read and null is returned, which sends readDeviceId to
        // the service path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            settingOaid = null;
        } else {
            final String settingField = "pps_oaid";
            try {
                // A failed read also becomes null, so it too leads to the service fallback rather
                // than an error result.
                settingOaid = Settings.Global.getString(context.getContentResolver(), settingField);
            } catch (Exception e) {
                settingOaid = null;
                e.printStackTrace();
            }
        }
        return settingOaid;
    }


    private boolean isTrackLimited() {
        boolean isLimited;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            isLimited = false;
        } else {
            final String settingField = "pps_track_limit";
            // parseBoolean yields true only for "true" in any letter case, so a missing setting
            // gives false; this read has no try, so its exceptions propagate out of readDeviceId.
            isLimited = Boolean.parseBoolean(Settings.Global.getString(this.context.getContentResolver(), settingField));
        }
        return isLimited;
    }


}
