/*
 * Stand-in for ReactiveNetwork (the RxJava 1 line is not served by Maven Central): observes the
 * device's real connectivity. A subscriber gets the current state at once, then each change the
 * system broadcasts (CONNECTIVITY_ACTION), until it unsubscribes.
 */
package com.github.pwittchen.reactivenetwork.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.observers.SerializedSubscriber;
import rx.subscriptions.Subscriptions;

public class ReactiveNetwork {
    public static Observable<Connectivity> observeNetworkConnectivity(Context context) {
        final Context appContext = context.getApplicationContext();
        return Observable.unsafeCreate(new Observable.OnSubscribe<Connectivity>() {
            @Override
            public void call(Subscriber<? super Connectivity> downstream) {
                // the first state comes from the subscribing thread, the changes from the main
                // thread: serialized, so the two never reach the subscriber at once
                final Subscriber<? super Connectivity> subscriber = new SerializedSubscriber<>(downstream);
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        subscriber.onNext(Connectivity.create(appContext));
                    }
                };
                appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        appContext.unregisterReceiver(receiver);
                    }
                }));
                subscriber.onNext(Connectivity.create(appContext));
            }
        });
    }
}
