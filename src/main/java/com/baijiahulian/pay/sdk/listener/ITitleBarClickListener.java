/*
 * Title bar callbacks for the back button and the finish action.
 */
package com.baijiahulian.pay.sdk.listener;

public interface ITitleBarClickListener {
    boolean onBackButtonClick();

    void onFinishClick();
}
