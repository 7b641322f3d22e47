// Local replacement of AndPermission 1.x's PermissionActivity: asks for permissions when the request
// came from a Context that is not a FragmentActivity. Needs a manifest entry (translucent theme).
package com.yanzhenjie.permission;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

public class PermissionActivity extends Activity {
    private int code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        code = getIntent().getIntExtra("code", 0);
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        if (permissions == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finishWithResult();
            return;
        }
        if (savedInstanceState == null) requestPermissions(permissions, code & 0xFFFF);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finishWithResult();
    }

    private void finishWithResult() {
        Request r = Request.Pending.take(code);
        finish();
        if (r != null) r.onResult();
    }
}
