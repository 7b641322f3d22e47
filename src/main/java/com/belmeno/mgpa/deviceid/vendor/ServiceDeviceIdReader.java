/*
 * Base for readers that fetch a device id by binding a vendor service. A subclass builds the
 * intent and calls bindIdService. Once connected, it receives the raw IBinder through
 * ServiceCallback. If binding fails, either because bindService returns false or because it
 * throws, the read ends at once with VENDOR_NOT_SUPPORT on the shared getter.
 */
package com.belmeno.mgpa.deviceid.vendor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.util.DeviceIdLog;

/**
 * Base of a vendor reader that binds the vendor's id service and hands its binder on.
 */
public abstract class ServiceDeviceIdReader {
    protected final Context context;
    protected final IDeviceIDGetter getter;

    public ServiceDeviceIdReader(Context context, IDeviceIDGetter getter) {
        this.context = context;
        this.getter = getter;
    }

    public abstract void readDeviceId();

    /**
     * Binds the service named by the intent; a service that cannot be bound reports
     * VENDOR_NOT_SUPPORT.
     */
    protected void bindIdService(Intent intent, final ServiceCallback callback) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Runs later, after bindIdService has returned; from here the subclass owns
                // reading the id and reporting through the getter.
                callback.onBound(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        boolean bound;
        try {
            // BIND_AUTO_CREATE starts the service if it is not running; a false result means the
            // service could not be found or bound.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            DeviceIdLog.e("bind service exception!", e);
            bound = false;
        }
        if (!bound) {
            DeviceIdLog.d("bind service failed: " + intent.getAction());
            getter.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
        }
    }

    public interface ServiceCallback {
        void onBound(IBinder service);
    }
}
