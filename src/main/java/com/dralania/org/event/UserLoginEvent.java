/*
 * A login event carrying a LoginModel plus the inherited Activity, both starting null.
 */
package com.dralania.org.event;

import com.dralania.org.api.model.LoginModel;

public class UserLoginEvent extends BaseLoginEvent {
    public LoginModel model;

    public UserLoginEvent() {
    }
}
