package com.belmeno.mgpa.deviceid;

/**
 * Outcome of one device-id (OAID) read.
 */
public enum DeviceIDResult {
    /**
     * Only SUCCESS comes with an id; every other value is reported with a null id.
     */
    SUCCESS, OAID_GET_NULL, OAID_GET_EXCEPTION, VENDOR_NOT_SUPPORT
}
