package com.dralania.org.event;

/**
 * 打开学员 tab 的动作, 清除抢学生相关的入口红点(包括首页菜单的入口项, 帐户页的入口项)
 */
public class ClearGetStudentEvent {
    public ClearGetStudentEvent() {
    }
}
