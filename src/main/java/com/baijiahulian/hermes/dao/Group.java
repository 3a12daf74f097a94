/*
 * Holds one chat group's fields, including its owner, counts, status, message ids, join time, name
 * and remark initials, and admin flag. The full constructor fills only its listed fields and
 * leaves the rest at their defaults. Once __setDaoSession attaches a session, getGroupMembers
 * loads the members of this group_id whose status is 0 and keeps that list until resetGroupMembers
 * clears it.
 */
package com.baijiahulian.hermes.dao;

import com.baijiahulian.hermes.IMConstants;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

public class Group {

	// 消息Id
	private String last_message_id;
	private String start_message_id;
	private String end_meesage_id;
	
	//加入群的时间
	private Date joinTime;
	
	//名称的首字母
	private String name_header;
	
	public String getName_header() {
		return name_header;
	}

	public void setName_header(String name_header) {
		this.name_header = name_header;
	}

	//用户备注名称
	private String remark_name;
	
	//备注名称的首字母
	private String remark_header;
	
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

	// 是否是管理员或者是群主标志
	private Integer isAdmin;

	/**
	 * id is the nullable key that Group(Long) sets, while group_id is a separate primitive group
	 * number that getGroupMembers uses as its filter.
	 */
	private Long id;
	private long group_id;
	private String group_name;
	private String avatar;	
	private String description;
	
	private Integer is_public;
	
	//最大用户数
	private Integer maxusers;
	
	private Integer approval;
	
	private User owner;
	//群主id
	private Long owner_id;
	
	//群主角色
	private IMConstants.IMMessageUserRole owner_role;
	
	//群成员数量
	private Integer membercount;
	
	private Integer status;
	
	private Date create_time;
	
	/**
	 * Being a primitive, push_status reads 0 rather than null on a group built with either short
	 * constructor.
	 */
	private int push_status;
	
	private IMConstants.IMMessageStatus messageStatus;
	
	// Used to resolve relations
	private transient DaoSessionInfo daoSession;

	// Used for active entity operations.
	private transient GroupDao myDao;

	/**
	 * Cached result of getGroupMembers. Null means the members have not been loaded yet or were
	 * reset, and the next access then runs a fresh query.
	 */
	private List<GroupMember> groupMembers;
	
	public Group() {
	}

	/**
	 * Sets only the key, so group_id and push_status are 0 and every object field is null.
	 */
	public Group(Long id){
		this.id = id;
	}

	/**
	 * Message ids, join time, name and remark fields, admin flag, message status and owner are not
	 * parameters here and stay null until their setters run.
	 */
	public Group(Long id, long group_id, String group_name, String avatar,
			String description, Integer is_public, Integer maxusers,
			Integer approval,
			Long owner_id,
			IMConstants.IMMessageUserRole owner_role, Integer membercount,
			Integer status, Date create_time, int push_status) {
		this.id = id;
		this.group_id = group_id;
		this.group_name = group_name;
		this.avatar = avatar;
		this.description = description;
		this.is_public = is_public;
		this.maxusers = maxusers;
		this.approval = approval;
		this.owner_id = owner_id;
		this.owner_role = owner_role;
		this.membercount = membercount;
		this.status = status;
		this.create_time = create_time;
		this.push_status = push_status;
	}
	
	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSessionInfo daoSession) {
		this.daoSession = daoSession;
		// Passing null detaches both the session and myDao. After that, getGroupMembers throws
		// unless a member list is already cached.
		myDao = daoSession != null ? daoSession.getGroupDao() : null;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public long getGroup_id() {
		return this.group_id;
	}

	public void setGroup_id(long group_id) {
		this.group_id = group_id;
	}

	public String getGroup_name() {
		return this.group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	
	public String getAvatar() {
		return this.avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getIs_public() {
		return this.is_public;
	}

	public void setIs_public(Integer is_public) {
		this.is_public = is_public;
	}

	public Integer getMaxusers() {
		return this.maxusers;
	}

	public void setMaxusers(Integer maxusers) {
		this.maxusers = maxusers;
	}

	public Integer getApproval() {
		return this.approval;
	}

	public void setApproval(Integer approval) {
		this.approval = approval;
	}

	public Long getOwner_id() {
		return this.owner_id;
	}

	public void setOwner_id(Long owner_id) {
		this.owner_id = owner_id;
	}
	
	public IMConstants.IMMessageUserRole getOwner_role() {
		return owner_role;
	}

	public void setOwner_role(IMConstants.IMMessageUserRole owner_role) {
		this.owner_role = owner_role;
	}

	public Integer getMembercount() {
		return this.membercount;
	}

	public void setMembercount(Integer membercount) {
		this.membercount = membercount;
	}

	public Integer getStatus() {
		return this.status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Date getCreate_time() {
		return this.create_time;
	}

	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}

	public void setPush_status(int push_status) {
		this.push_status = push_status;
	}

	public int getPush_status() {
		return this.push_status;
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<GroupMember> getGroupMembers() {
		// The null check turns this into a load-once cache. An empty result list is cached as
		// well, so only resetGroupMembers forces a new query.
		if (groupMembers == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from Dao Context");
			}
            // The where clause is built by concatenating the column names with the numeric
            // group_id. For group_id 42 it reads " where <group id column>=42 and <status
            // column>=0", so members with any other status are excluded.
            groupMembers = daoSession.getGroupMemberDao().queryRaw(" where "
                            + GroupMemberDao.Properties.Group_id.columnName + "=" + getGroup_id() + " and "
                            + GroupMemberDao.Properties.Status.columnName + "=0"
            );
		}
		return groupMembers;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public void resetGroupMembers() {
		// Clears only the in-memory list. The next getGroupMembers call needs an attached session,
		// or it throws.
		groupMembers = null;
	}

	public void setLast_message_id(String msg_id){
		this.last_message_id = msg_id;
	}
	
	public String getLast_message_id(){
		return this.last_message_id;
	}
	
	public void setStart_message_id(String msg_id){
		this.start_message_id = msg_id;
	}
	
	public String getStart_message_id(){
		return this.start_message_id;
	}
	
	public void setEnd_meesage_id(String msg_id){
		this.end_meesage_id = msg_id;
	}
	
	public String getEnd_meesage_id(){
		return this.end_meesage_id;
	}
	
	/**  
	 * 设置消息状态.
	 */
	public void setMessageStatus(IMConstants.IMMessageStatus messageStatus){
		this.messageStatus = messageStatus;
	}
	
	/**  
	 * 返回消息状态.
	 */
	public IMConstants.IMMessageStatus getMessageStatus(){
		return messageStatus;
	}
	
	/**  
	 * 设置加入群的时间.
	 */
	public void setJoinTime(Date joinTime){
		this.joinTime = joinTime;
	}
	
	/**  
	 * 返回加入群的时间.
	 */
	public Date getJoinTime(){
		return joinTime;
	}
	/**
     * Sets the administrator or owner flag.
     * 
     * @param isAdmin
     *            administrator or owner flag
     */
    public void setIsAdmin(Integer isAdmin) {
        this.isAdmin = isAdmin;
    }

    /**
     * Returns the administrator or owner flag.
     */
    public Integer isAdmin() {
        // Returns the boxed flag, which is null until setIsAdmin runs, so callers unboxing it must
        // check for null first.
        return isAdmin;
    }
}
