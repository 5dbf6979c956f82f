// Stand-in for the caller-ID SDK's missing com.calldorado.permissions.PermissionCheckActivity: a
// screen without a layout that asks for the permissions in the extra "calldoradoPermissions". With
// "handleSms" it hands the answer to the caller window's pending SMS: WICLayoutA.sendSms(0) when
// granted, 1 when refused, 2 when refused for good; the status is kept in ClientConfig.
package com.calldorado.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ui.wic.WICLayoutA;

import java.util.ArrayList;

public class PermissionCheckActivity extends Activity {

    private static final int REQUEST_CODE = 2017;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra("calldoradoPermissions");
        if (permissions == null || permissions.isEmpty() || Build.VERSION.SDK_INT < 23) {
            finishWith(0);
            return;
        }
        requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int status = 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                status = shouldShowRequestPermissionRationale(permissions[i]) ? 1 : 2;
            }
        }
        CalldoradoPermissionHandler.handlePermissionResult(permissions, grantResults);
        finishWith(status);
    }

    private void finishWith(int status) {
        if (getIntent().getBooleanExtra("handleSms", false)) {
            CalldoradoApplication.getInstance(this).getClientConfig().setSmsPermissionStatus(status);
            WICLayoutA wic = WICLayoutA.getInstance();
            if (wic != null) {
                wic.sendSms(status);
            }
        }
        finish();
    }
}
