/*
 * Plain holder pairing a group record with its message-receive policy and flags for whether the
 * group may be deleted or left.
 */
package com.baijiahulian.hermes.models;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.dao.Group;

public class GroupProfile {
    /**
     * 群基本信息
     */
    public Group group;
    /**
     * 群通知类型
     */
    public IMConstants.IMReceiveGroupMessagePolicy policy;
    /**
     * 是否能删除群
     */
    public boolean canDel;
    /**
     * 是否能退群
     */
    public boolean canLeave;
}
