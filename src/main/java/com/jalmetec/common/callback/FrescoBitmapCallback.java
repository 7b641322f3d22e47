/*
 * Reports a Uri's load outcome: typed result, failure cause, or cancellation.
 */
package com.jalmetec.common.callback;

import android.net.Uri;

public interface FrescoBitmapCallback<T> {
    void onSuccess(Uri uri, T bitmap);

    void onFailure(Uri uri, Throwable throwable);

    void onCancel(Uri uri);
}
