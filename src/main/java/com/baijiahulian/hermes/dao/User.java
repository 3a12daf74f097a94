/*
 * Plain holder for a user's USER-row fields and the contact-derived extras, exposed through
 * getters and setters with no other logic. Two getters replace null with a default and store it
 * back, so they never return null: online status becomes Offline and relation becomes Normal.
 * UserDao relies on this when it writes the online status column.
 */
package com.baijiahulian.hermes.dao;

import com.baijiahulian.hermes.IMConstants;

import java.util.Date;

/**
 * Entity of an IM user (table USER). The remark, create time and relation are not columns of USER:
 * they come from the owner's row in IM_CONTACTS and are filled in by ContactDao and UserDao.
 */
public class User {

    /**
     * Null until the user is inserted; UserDao.updateKeyAfterInsert then sets it to the SQLite row
     * id.
     */
    private Long id;
    private long user_id;
    private IMConstants.IMMessageUserRole role;
    private String name;
    private String avatar;
    private String name_header;
    /**
     * None of the constructors set this, so a freshly built user reads as Offline until a status
     * is set.
     */
    private IMConstants.IMUserStatus onlineStatus;

    // from the owner's contact row
    private String remark_name;
    private String remark_header;
    private Date createTime;
    private IMConstants.IMUserRelation relation;

    public User() {
    }

    public User(Long id) {
        this.id = id;
    }

    /**
     * Used by UserDao.readEntity; id, name_header and online status are set afterwards.
     */
    public User(long user_id, String name, String avatar, IMConstants.IMMessageUserRole role) {
        this.user_id = user_id;
        this.name = name;
        this.avatar = avatar;
        this.role = role;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public IMConstants.IMMessageUserRole getRole() {
        return role;
    }

    public void setRole(IMConstants.IMMessageUserRole role) {
        this.role = role;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName_header() {
        return name_header;
    }

    public void setName_header(String name_header) {
        this.name_header = name_header;
    }

    public IMConstants.IMUserStatus getOnlineStatus() {
        // The default is written into the field, so it persists until a setter replaces it;
        // setting null brings the default back on the next read.
        if (onlineStatus == null) {
            onlineStatus = IMConstants.IMUserStatus.Offline;
        }
        return onlineStatus;
    }

    public void setOnlineStatus(IMConstants.IMUserStatus onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getRemark_name() {
        return remark_name;
    }

    public void setRemark_name(String remark_name) {
        this.remark_name = remark_name;
    }

    public String getRemark_header() {
        return remark_header;
    }

    public void setRemark_header(String remark_header) {
        this.remark_header = remark_header;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public IMConstants.IMUserRelation getRelation() {
        // addBlack and the contact rows read value() of it, so a user without a contact row is
        // Normal.
        if (relation == null) {
            relation = IMConstants.IMUserRelation.Normal;
        }
        return relation;
    }

    public void setRelation(IMConstants.IMUserRelation relation) {
        this.relation = relation;
    }
}
