package com.belmeno.mgpa.deviceid.vendor;

import android.content.Context;

import com.belmeno.mgpa.deviceid.IDeviceIDGetter;

/**
 * Base of a vendor reader that queries the vendor directly (e.g. a content provider).
 */
public abstract class DirectDeviceIdReader {
    protected final Context context;
    protected final IDeviceIDGetter getter;

    public DirectDeviceIdReader(Context context, IDeviceIDGetter getter) {
        this.context = context;
        this.getter = getter;
    }

    /**
     * Each implementation must report exactly one outcome to getter. NubiaDeviceIdReader does so
     * before returning.
     */
    public abstract void readDeviceId();
}
