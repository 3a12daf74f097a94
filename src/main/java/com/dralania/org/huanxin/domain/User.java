/*
 * Chat contact extended with profile and sorting fields. Identity is decided by username alone, so
 * two instances with the same username count as equal in sets and maps, and hashCode stays
 * consistent with that.
 */
package com.dralania.org.huanxin.domain;

import com.easemob.chat.EMContact;

public class User extends EMContact {
    
    public String avatar;
    public String nickPinyin;
    public String initialLetter;
    public String remark;
    public String area;
    public String sign;
    public int contactType;
    public long updateTime;

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof User)) {
            return false;
        }
        return this.getUsername().equals(((User)o).getUsername());
    }

    @Override
    public int hashCode() {
        return this.getUsername().hashCode() * 17;
    }

    /**
     * The display text falls back to the inherited username when no nick is set.
     */
    @Override
    public String toString() {
        return nick == null ? username : nick;
    }
}
