/*
 * Holds one row of the contact table: an owner user, given as id plus role, linked to a contact
 * user, also id plus role, with a creation time, an optional remark name and header, and a
 * relation flag. ContactDao fills it from cursors and reads it back when binding inserts and
 * updates, and the relation getter never returns null, so the DAO can always take its value.
 */
package com.baijiahulian.hermes.dao;

import com.baijiahulian.hermes.IMConstants;

import java.util.Date;

//好友关系
public class Contact  {

    /**
     * Database row key; it stays null until the row is inserted, and then the DAO writes the
     * generated row id here.
     */
    private Long id;
    private long user_id;
    /**
     * Must be set before the entity is written, because binding calls value() on it with no null
     * check; the same holds for contact_role.
     */
    private IMConstants.IMMessageUserRole user_role;
    private long contact_id;
    private IMConstants.IMMessageUserRole contact_role;//枚举类型
    /**
     * Stored as milliseconds since the epoch; it may stay null, in which case the column is left
     * NULL.
     */
    private java.util.Date create_time;
    private String remark_name;
    private String remark_header;
    /**
     * Treated as a bit flag by the DAO, which sets and clears the blacklist bit in it.
     */
    private IMConstants.IMUserRelation relation;

    public Contact() {

    }

    public Contact(Long id) {
        this.id = id;
    }

    public Contact(Long id, long user_id, IMConstants.IMMessageUserRole user_role, long contact_id, IMConstants.IMMessageUserRole contact_role, java.util.Date create_time, IMConstants.IMUserRelation relation) {
        this.id = id;
        this.user_id = user_id;
        this.user_role = user_role;
        this.contact_id = contact_id;
        this.contact_role = contact_role;
        this.create_time = create_time;
        this.relation = relation;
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

    public long getContact_id() {
        return contact_id;
    }

    public void setContact_id(long contact_id) {
        this.contact_id = contact_id;
    }

    public IMConstants.IMMessageUserRole getContact_role() {
        return contact_role;
    }

    public void setContact_role(IMConstants.IMMessageUserRole contact_role) {
        this.contact_role = contact_role;
    }

    public java.util.Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(java.util.Date create_time) {
        this.create_time = create_time;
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

    public void setUser_role(IMConstants.IMMessageUserRole user_role) {
        this.user_role = user_role;
    }

    public IMConstants.IMMessageUserRole getUser_role() {
        return user_role;
    }

    public void setRelation(IMConstants.IMUserRelation relation) {
        this.relation = relation;
    }

    public IMConstants.IMUserRelation getRelation() {
        // A missing relation is replaced by Normal and stored back into the field, so after the
        // first call the entity keeps Normal even though it was never set.
        if(this.relation == null) {
            this.relation = IMConstants.IMUserRelation.Normal;
        }
        return this.relation;
    }
}
