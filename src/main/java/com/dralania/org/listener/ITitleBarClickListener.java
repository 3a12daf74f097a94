/*
 * Callbacks for a title bar's back button, which returns a boolean, and its finish action.
 */
package com.dralania.org.listener;

public interface ITitleBarClickListener {

    boolean onBackButtonClick();

    void onFinishClick();
}
