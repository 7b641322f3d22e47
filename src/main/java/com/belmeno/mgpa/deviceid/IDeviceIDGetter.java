package com.belmeno.mgpa.deviceid;

/**
 * Receives the result of a device-id read; id is null unless result is SUCCESS.
 */
public interface IDeviceIDGetter {
    /**
     * This may be called on a worker thread, so implementations must not assume the main thread.
     */
    void onComplete(DeviceIDResult result, String id);
}
