package com.belmeno.mgpa.deviceid.b;

import android.content.Context;

import com.belmeno.mgpa.deviceid.IDeviceIDGetter;

/**
 * Base of a vendor reader that queries the vendor directly (e.g. a content provider).
 */
public abstract class k {
    protected final Context context;
    protected final IDeviceIDGetter getter;

    public k(Context context, IDeviceIDGetter getter) {
        this.context = context;
        this.getter = getter;
    }

    public abstract void a();
}
