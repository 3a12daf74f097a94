package com.baijiahulian.common.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.dralania.common.app.permission.PermissionDispatcher;
import com.dralania.common.app.permission.RequestPermissionActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Runtime permissions: whether they are granted, and asking the user for them.
 */
public class AppPermissions {

    private Context mContext;

    private AppPermissions(Context context) {
        this.mContext = context;
    }

    public static AppPermissions newPermissions(Context context) {
        return new AppPermissions(context);
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < 23
                || ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions not granted yet; emits true once all of them are granted, false if
     * one is refused.
     */
    public Observable<Boolean> request(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return Observable.just(true);
        }
        final PublishSubject<Boolean> subject = PublishSubject.create();
        PermissionDispatcher.getInstance(mContext).addListener(new PermissionDispatcher.OnPermissionResultListener() {
            @Override
            public void onResult(String[] asked, int[] grantResults) {
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }
                subject.onNext(granted);
                subject.onCompleted();
            }
        });
        RequestPermissionActivity.start(mContext, missing.toArray(new String[missing.size()]));
        return subject;
    }
}
