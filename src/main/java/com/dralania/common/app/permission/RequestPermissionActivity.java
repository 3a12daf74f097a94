/*
 * Asks for runtime permissions and forwards the outcome to PermissionDispatcher. start passes the
 * permission names as an extra. onCreate either requests them with code 42 or, when all are
 * already granted, builds an all-granted result itself. On both paths the activity finishes after
 * the dispatcher has been told.
 */
package com.dralania.common.app.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

@TargetApi(23)
public class RequestPermissionActivity extends Activity {

    private final static String TAG = RequestPermissionActivity.class.getSimpleName();

    public static void start(Context ctx, String[] permissions) {
        Intent intent = new Intent(ctx, RequestPermissionActivity.class);
        intent.putExtra("permissions", permissions);

        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(ctx instanceof Activity)) {
            // noinspection inlinedApi
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the request made earlier is not issued again.
        if (savedInstanceState != null) return;

        String[] permissions = this.getIntent().getStringArrayExtra("permissions");
        if (permissions == null) {
            this.finish();
        } else {
            // Permissions are requested only when at least one is not granted yet; otherwise
            // the answer is reported without asking.
            boolean necessary = false;
            // An empty array leaves necessary false, so the dispatcher receives empty arrays and
            // the activity closes.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    necessary = true;
                    break;
                }
            }
            if (necessary) {
                ActivityCompat.requestPermissions(this, permissions, 42);
            } else {
                // report every permission as granted
                int[] result = new int[permissions.length];
                for (int i = 0; i < result.length; i++) {
                    result[i] = PackageManager.PERMISSION_GRANTED;
                }
                PermissionDispatcher.getInstance(this).onRequestPermissionsResult(42, permissions, result);

                this.finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Dispatcher errors are logged so that the activity still finishes.
            PermissionDispatcher.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Exception e) {
            Log.e(TAG, "catch exception when on permission result, e:" + e.getLocalizedMessage());
        }
        this.finish();
    }

}
