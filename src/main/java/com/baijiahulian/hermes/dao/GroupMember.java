/*
 * Holds one user's membership in one group: user id and role, group id, admin flag, member status,
 * message and push status, remarks and join time. GroupDao.queryGroup copies these member fields
 * onto a Group for the current owner. Once a session is attached through __setDaoSession,
 * getMember lazily loads the member's User and overlays the owner's contact remark and relation
 * onto it. Without a session, getMember throws DaoException.
 */
package com.baijiahulian.hermes.dao;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMEnvironment;

import de.greenrobot.dao.DaoException;

import java.util.Date;

public class GroupMember {

    private Long id;
    private long user_id;
    /**
     * 成员身份
     */
    private IMConstants.IMMessageUserRole user_role;
    private long group_id;
    /**
     * 是否为管理员
     */
    private Integer is_admin;
    /**
     * 群成员状态
     */
    private Integer status;
    /**
     * 创建时间
     */
    private java.util.Date create_time;

    /**
     * Kept as a raw int; GroupDao converts it with IMConstants.IMMessageStatus.valueOf.
     */
    private int msg_status;

    private String remark_name;
    private String remark_header;
    /**
     * 加入群的时间
     */
    private java.util.Date join_time;

    /**
     * 是否接收群消息
     */
    private int push_status;

    /** Used to resolve relations */
    private transient DaoSessionInfo daoSession;

    /** Used for active entity operations. */
    private transient GroupMemberDao myDao;

    /**
     * Set by getMember after the first successful load; later calls return this object without
     * querying again.
     */
    private User member;

    public GroupMember() {
    }

    public GroupMember(Long id) {
        this.id = id;
    }

    /**
     * remark_name, remark_header and join_time are not taken here and stay null until their
     * setters are called.
     */
    public GroupMember(Long id, long user_id, IMConstants.IMMessageUserRole user_role, long group_id, Integer is_admin, Integer status, java.util.Date create_time, int msg_status, int push_status) {
        this.id = id;
        this.user_id = user_id;
        this.user_role = user_role;
        this.group_id = group_id;
        this.is_admin = is_admin;
        this.status = status;
        this.create_time = create_time;
        this.msg_status = msg_status;
        this.push_status = push_status;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSessionInfo daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, detaching the entity.
        myDao = daoSession != null ? daoSession.getGroupMemberDao() : null;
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

    public IMConstants.IMMessageUserRole getUser_role() {
        return user_role;
    }

    public void setUser_role(IMConstants.IMMessageUserRole user_role) {
        this.user_role = user_role;
    }

    public long getGroup_id() {
        return group_id;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }

    public Integer getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(Integer is_admin) {
        this.is_admin = is_admin;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public java.util.Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(java.util.Date create_time) {
        this.create_time = create_time;
    }

    public int getMsg_status() {
        return msg_status;
    }

    public void setMsg_status(int msg_status) {
        this.msg_status = msg_status;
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

    public void setPush_status(int push_status) {
        this.push_status = push_status;
    }

    public int getPush_status() {
        return push_status;
    }

    public void setJoin_time(Date join_time) {
        this.join_time = join_time;
    }

    public Date getJoin_time() {
        return join_time;
    }

    public User getMember() {
        if (null == member) {
            // Checked only while member is not yet loaded, so a detached entity still returns a
            // member loaded earlier.
            if (null == daoSession) {
                throw new DaoException("Entity is detached from Dao Context");
            }
            // If no User is found, member stays null and the next call queries again.
            member = daoSession.getUserDao().queryUser(user_id, user_role);
            if (null != member) {
                User owner = IMEnvironment.getInstance().getOwner();
                // The contact is looked up from the current owner to this member, both by id and
                // role; with no contact, the User's own remark values are left as loaded.
                Contact contact = daoSession.getContactDao().loadBy(owner.getUser_id(),
                        owner.getRole(), member.getUser_id(), member.getRole());
                if (null != contact) {
                    // Contact values overwrite the remark name, remark header, create time and
                    // relation on the cached User object.
                    member.setRemark_name(contact.getRemark_name());
                    member.setRemark_header(contact.getRemark_header());
                    member.setCreateTime(contact.getCreate_time());
                    member.setRelation(contact.getRelation());
                }
            }
        }
        return member;
    }
}
