/*
 * Plain entity for one row of INSTITUTION_CONTACT, read and written through InstitutionContactDao,
 * whose loadBy matches org_id against its userId argument.
 */
package com.baijiahulian.hermes.dao;

import com.baijiahulian.hermes.IMConstants;

import java.util.Date;

/**
 * 成员联系人列表
 */
public class InstitutionContact {
    /**
     * Null until InstitutionContactDao copies in the row id SQLite assigns on insert.
     */
    private Long id;
    private Long org_id;            //机构ID
    /**
     * Primitive long, so it defaults to 0 and maps to a NOT NULL column.
     */
    private long contact_id;        //通讯录人ID
    /**
     * Must be set before insert, because InstitutionContactDao calls value() on it without a null
     * check.
     */
    private IMConstants.IMMessageUserRole contact_role;     //联系人角色
    private Date create_time;       //创建时间
    private String remark_name;     //备注名字
    private String remark_header;   //备注头像

    public InstitutionContact() {

    }

    public InstitutionContact(Long id) {
        this.id = id;
    }

    /**
     * Leaves remark_name and remark_header null; the DAO fills them through setters after building
     * the entity from a cursor.
     */
    public InstitutionContact(Long id, Long org_id, long contact_id, IMConstants.IMMessageUserRole contact_role, Date create_time) {
        this.id = id;
        this.org_id = org_id;
        this.contact_id = contact_id;
        this.contact_role = contact_role;
        this.create_time = create_time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrg_id() {
        return org_id;
    }

    public void setOrg_id(Long org_id) {
        this.org_id = org_id;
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

    public Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Date create_time) {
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
}
