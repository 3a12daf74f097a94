/*
 * Receives incoming voice or video call broadcasts and reads the caller and call type from the
 * intent extras; neither call type leads to any action here.
 */
package com.dralania.org.huanxin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 声音或视频来电广播接受者
 * 
 */
public class CallReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String username = intent.getStringExtra("from");
        // 呼叫类型
        String type = intent.getStringExtra("type");
        if ("video".equals(type)) {
            // 视频通话：不做处理
        }
	}

}
