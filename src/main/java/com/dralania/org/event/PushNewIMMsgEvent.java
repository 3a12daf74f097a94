/*
 * A plain data holder for a user number, user name, message role, title and message text, with no
 * constructor logic.
 */
package com.dralania.org.event;

import com.baijiahulian.hermes.IMConstants;

public class PushNewIMMsgEvent {
    public long userNumber;
    public String userName;
    public IMConstants.IMMessageUserRole role;
    public String title;
    public String msg;
}
