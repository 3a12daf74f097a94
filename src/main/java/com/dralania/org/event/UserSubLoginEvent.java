/*
 * Like UserLoginEvent, but it carries a SubLoginModel instead of a LoginModel.
 */
package com.dralania.org.event;

import com.dralania.org.api.model.SubLoginModel;

public class UserSubLoginEvent extends BaseLoginEvent {
    public SubLoginModel model;

    public UserSubLoginEvent() {
    }

}
