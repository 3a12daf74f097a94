/*
 * Holds one IM user's profile fields, chat type and role. Two Users are equal whenever their ids
 * match, whatever their other fields hold.
 */
package com.dralania.org.im.model;

import com.baijiahulian.hermes.IMConstants;

public class User {
    public static final int USER_ID_CUSTOM_SERVICE = 0;
    public static final int USER_ID_GROUP = -2;

    public long id;
    public String name;
    public String header;
    public String avatar;
    public String mobile;
    public String remarkName;
    public String homePage;

    public boolean isOnline;

    public IMConstants.IMChatType type;
    public IMConstants.IMMessageUserRole role;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && (o instanceof User) && this.id == ((User) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the way Long.hashCode does. For example, id 4294967297
        // gives (2^32+1) ^ 1 = 2^32, whose low 32 bits are 0.
        return (int) (id ^ (id >>> 32));
    }
}
