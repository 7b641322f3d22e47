// Local replacement of AndPermission 1.x's permission request: only the members this app calls.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One permission request. start() answers onSucceed at once when everything is granted; otherwise
 * it asks the user through a headless fragment of the hosting Activity (or, for any other Context,
 * through the translucent PermissionActivity) and answers onSucceed when all were granted,
 * onFailed with the denied ones otherwise.
 */
public class Request {
    private final Context context;
    private int requestCode;
    private String[] permissions = new String[0];
    private PermissionListener callback;
    private RationaleListener rationaleListener;

    Request(Context context) {
        this.context = context;
    }

    public Request requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Request permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public Request callback(PermissionListener callback) {
        this.callback = callback;
        return this;
    }

    public Request rationale(RationaleListener listener) {
        this.rationaleListener = listener;
        return this;
    }

    public void start() {
        List<String> denied = denied(context, permissions);
        if (denied.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            deliver(Arrays.asList(permissions), new ArrayList<String>());
            return;
        }
        final Activity host = activity(context);
        if (rationaleListener != null && host != null) {
            for (String p : denied) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(host, p)) {
                    rationaleListener.showRequestPermissionRationale(requestCode, new Rationale() {
                        @Override
                        public void cancel() {
                            deliver(new ArrayList<String>(), denied(context, permissions));
                        }

                        @Override
                        public void resume() {
                            ask(host);
                        }
                    });
                    return;
                }
            }
        }
        ask(host);
    }

    private void ask(Activity host) {
        Pending.put(this);
        if (host != null) {
            Bundle args = new Bundle();
            args.putInt("code", requestCode);
            PermissionFragment fragment = new PermissionFragment();
            fragment.setArguments(args);
            host.getFragmentManager().beginTransaction().add(fragment, "AndPermission" + requestCode).commitAllowingStateLoss();
        } else {
            Intent intent = new Intent(context, PermissionActivity.class).putExtra("code", requestCode)
                    .putExtra("permissions", permissions).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    String[] permissions() {
        return permissions;
    }

    /** Called with the outcome once the system dialog answered. */
    void onResult() {
        List<String> denied = denied(context, permissions);
        List<String> granted = new ArrayList<>(Arrays.asList(permissions));
        granted.removeAll(denied);
        deliver(granted, denied);
    }

    private void deliver(List<String> granted, List<String> denied) {
        if (callback == null) return;
        if (denied.isEmpty()) callback.onSucceed(requestCode, granted);
        else callback.onFailed(requestCode, denied);
    }

    static List<String> denied(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) denied.add(p);
        }
        return denied;
    }

    private static Activity activity(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** Requests waiting for the user, by request code. */
    static final class Pending {
        private static final android.util.SparseArray<Request> REQUESTS = new android.util.SparseArray<>();

        static synchronized void put(Request r) {
            REQUESTS.put(r.requestCode, r);
        }

        static synchronized Request take(int code) {
            Request r = REQUESTS.get(code);
            REQUESTS.remove(code);
            return r;
        }
    }

    /** Headless (framework) fragment that asks for the permissions and hands the answer back. */
    @SuppressWarnings("deprecation")
    public static class PermissionFragment extends android.app.Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            int code = getArguments().getInt("code");
            Request r = Pending.REQUESTS.get(code);
            if (r == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            if (savedInstanceState == null) requestPermissions(r.permissions(), code & 0xFFFF);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Request r = Pending.take(getArguments().getInt("code"));
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (r != null) r.onResult();
        }
    }
}
